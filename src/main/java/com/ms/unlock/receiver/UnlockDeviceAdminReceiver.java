package com.ms.unlock.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator that SettingActivity asks to activate; its force-lock policy lets
 * SensorService call lockNow.
 */
public class UnlockDeviceAdminReceiver extends DeviceAdminReceiver {
}
