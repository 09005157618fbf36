/*
 * Robolectric tests of MainActivity: first-run defaults, the power button, the settings row and
 * the interstitial. The power button starts or stops SensorService and shows this in its
 * background and in a ticker notification. A running service is faked by listing SensorService
 * among the shadow ActivityManager's running services. Each powerButton call builds a fresh
 * activity, which reads the stored and running state anew.
 */
package com.ms.unlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ms.unlock.R;
import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/** The main screen, its power button, settings row and interstitial. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreAdapter store = new StoreAdapter();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        store.init(app);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void firstUseSeedsDefaultsOnlyOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch sets FIRST_TIME_USING and writes defaults: lock delay 2, screen timeout
        // 1, sensitivity 10, notifications on.
        assertEquals(1, store.getOptionByKey("FIRST_TIME_USING"));
        assertEquals(2, store.getOptionByKey("TIME_LOCKSCREEN_KEY"));
        assertEquals(1, store.getOptionByKey("ON_SCREEN_TIMEOUT"));
        assertEquals(10, store.getOptionByKey("SEEKBAR_KEY"));
        assertEquals(1, store.getOptionByKey("SHOW_NOTIFYCATION_KEY"));

        // A changed value survives a second launch, so the defaults are written only on the first.
        store.saveOption("SEEKBAR_KEY", 3);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, store.getOptionByKey("SEEKBAR_KEY"));
    }

    @Test
    public void powerButtonShowsOnOnlyWhenStatusIsOneAndServiceRuns() {
        store.saveOption("POWER_STATUS", 1);
        // POWER_STATUS 1 alone is not enough: with no running service the button shows btn_off.
        // assertSame on ConstantState works because drawables loaded from one resource share it.
        assertSame(background(R.drawable.btn_off), powerButton().getBackground().getConstantState());

        markServiceRunning();
        View power = powerButton();
        assertSame(background(R.drawable.btn_on), power.getBackground().getConstantState());
        // While the button shows on, a click stops the service.
        power.performClick();
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void powerButtonStartsAndStopsTheService() {
        View power = powerButton();
        // No running service is faked yet, so the click takes the start branch.
        power.performClick();
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, store.getOptionByKey("POWER_STATUS"));
        assertEquals("Started", notifications.getNotification(0).tickerText);

        // The same activity now finds the service running, so whether the service runs is checked
        // at each click and not only at creation.
        markServiceRunning();
        power.performClick();
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, store.getOptionByKey("POWER_STATUS"));
        assertEquals("Stopped", notifications.getNotification(0).tickerText);
    }

    @Test
    public void powerButtonPostsNothingWhileNotificationsAreOff() {
        View power = powerButton();
        // Saved after the activity was built and still honoured, so the notification option is
        // read at click time.
        store.saveOption("SHOW_NOTIFYCATION_KEY", 0);
        power.performClick();
        assertEquals(1, store.getOptionByKey("POWER_STATUS"));
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void settingsRowOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layout_setting_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void interstitialIsShownOnceLoaded() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog only appears once the main looper runs the posted work, so the looper is
        // idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private View powerButton() {
        // Builds and fully sets up a new activity, so the button reflects the options and running
        // services at that moment.
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.on_off_imageview);
    }

    private void markServiceRunning() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SensorService.class);
        // Makes the shadow ActivityManager list SensorService among the running services.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    private Object background(int id) {
        // The shared constant state of a drawable resource, used for identity comparison.
        return app.getDrawable(id).getConstantState();
    }
}
