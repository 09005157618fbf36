/*
 * Tracks screen power in the store and delays unlocking. On screen off it clears the screen and
 * allow-unlock flags, then sets allow-unlock back to 1 after a delay. On screen on it sets the
 * screen flag and cancels that pending task.
 */
package com.ms.unlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.util.Constant;

public class ScreenReceiver extends BroadcastReceiver {
	
	private StoreAdapter storeAdapter = new StoreAdapter();
	private Handler mHandler;
	private Runnable mRunnable;
	
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 
		 if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			 storeAdapter.init(context);
			 storeAdapter.saveOption(Constant.SCREEN_ON_OFF_KEY, 0);
			 storeAdapter.saveOption(Constant.ALOW_UNLOCK_KEY, 0);
			 int onScreenTimeout = storeAdapter.getOptionByKey(Constant.ON_SCREEN_TIMEOUT);
			 //if setting equal zero default setting = 2
			 if (onScreenTimeout == 0) {
				onScreenTimeout = 2;
			 }
		
			 mHandler = new Handler();
			 mHandler.postDelayed(mRunnable = new Runnable() {
				@Override
				public void run() {
					storeAdapter.saveOption(Constant.ALOW_UNLOCK_KEY, 1);
				}
			}, onScreenTimeout * 1000);
			 
		 } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			 StoreAdapter storeAdapter = new StoreAdapter();
			 storeAdapter.init(context);
			 storeAdapter.saveOption(Constant.SCREEN_ON_OFF_KEY, 1);
			 // The handler and runnable are fields, so the cancel only takes effect when this same
			 // receiver object handled the earlier screen-off broadcast.
			 if (mHandler != null && mRunnable != null) {
					mHandler.removeCallbacks(mRunnable);
			 }
		 }
	     
	 }
}
