/*
 * Runs the main screen: a power button starts or stops SensorService and records the choice as
 * POWER_STATUS in a StoreAdapter, and a settings row opens SettingActivity. On first run it seeds
 * default option values that SettingActivity later reads and edits. An interstitial ad is
 * requested on create and again on some resumes, and each loaded ad is shown at once. When the
 * stored notification option is 1, each toggle posts a "Started" or "Stopped" notification that
 * reopens this screen.
 */
package com.ms.unlock.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ms.unlock.R;
import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.service.SensorService;
import com.ms.unlock.util.Constant;

import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mSettingLayout;
	
	private ImageButton mPowerImageView;
	
	private TextView sensorTextView;
	
	private Intent sensorService;
	
	private StoreAdapter mStoreAdapter;
	
	private InterstitialAd interstitial;
	
	/**
	 * Mirrors the stored POWER_STATUS, where 1 means on and 0 means off; onClick reloads it from
	 * the store before every toggle.
	 */
	private int powerStatus = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// initLayout must run first, because initData sets the power button background through
		// mPowerImageView.
		initLayout();
		initData();
		loadAds();
	}
	
	private void initLayout() {
		mSettingLayout = (RelativeLayout)findViewById(R.id.layout_setting_button);
		mSettingLayout.setOnClickListener(this);
		
		mPowerImageView = (ImageButton)findViewById(R.id.on_off_imageview);
		mPowerImageView.setOnClickListener(this);
		
		sensorTextView = (TextView)findViewById(R.id.sensorTv);
	}
	
	private void initData() {
		mStoreAdapter = new StoreAdapter();
		mStoreAdapter.init(getApplicationContext());
		
		int firstTimeUsing = mStoreAdapter.getOptionByKey(Constant.FIRST_TIME_USING);
		powerStatus = mStoreAdapter.getOptionByKey(Constant.POWER_STATUS);
		
		boolean isRunning = isMyServiceRunning(SensorService.class);
		sensorService = new Intent(this, SensorService.class);
		
		// The button shows "on" only when the stored POWER_STATUS is 1 and SensorService is
		// actually running, the same test that onClick makes before it stops the service.
		if ((powerStatus == 1) && isRunning)
		{
			mPowerImageView.setBackgroundResource(R.drawable.btn_on);
		}else{
			mPowerImageView.setBackgroundResource(R.drawable.btn_off);
		}
		
		// A stored 0 counts as a first run: the defaults are written once and FIRST_TIME_USING
		// becomes 1, so later launches skip this block.
		if (firstTimeUsing == 0) {
			mStoreAdapter.saveOption(Constant.FIRST_TIME_USING, 1);
			mStoreAdapter.saveOption(Constant.TIME_LOCKSCREEN_KEY, Constant.TIME_LOCKSCREEN_DEFAULT);
			mStoreAdapter.saveOption(Constant.ON_SCREEN_TIMEOUT, 1);
			mStoreAdapter.saveOption(Constant.SEEKBAR_KEY, 10);
			mStoreAdapter.saveOption(Constant.SHOW_NOTIFYCATION_KEY, 1);
		}
	}
	
	/**
	 * Load admob
	 */
	private void loadAds(){
		//Admob
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.ad_id_inters));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		// Every successful load calls displayInterstitial, so a fetched ad is shown as soon as it
		// arrives rather than at a chosen moment.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}
	
	public void displayInterstitial() {
		// Shows nothing when no ad is ready yet.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Handle when press on view
	 */
	@Override
	public void onClick(View pView) {
		if (pView.getId() == mSettingLayout.getId()) {
			
			Intent lIntentSettings = new Intent();
			lIntentSettings.setClass(getApplicationContext(), SettingActivity.class);
			// CLEAR_TOP brings back an existing SettingActivity in the task instead of stacking a
			// second copy.
			lIntentSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(lIntentSettings);
			
			
		} else if (pView.getId() == mPowerImageView.getId()) {
			// Reads the stored status rather than the field and checks that the service runs, so a
			// tap on a button shown "off" starts the service.
			powerStatus = mStoreAdapter.getOptionByKey(Constant.POWER_STATUS);
			if (powerStatus == 1 && isMyServiceRunning(SensorService.class)){
				mPowerImageView.setBackgroundResource(R.drawable.btn_off);
				mStoreAdapter.saveOption(Constant.POWER_STATUS, 0);
				
				//Stop service 
				stopService(sensorService);
				
				int showNotification = mStoreAdapter.getOptionByKey(Constant.SHOW_NOTIFYCATION_KEY);
				if (showNotification == 1) {
					generateNotification(MainActivity.this, "Stopped");
				}				
			}else {
	    		// Reached for a stored 0 and also for a stored 1 whose service is not running, so
	    		// POWER_STATUS is rewritten as 1 in both cases.
	    		startService(sensorService);
	    		
				mPowerImageView.setBackgroundResource(R.drawable.btn_on);
				mStoreAdapter.saveOption(Constant.POWER_STATUS, 1);
				
				int showNotification = mStoreAdapter.getOptionByKey(Constant.SHOW_NOTIFYCATION_KEY);
				if (showNotification == 1) {
					generateNotification(MainActivity.this, "Started");
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// nextInt(5) yields 0 to 4, and only 1 or 2 reloads, so about two resumes in five fetch a
		// new interstitial. onResume also follows onCreate, so a fresh launch can request two ads.
		int randomLoadAd = new Random().nextInt(5);
		Log.d("LOG_MAINACTIVITY", randomLoadAd + "");
		if (randomLoadAd == 1 || randomLoadAd == 2) {
			loadAds();
		}
		
		super.onResume();
	}
	
	
	 /* This method shows a notification with sound in the notification bar */
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.information;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager 
          = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The message doubles as ticker text and body, and the app name is the title.
        Notification notification = new Notification(icon, message, when);
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        String title = context.getString(R.string.app_name);
      
        Intent notificationIntent 
              = new Intent(context, MainActivity.class);
  // SINGLE_TOP with CLEAR_TOP makes a tap bring back the existing MainActivity rather than open
  // another one.
  notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        
        PendingIntent intent 
          = PendingIntent.getActivity(context, 0, 
             notificationIntent, 0);

        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 0 makes each new notification replace the previous one, so "Started"
        // overwrites an earlier "Stopped".
        notificationManager.notify(0, notification);
        
    }
    
    /**
     * Scans the running services and returns true on the first one whose class name equals
     * serviceClass; an empty list or no match gives false.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager 
                       = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service
                             : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
