/*
 * Starts the sensor service when a broadcast arrives, but only if the stored auto-start option
 * equals 1, and then saves the power status as 1.
 */
package com.ms.unlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.service.SensorService;
import com.ms.unlock.util.Constant;

public class AutoStartOnBootReceiver extends BroadcastReceiver {
	
	
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 StoreAdapter mStoreAdapter = new StoreAdapter();
		 mStoreAdapter.init(context);
		 int autoStartOnBootFlag = mStoreAdapter.getOptionByKey(Constant.AUTO_START_ONBOOT_KEY);
		 //if user select auto start service on boot
		 Log.i("Autostart", "auto start:" + autoStartOnBootFlag);
		 // Any value other than 1 leaves the service stopped and the power status unchanged.
		 if (autoStartOnBootFlag == 1) {
			Log.i("Autostart", "started");
			Intent sensorService = new Intent(context, SensorService.class);
			context.startService(sensorService);
			mStoreAdapter.saveOption(Constant.POWER_STATUS, 1);
		 }
	 }
}
