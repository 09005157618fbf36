/*
 * Sends real broadcasts through the Application and checks the int options the receivers leave in
 * storage. The paused main looper is advanced to run delayed work. Screen broadcasts are only
 * checked after SensorService is created; phone state and boot are checked without it.
 */
package com.ms.unlock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Screen off and on, phone state and boot. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This second StoreAdapter reads the same preferences file as the app, so it sees what the
     * receivers saved.
     */
    private final StoreAdapter store = new StoreAdapter();

    @Before
    public void setUp() {
        store.init(app);
    }

    @Test
    public void screenOffBlocksUnlockingForTheTimeoutOrTwoSecondsWhenUnset() {
        Robolectric.buildService(SensorService.class).create();
        // With ON_SCREEN_TIMEOUT unset, unlocking stays blocked 1999 ms after screen off and is
        // allowed at exactly 2000 ms.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF), 1999);
        assertEquals(0, store.getOptionByKey("SCREEN_ON_OFF_KEY"));
        assertEquals(0, store.getOptionByKey("ALOW_UNLOCK_KEY"));
        idleFor(1);
        assertEquals(1, store.getOptionByKey("ALOW_UNLOCK_KEY"));

        // A timeout of 3 moves the switch to 3000 ms: at 2999 ms unlocking is still blocked, and
        // one more millisecond allows it.
        store.saveOption("ON_SCREEN_TIMEOUT", 3);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF), 2999);
        assertEquals(0, store.getOptionByKey("ALOW_UNLOCK_KEY"));
        idleFor(1);
        assertEquals(1, store.getOptionByKey("ALOW_UNLOCK_KEY"));
    }

    @Test
    public void screenOnCancelsThePendingAllow() {
        store.saveOption("ON_SCREEN_TIMEOUT", 1);
        Robolectric.buildService(SensorService.class).create();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF), 0);
        // Screen on inside the one-second timeout removes the pending allow, so the flag stays 0
        // even after 5000 ms.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON), 5000);
        assertEquals(1, store.getOptionByKey("SCREEN_ON_OFF_KEY"));
        assertEquals(0, store.getOptionByKey("ALOW_UNLOCK_KEY"));
    }

    @Test
    public void phoneStateSetsCalling() {
        // No service is created here. Ringing and offhook both set CALLING to 1; idle sets it to
        // 0.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING), 0);
        assertEquals(1, store.getOptionByKey("CALLING"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE), 0);
        assertEquals(0, store.getOptionByKey("CALLING"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK), 0);
        assertEquals(1, store.getOptionByKey("CALLING"));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutoStartIsOn() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        // Unless AUTO_START_ONBOOT_KEY is 1, boot starts nothing and leaves POWER_STATUS at 0.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, store.getOptionByKey("POWER_STATUS"));

        store.saveOption("AUTO_START_ONBOOT_KEY", 1);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, store.getOptionByKey("POWER_STATUS"));
    }

    private static Intent phoneState(String state) {
        // The extra key "state" is the value of TelephonyManager.EXTRA_STATE.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state);
    }

    private void broadcast(Intent intent, long thenIdleMillis) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, which Robolectric's paused mode only runs
        // when idled, so every send is followed by an idle.
        idleFor(thenIdleMillis);
    }

    private static void idleFor(long millis) {
        // Runs the tasks due within the given time and advances the clock, which lets the tests
        // hit delays to the millisecond; idleFor(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
