/*
 * Copies the phone call state into the stored CALLING option: 1 while ringing or off-hook, 0 when
 * idle.
 */
package com.ms.unlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.util.Constant;

public class PhoneReceiver extends BroadcastReceiver {
	private StoreAdapter mStoreAdapter;
  @Override
  public void onReceive(Context context, Intent intent) {
	  // The store is created and set up on first use only, so later broadcasts handled by the same
	  // receiver object reuse it.
	  if(mStoreAdapter==null){
		  mStoreAdapter = new StoreAdapter();
			 mStoreAdapter.init(context);
	  }
		 
        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)||intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
        	mStoreAdapter.saveOption(Constant.CALLING, 1);
        }else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)){
        	mStoreAdapter.saveOption(Constant.CALLING, 0);
        }
  }
}
