/*
 * Robolectric tests of SensorService: on create it registers a proximity listener and the screen
 * receiver and may post an ongoing notification, and destroy removes them. Waves are faked by
 * sending proximity events with distance 0 (near) or another value (far). The tests check that a
 * wake lock is taken after the number of waves set by the sensitivity, and that the keyguard locks
 * after the set delay. Options are saved before the service is created, and the main looper is
 * advanced to run delayed work.
 */
package com.ms.unlock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.receiver.ScreenReceiver;
import com.ms.unlock.receiver.UnlockDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The service, wave to wake, wave to lock and the device admin. */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreAdapter store = new StoreAdapter();
    /**
     * Added in setUp so getDefaultSensor finds a proximity sensor for the service to register
     * with.
     */
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private ShadowSensorManager sensors;
    private KeyguardManager keyguard;

    @Before
    public void setUp() {
        store.init(app);
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(proximity);
        keyguard = app.getSystemService(KeyguardManager.class);
    }

    @Test
    public void createPostsNotificationListensAndDestroyStops() {
        store.saveOption("SHOW_NOTIFYCATION_KEY", 1);
        // Saved as 0 so that reading 1 after create shows the service set it.
        store.saveOption("SCREEN_ON_OFF_KEY", 0);
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();

        assertEquals(1, store.getOptionByKey("SCREEN_ON_OFF_KEY"));
        // The ongoing flag keeps the notification from being swiped away.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The content intent opens this app's page in system settings.
        Intent details = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.ms.unlock", details.getDataString());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof ScreenReceiver
                        && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
        // Exactly one listener: the proximity registration.
        assertEquals(1, sensors.getListeners().size());

        service.destroy();
        assertTrue(sensors.getListeners().isEmpty());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void noNotificationWhileItIsOff() {
        // SHOW_NOTIFYCATION_KEY is left unsaved, and the service posts nothing.
        Robolectric.buildService(SensorService.class).create();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void wavesToWakeFollowTheSensitivityBand() {
        Robolectric.buildService(SensorService.class).create();
        screenOffAndAllowUnlock();
        // Each pair is a sensitivity and the waves needed to wake: 10 needs 1, 5 needs 2, 3 needs
        // 3. For 5, one wave leaves no wake lock and the second takes one.
        int[][] wavesForSensitivity = {{10, 1}, {5, 2}, {3, 3}};
        for (int[] band : wavesForSensitivity) {
            store.saveOption("SEEKBAR_KEY", band[0]);
            // Clears earlier locks so getLatestWakeLock only reflects this band.
            ShadowPowerManager.clearWakeLocks();
            for (int i = 1; i < band[1]; i++) {
                wave(0);
            }
            assertNull("sensitivity " + band[0], ShadowPowerManager.getLatestWakeLock());
            wave(0);
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            // The flags are read by reflection because WakeLock does not expose them. The level
            // must be full wake, and the lock must turn the screen on.
            int flags = ReflectionHelpers.getField(wakeLock, "mFlags");
            assertEquals(PowerManager.FULL_WAKE_LOCK, flags & PowerManager.WAKE_LOCK_LEVEL_MASK);
            assertTrue((flags & PowerManager.ACQUIRE_CAUSES_WAKEUP) != 0);
            // Acquired exactly once and already released by the time the wave returns.
            assertEquals(1, shadowOf(wakeLock).getTimesHeld());
            assertFalse(wakeLock.isHeld());
            // 3000 ms lets the wave count reset, so the next band starts from zero.
            idleFor(3000);
        }
    }

    @Test
    public void waveCountResetsAfterThreeSeconds() {
        store.saveOption("SEEKBAR_KEY", 5);
        Robolectric.buildService(SensorService.class).create();
        screenOffAndAllowUnlock();
        // Sensitivity 5 needs two waves. The 3000 ms gap drops the first, so the next wave counts
        // as first again and only the third wakes.
        wave(0);
        idleFor(3000);
        wave(0);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        wave(0);
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
    }

    @Test
    public void noWakeUntilUnlockingIsAllowed() {
        store.saveOption("SEEKBAR_KEY", 10);
        store.saveOption("ON_SCREEN_TIMEOUT", 1);
        Robolectric.buildService(SensorService.class).create();
        // Screen off with a one-second timeout, but no time passes, so unlocking is still blocked
        // and a wave at sensitivity 10 takes no wake lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        wave(0);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void waveLocksAfterTheDelay() {
        store.saveOption("LOCK_SCREEN_KEY", 1);
        store.saveOption("TIME_LOCKSCREEN_KEY", 2);
        Robolectric.buildService(SensorService.class).create();
        // Without a screen-off broadcast, a near reading schedules lockNow for TIME_LOCKSCREEN_KEY
        // seconds later. Robolectric shows lockNow as a locked keyguard: still unlocked at 1999
        // ms, locked at 2000 ms.
        wave(0);
        idleFor(1999);
        assertFalse(keyguard.isKeyguardLocked());
        idleFor(1);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void farReadingCancelsThePendingLock() {
        store.saveOption("LOCK_SCREEN_KEY", 1);
        store.saveOption("TIME_LOCKSCREEN_KEY", 2);
        Robolectric.buildService(SensorService.class).create();
        wave(0);
        // A far reading right after the near one cancels the scheduled lock, so nothing locks even
        // after 5000 ms.
        wave(5);
        idleFor(5000);
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void noLockWithLockScreenOffOrWhileCallingWhenSet() {
        // LOCK_SCREEN_KEY is unset here, so waves never lock.
        store.saveOption("TIME_LOCKSCREEN_KEY", 1);
        Robolectric.buildService(SensorService.class).create();
        wave(0);
        idleFor(2000);
        assertFalse(keyguard.isKeyguardLocked());

        store.saveOption("LOCK_SCREEN_KEY", 1);
        store.saveOption("NOT_LOCK_WHEN_CALLING_KEY", 1);
        // Ringing sets CALLING to 1, and with NOT_LOCK_WHEN_CALLING_KEY on, the wave does not
        // lock.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        idleFor(0);
        wave(0);
        idleFor(2000);
        assertFalse(keyguard.isKeyguardLocked());

        // Turning the option off while CALLING is still 1 lets the next wave lock, so options are
        // not cached when the service is created.
        store.saveOption("NOT_LOCK_WHEN_CALLING_KEY", 0);
        wave(0);
        idleFor(2000);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void deviceAdminIsRegisteredWithTheForceLockPolicy() throws Exception {
        // Finds this package's receiver for the admin-enabled action and parses its device-admin
        // metadata; get(0) throws if there is none.
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        DeviceAdminInfo admin = new DeviceAdminInfo(app,
                app.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0));
        assertEquals(UnlockDeviceAdminReceiver.class.getName(), admin.getReceiverName());
        // Force-lock is the policy that DevicePolicyManager.lockNow requires.
        assertTrue(admin.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    private void screenOffAndAllowUnlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 2000 ms covers the two-second block after screen off that applies while
        // ON_SCREEN_TIMEOUT is unset.
        idleFor(2000);
        assertEquals(1, store.getOptionByKey("ALOW_UNLOCK_KEY"));
    }

    private void wave(float distance) {
        // Sends one proximity event straight to the registered listeners; a distance of 0 means
        // near.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] {distance}).build());
    }

    private static void idleFor(long millis) {
        // Runs the main-looper tasks due within the given time and advances the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
