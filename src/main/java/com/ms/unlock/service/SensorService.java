/*
 * Turns wave readings from WaveListener into screen actions. A counted run of zero readings wakes
 * the screen while it is off, and a zero reading while it is on schedules a device lock. The
 * service shares flags with the receivers through the store: ScreenReceiver, registered here,
 * writes the screen and allow-unlock options, and PhoneReceiver writes the CALLING option.
 * onCreate must run before any callback arrives, because it builds the store, handlers and power
 * manager that the callback uses. onDestroy stops the listener and undoes the registration and
 * notification.
 */
package com.ms.unlock.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.ms.unlock.R;
import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.listener.WaveListener;
import com.ms.unlock.receiver.ScreenReceiver;
import com.ms.unlock.util.Constant;

public class SensorService extends Service {
	
	private StoreAdapter storeAdapter;
	private PowerManager TempPowerManager;
	private PowerManager.WakeLock TempWakeLock;
	/**
	 * Zero readings counted since the last reset; it goes back to 0 on a wake, when a scheduled
	 * lock runs, or 3 seconds after the first wave of a burst.
	 */
	private int countWave = 0;
	private WaveListener mWaveListener;
	private ScreenReceiver mScreenReceiver;
	private Handler mRemoveCountWaveHandler;
	private Runnable mRemoveCountWaveRunnable;
	/**
	 * True while a reset of countWave is pending, so each burst schedules only one reset.
	 */
	private boolean checkRunningRemoveCount = false;
	
	private boolean checkKeepOn = false;
	/**
	 * Pending lock task and its handler, kept so that a non-zero reading, a wake or onDestroy can
	 * cancel it.
	 */
	private Runnable mRunnable;
	private Handler mHandler;

    @Override
    public void onDestroy(){
    		 // Stops the shared listener so no more wave callbacks reach this service, and drops
    		 // the screen receiver, a pending lock and the ongoing notification.
    		 WaveListener.stop();
    		 unregisterReceiver(mScreenReceiver);
    		 if (mHandler != null) {
    			 mHandler.removeCallbacks(mRunnable);
    		 }
    		 ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
    		 super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
  //on Create service
    @Override
    public void onCreate() {
	  	storeAdapter = new StoreAdapter();
		storeAdapter.init(getApplicationContext());
		//save screen status ON to preference
		storeAdapter.saveOption(Constant.SCREEN_ON_OFF_KEY,  1);
		//unregister receiver power on/off screen
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}
		//set notification show
			int showNotification = storeAdapter.getOptionByKey(Constant.SHOW_NOTIFYCATION_KEY);
			// The ongoing notification is posted only when the stored option is exactly 1.
			if (showNotification == 1) {
				generateNotificationOnGoing(getApplicationContext(), "Touch for management the app.");
			}
		TempPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mRemoveCountWaveHandler = new Handler();
		
		//listen for screen on/off
		mScreenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime because screen on/off broadcasts are not delivered to receivers
        // declared in the manifest.
        registerReceiver(mScreenReceiver, filter);
        //start detect wave
		mWaveListener = WaveListener.getInstance(getApplicationContext(), new WaveListener.WaveDetectListener() {
			@Override
			@SuppressLint("Wakelock")
			public void onWaveDetected(float value) {
				Log.i("WaveListener","wave:"+value);
				// reset the wave count 3 seconds after the first wave
				if (!checkRunningRemoveCount) {
					checkRunningRemoveCount = true;
					mRemoveCountWaveHandler.postDelayed((mRemoveCountWaveRunnable = new Runnable() {
						@Override
						public void run() {
							checkRunningRemoveCount = false;
							countWave = 0;
						}
					}), 3000);
				}
				// A reading of 0 counts as a wave; any other value cancels a pending lock in the
				// else branch.
				if (value == 0)
				{	//check screen status = ON
					int isScreenOn = storeAdapter.getOptionByKey(Constant.SCREEN_ON_OFF_KEY);
					//check lock screen = ON
					int lockScreen = storeAdapter.getOptionByKey(Constant.LOCK_SCREEN_KEY);
					int lockScreenTime = storeAdapter.getOptionByKey(Constant.TIME_LOCKSCREEN_KEY);
					// load seekbar value
					countWave++;
					int sensitive = storeAdapter.getOptionByKey(Constant.SEEKBAR_KEY);
					// For example, sensitivity 8 needs 1 wave, 5 needs 2 and 2 needs 3.
					int countForUnlock = getSensitiveRange(sensitive);
					Log.i("WaveListener", "countWave: "+ countWave);
					Log.i("WaveListener", "countForUnlock: "+ countForUnlock);
					//screen off: wake the screen once enough waves were counted
					if (isScreenOn == 0) {
						int isAlowUnlock = storeAdapter.getOptionByKey(Constant.ALOW_UNLOCK_KEY);
							if (isAlowUnlock == 1) {
								// With countForUnlock 2, the second zero reading within the
								// 3-second window wakes the screen and resets the count.
								if (countWave == countForUnlock) {
									
									// Any lock scheduled earlier is cancelled first, so it cannot
									// turn the screen off right after the wake.
									if (mHandler != null) {
										mHandler.removeCallbacks(mRunnable);
									}
									
									countWave = 0;
									// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
									// acquired, and ON_AFTER_RELEASE keeps it on for a while after
									// the immediate release, so the lock is held only for a
									// moment.
									TempWakeLock = TempPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"TempWakeLock");
									TempWakeLock.acquire();
									TempWakeLock.release();
								 }
							}
					    }else {
					    	if (lockScreen==1){
					    		checkKeepOn = true;
					    		int notLockWhenCalling = storeAdapter.getOptionByKey(Constant.NOT_LOCK_WHEN_CALLING_KEY);
					    		int callingStatus = 0;
					    		// The calling status is read only when the
					    		// do-not-lock-during-calls option is 1; otherwise it stays 0 and
					    		// the lock is scheduled.
					    		if(notLockWhenCalling ==1)callingStatus = storeAdapter.getOptionByKey(Constant.CALLING);
					    		//calling status =0, 
					    		if(callingStatus==0){
									try {
										mHandler = new Handler();
										// The delay is the stored lock time in seconds, so 5 runs
										// lockNow after 5000 ms. Each zero reading creates a new
										// handler and runnable, and only the latest one can be
										// cancelled.
										mHandler.postDelayed(mRunnable = new Runnable() {
											@Override
											public void run() {
												countWave = 0;
												checkKeepOn = false;
												DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
												// lockNow locks the device and turns the screen off;
												// it needs this app to be an active device
												// administrator with the force-lock policy.
												mDPM.lockNow();
											}
										}, lockScreenTime* 1000);
									} catch (Exception e) {}
					    		}
							}
					    }
				} else {
					// Any non-zero reading cancels the most recently scheduled lock.
					checkKeepOn = false;
					if (mHandler != null) {
						mHandler.removeCallbacks(mRunnable);
					}
				}
			}
	});
	WaveListener.start();
    }
    /**
     * Maps the stored sensitivity to the number of waves needed: 7 or more gives 1, 4 to 6 gives
     * 2, and anything below 4, negatives included, gives 3.
     */
    private int getSensitiveRange(int sensitive){
    	int resval = 3;
		if(sensitive >= 7){
			resval = 1;
		}else if(sensitive < 7 && sensitive >=4){
			resval = 2;
		}else if(sensitive < 4){
			resval = 3;
		}
    	return resval;
    }
    /**
     * Posts notification id 1, the same id onDestroy cancels. The ongoing flag stops the user from
     * swiping it away, and tapping it opens this app's details screen in settings.
     */
    private static void generateNotificationOnGoing(Context context, String message) {
		  
		    int icon 		   = R.drawable.ic_launcher;
		    long when 		   = System.currentTimeMillis();
		    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification notification 	 		    = new Notification(icon, message, when);
		    String title   				            = context.getString(R.string.app_name) + " is running";
		    Intent notificationIntent				= newAppDetailsIntent(context, "com.ms.unlock");
		    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    PendingIntent intent 					= PendingIntent.getActivity(context, 0, notificationIntent, 0);

		    notification.setLatestEventInfo(context, title, message, intent);
		    

		    notification.flags = Notification.FLAG_ONGOING_EVENT; // Ongoing, cannot be dismissed by the user
		    notificationManager.notify(1, notification);
	
	}
	/**
	 * Builds an intent for the system app-details screen in the form the running API level
	 * supports: the settings action from level 9 up, otherwise an explicit settings activity with
	 * a package extra whose key differs between level 8 and older levels.
	 */
	private static Intent newAppDetailsIntent(Context context, String packageName) {

	    Intent intent = null;
	    if (Build.VERSION.SDK_INT >= 9) {

	        // to invoke ACTION_APPLICATION_DETAILS_SETTINGS needs API level 9+
	        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(Uri.parse("package:"+packageName));
	    } else if(Build.VERSION.SDK_INT == 8){

	        // In API level 8 ACTION_VIEW had to be used instead
	    	
	        intent = new Intent(Intent.ACTION_VIEW);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	        intent.putExtra("pkg", packageName);
	    }else{
	        	intent = new Intent(Intent.ACTION_VIEW);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		        intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
	    }
	    return intent;
	}
}
