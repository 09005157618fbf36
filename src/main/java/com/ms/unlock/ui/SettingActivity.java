/*
 * Edits the options that MainActivity seeds. initData copies stored values from a StoreAdapter
 * into a seek bar, two number fields and several toggle buttons. Each edit is written back at
 * once: the seek bar and text watchers save numbers, and toggles save their selected state as 1 or
 * 0. The lock-screen toggle only changes after the system device-admin prompt returns RESULT_OK,
 * and uninstalling first removes that admin. A banner ad follows the activity's pause, resume and
 * destroy calls.
 */
package com.ms.unlock.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ms.unlock.R;
import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.receiver.UnlockDeviceAdminReceiver;
import com.ms.unlock.util.Constant;

public class SettingActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView mBackImageView;
	private ImageView mMoreImageView;
	
	private SeekBar mPhoneSeekBar;
	
	private RelativeLayout mLockScreenOnOffLayout;
	private ImageButton mLockScreenImageButton;
	
	private RelativeLayout mAutoStartOnBootLayout;
	private ImageButton mAutoStartOnBootImageButton;
	
	private RelativeLayout mNotLockWhenCallingLayout;
	private ImageButton mNotLockWhenCallingImageButton;
	
	private RelativeLayout mShowNotifycationLayout;
	private ImageButton mShowNotifyImageButton;
	
	private RelativeLayout mUninstallLayout;
	
	private RelativeLayout mScreenTimeoutLayout;
	private RelativeLayout mLockScreenTimeLayout;
	
	private ImageButton mAutoOnOffImageButton;
	
	private EditText mTimesLockScreen;
	private EditText mOnScreenTimeOut;
	
	private DevicePolicyManager devicePolicyManager;
	private ComponentName deviceAdmin;
	
	/**
	 * onActivityResult matches this code to tell the device-admin prompt's result from any other.
	 */
	private static final int ACTIVATION_REQUEST = 47;

	private StoreAdapter mStoreAdapter;
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// initLayout must come before initData, which writes into the views it looks up. loadAds
		// assigns adView, which onPause, onResume and onDestroy use without a null check.
		initLayout();
		initData();
		loadAds();
	}
	
	/**
	 * Init layout
	 */
	private void initLayout()
	{
		
		mBackImageView = (ImageView)findViewById(R.id.btnBack);
		mBackImageView.setOnClickListener(this);
		
		mMoreImageView = (ImageView)findViewById(R.id.btnMore);
		mMoreImageView.setOnClickListener(this);
		
		mPhoneSeekBar = (SeekBar)findViewById(R.id.seekBarSensitive);
		mPhoneSeekBar.setOnSeekBarChangeListener(this);
		
		mLockScreenImageButton = (ImageButton)findViewById(R.id.lockScreenBtnOnOff);
		mLockScreenImageButton.setOnClickListener(this);
		
		mAutoStartOnBootImageButton = (ImageButton)findViewById(R.id.autoStartOnBootBtn);
		mAutoStartOnBootImageButton.setOnClickListener(this);
		
		mNotLockWhenCallingImageButton = (ImageButton)findViewById(R.id.notLockWhenCallingBtn);
		mNotLockWhenCallingImageButton.setOnClickListener(this);
		
		mShowNotifyImageButton = (ImageButton)findViewById(R.id.showNotifycationBtn);
		mShowNotifyImageButton.setOnClickListener(this);
		
		mAutoOnOffImageButton = (ImageButton)findViewById(R.id.autoOnOffBtn);
		mAutoOnOffImageButton.setOnClickListener(this);
		
		mTimesLockScreen = (EditText)findViewById(R.id.lockScreenTimesEditText);
		mTimesLockScreen.clearFocus();
		mTimesLockScreen.addTextChangedListener(new TextWatcher() {
		    
			@Override
		     public void onTextChanged(CharSequence s, int start, int before, int count) { }
		 
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		 
		    @Override
		    public void afterTextChanged(Editable s) {
		       // Empty or non-numeric text throws, is swallowed, and leaves the stored value as it
		       // was. Typing 0 stores TIME_LOCKSCREEN_DEFAULT while the field still shows 0, and
		       // any other number, negative included, is saved as typed.
		       try {
		    	   int timeLockScreen = Integer.parseInt(mTimesLockScreen.getText().toString());
		    	   if (timeLockScreen == 0) {
		    		   timeLockScreen = Constant.TIME_LOCKSCREEN_DEFAULT;
				   }
		    	   mStoreAdapter.saveOption(Constant.TIME_LOCKSCREEN_KEY, timeLockScreen);
		       }
		       catch (Exception e) {}
		    }
		});
		
		mOnScreenTimeOut = (EditText)findViewById(R.id.onScreenTimesEditText);
		mOnScreenTimeOut.clearFocus();
		
		mOnScreenTimeOut.addTextChangedListener(new TextWatcher() {
		    
			@Override
		     public void onTextChanged(CharSequence s, int start, int before, int count) { }
		 
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		 
		    @Override
		    public void afterTextChanged(Editable s) {
		       try {
		    	   // Same rules as the lock-screen field, except that a typed 0 is saved as 2.
		    	   int onScreenTimeout = Integer.parseInt(mOnScreenTimeOut.getText().toString());
		    	   if (onScreenTimeout == 0) {
		    		   onScreenTimeout = 2;
				   }
		    	   mStoreAdapter.saveOption(Constant.ON_SCREEN_TIMEOUT, onScreenTimeout);
		       }
		       catch (Exception e) {}
		    }
		});
		
		
		mScreenTimeoutLayout = (RelativeLayout)findViewById(R.id.on_screen_time_layout);
		mScreenTimeoutLayout.setOnClickListener(this);
		
		mLockScreenOnOffLayout = (RelativeLayout)findViewById(R.id.lockScreenOnOffLayout);
		mLockScreenOnOffLayout.setOnClickListener(this);
		
		mLockScreenTimeLayout = (RelativeLayout)findViewById(R.id.lock_creen_time_layout);
		mLockScreenTimeLayout.setOnClickListener(this);
		
		mNotLockWhenCallingLayout = (RelativeLayout)findViewById(R.id.notLockWhenCalling);
		mNotLockWhenCallingLayout.setOnClickListener(this);
		
		mAutoStartOnBootLayout = (RelativeLayout)findViewById(R.id.autoStartOnBootLayout);
		mAutoStartOnBootLayout.setOnClickListener(this);
		
		mShowNotifycationLayout = (RelativeLayout)findViewById(R.id.showNotifycationLayout);
		mShowNotifycationLayout.setOnClickListener(this);
		
		mUninstallLayout = (RelativeLayout)findViewById(R.id.unInstallLayout);
		mUninstallLayout.setOnClickListener(this);
		
	}
	
	/**
	 * Load admob
	 */
	private void loadAds(){
		//Admob
		adView = (AdView)findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Init Data
	 */
	private void initData()
	{
		// The store must exist before the setText calls below, because the text watchers added in
		// initLayout save through it. Were it null, the exception would be swallowed and nothing
		// saved.
		mStoreAdapter = new StoreAdapter();
		mStoreAdapter.init(getApplicationContext());
		
		int sensorValue = mStoreAdapter.getOptionByKey(Constant.SEEKBAR_KEY);
		// setProgress may fire onProgressChanged, which saves the same value back under
		// SEEKBAR_KEY.
		mPhoneSeekBar.setProgress(sensorValue);
		
		int timeLockScreen = mStoreAdapter.getOptionByKey(Constant.TIME_LOCKSCREEN_KEY);
		
		
		// A stored 0 is shown as TIME_LOCKSCREEN_DEFAULT, and the watcher then saves that default.
		// For example, 0 in the store becomes the default in both field and store.
		if (timeLockScreen == 0) {
			mTimesLockScreen.setText(String.valueOf(Constant.TIME_LOCKSCREEN_DEFAULT));
		}
		else {
			mTimesLockScreen.setText(String.valueOf(timeLockScreen));
		}
		
		int onScreenTimeout = mStoreAdapter.getOptionByKey(Constant.ON_SCREEN_TIMEOUT);
		
		// A stored 0 is shown as 1, and the watcher then saves 1.
		if (onScreenTimeout == 0) {
			mOnScreenTimeOut.setText(String.valueOf(1));
		}
		else {
			mOnScreenTimeOut.setText(String.valueOf(onScreenTimeout));
		}
		
		int lockScreen = mStoreAdapter.getOptionByKey(Constant.LOCK_SCREEN_KEY);
		int notLockWhenCalling = mStoreAdapter.getOptionByKey(Constant.NOT_LOCK_WHEN_CALLING_KEY);
		int autoStartOnBoot = mStoreAdapter.getOptionByKey(Constant.AUTO_START_ONBOOT_KEY);
		int showNotification = mStoreAdapter.getOptionByKey(Constant.SHOW_NOTIFYCATION_KEY);
		int autoOnOff = mStoreAdapter.getOptionByKey(Constant.AUTO_ONOFF_KEY);
		
		showStatusForImageButton(mLockScreenImageButton, lockScreen);
		showStatusForImageButton(mAutoStartOnBootImageButton, autoStartOnBoot);
		showStatusForImageButton(mNotLockWhenCallingImageButton, notLockWhenCalling);
		showStatusForImageButton(mShowNotifyImageButton, showNotification);
		showStatusForImageButton(mAutoOnOffImageButton, autoOnOff);
	}
	
	private void showStatusForImageButton(ImageButton pImageButton, int pStatus) {
		// Only an exact 1 selects the button; 0 and any other value show it unselected.
		pImageButton.setSelected(pStatus == 1);
	}
	
	
	/**
	 * Opens the system prompt to activate UnlockDeviceAdminReceiver as device admin. The outcome
	 * arrives in onActivityResult under ACTIVATION_REQUEST.
	 */
	private void enableDeviceAdmin()
	{
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		deviceAdmin = new ComponentName(this, UnlockDeviceAdminReceiver.class);
			
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Your boss told you to do this");
		startActivityForResult(intent, ACTIVATION_REQUEST);
		
	}
	
	@Override
	public void onClick(View pView) {
		
		// Dispatches on view id, so every listened view needs a distinct id. Most toggles react to
		// both the button and its row; auto on/off reacts only to its button.
		if (pView.getId() == mBackImageView.getId()) {
			finish();
		}
		else if (pView.getId() == mMoreImageView.getId()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
			startActivity(intent);
		}
		else if (pView.getId() == mLockScreenImageButton.getId() ||
				pView.getId() == mLockScreenOnOffLayout.getId()) {
			// Neither the toggle nor the store changes here; both wait for the prompt's result.
			enableDeviceAdmin();
		}
		//Auto start on boot
		else if (pView.getId() == mAutoStartOnBootImageButton.getId() ||
				pView.getId() == mAutoStartOnBootLayout.getId()) {
			// Flips the selection first, then stores the new state as 1 or 0. For example, an
			// unselected button becomes selected and 1 is saved.
			mAutoStartOnBootImageButton.setSelected(!mAutoStartOnBootImageButton.isSelected());
			mStoreAdapter = new StoreAdapter();
			mStoreAdapter.init(getApplicationContext());
		    mStoreAdapter.saveOption(Constant.AUTO_START_ONBOOT_KEY, (mAutoStartOnBootImageButton.isSelected() ? 1 : 0));
		}
		else if (pView.getId() == mNotLockWhenCallingImageButton.getId() ||
				pView.getId() == mNotLockWhenCallingLayout.getId()) {
			mNotLockWhenCallingImageButton.setSelected(!mNotLockWhenCallingImageButton.isSelected());
			mStoreAdapter = new StoreAdapter();
			mStoreAdapter.init(getApplicationContext());
			mStoreAdapter.saveOption(Constant.NOT_LOCK_WHEN_CALLING_KEY, (mNotLockWhenCallingImageButton.isSelected() ? 1 : 0));
		}
		else if (pView.getId() == mShowNotifyImageButton.getId() ||
				pView.getId() == mShowNotifycationLayout.getId()) {
			mShowNotifyImageButton.setSelected(!mShowNotifyImageButton.isSelected());
			mStoreAdapter = new StoreAdapter();
			mStoreAdapter.init(getApplicationContext());
			mStoreAdapter.saveOption(Constant.SHOW_NOTIFYCATION_KEY, (mShowNotifyImageButton.isSelected() ? 1 : 0));
		}
		else if (pView.getId() == mAutoOnOffImageButton.getId()) {
			mAutoOnOffImageButton.setSelected(!mAutoOnOffImageButton.isSelected());
			mStoreAdapter = new StoreAdapter();
			mStoreAdapter.init(getApplicationContext());
			mStoreAdapter.saveOption(Constant.AUTO_ONOFF_KEY, (mAutoOnOffImageButton.isSelected() ? 1 : 0));
		}
		else if (pView.getId() == mScreenTimeoutLayout.getId()) {
			// Tapping the row moves focus into its number field so the user can edit it.
			mOnScreenTimeOut.requestFocus();
		}
		else if (pView.getId() == mLockScreenTimeLayout.getId()) {
			mTimesLockScreen.requestFocus();
		}
		else if (pView.getId() == mUninstallLayout.getId()) {
			unInstallApplication();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.getId() == mPhoneSeekBar.getId()) {
			mPhoneSeekBar.setProgress(progress);
			mStoreAdapter = new StoreAdapter();
			mStoreAdapter.init(getApplicationContext());
		    // Every progress change is saved at once, including changes made by setProgress in
		    // initData.
		    mStoreAdapter.saveOption(Constant.SEEKBAR_KEY, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	protected void onPause() {
		// adView comes from loadAds in onCreate, so it is set before any of these lifecycle calls.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		adView.resume();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (ACTIVATION_REQUEST):{
			if (resultCode == Activity.RESULT_OK) {
				// Flips the current selection rather than forcing it on, then stores the result as
				// 1 or 0. A cancelled prompt leaves the toggle and the store unchanged.
				mLockScreenImageButton.setSelected(!mLockScreenImageButton.isSelected());
				mStoreAdapter = new StoreAdapter();
				mStoreAdapter.init(getApplicationContext());
				mStoreAdapter.saveOption(Constant.LOCK_SCREEN_KEY, (mLockScreenImageButton.isSelected() ? 1 : 0));
			}
			break;
		}
		default:
			// Any other request code goes to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	private void unInstallApplication()
	{
		// An active device admin blocks the uninstall, so it is removed first and the lock-screen
		// toggle turned off with it. The hard-coded package name must match the application id
		// for the uninstall prompt to target this app.
		((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE))
				.removeActiveAdmin(new ComponentName(this, UnlockDeviceAdminReceiver.class));
		mLockScreenImageButton.setSelected(false);
		// The option is cleared before the uninstall prompt appears, so cancelling the uninstall
		// leaves the admin removed and the lock-screen toggle off.
		mStoreAdapter.saveOption(Constant.LOCK_SCREEN_KEY, 0);
		Uri packageURI = Uri.parse("package:com.ms.unlock");
		Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
		startActivity(uninstallIntent);
	}
}
