/*
 * Keeps process-wide state: on start it records the package name and whether the screen is off,
 * then sets up the layout and font helpers with the application context.
 */
package com.ms.unlock;

import android.app.Application;
import android.os.PowerManager;

import com.ms.unlock.util.FontCache;
import com.ms.unlock.util.LayoutUtil;

public class PlusApplication extends Application{
    	
	private static boolean isSleep = false;
	public static final boolean DEVELOPER_MODE = false;
	public static final int MAX_APP_AUTO_FREE = 3;
	public static final int NOTIFICATION_CODE = 7641;
	public static String PACKAGENAME = "";
	public static final String ACTION_UPDATE_ACTIVE = "com.ms.unlock._ACTION_UPDATE_ACTIVE";
	
	@Override
	public void onCreate() {
		super.onCreate();
		PACKAGENAME= getPackageName();
		//check is screen on/off
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The flag starts as the inverse of the screen state when the process starts; after that,
        // only setSleep changes it.
        isSleep = !pm.isScreenOn();
        LayoutUtil.init(getApplicationContext());
        FontCache.init(getApplicationContext());
	}
	

	public static boolean isSleep() {
		return isSleep;
	}

	public static void setSleep(boolean isSleep) {
		PlusApplication.isSleep = isSleep;
	}

	
}
