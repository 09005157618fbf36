/*
 * Robolectric tests of SettingActivity. It shows stored options on start and flips on/off toggles
 * from their button or row. It saves typed delays and the sensitivity as they change, asks for
 * device-admin rights before lock screen can turn on, and handles back, more and uninstall. A
 * separate StoreAdapter over the same preferences reads what the screen saved, and each test
 * builds a fresh activity after saving the options it needs.
 */
package com.ms.unlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ms.unlock.R;
import com.ms.unlock.adapter.StoreAdapter;
import com.ms.unlock.receiver.UnlockDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreAdapter store = new StoreAdapter();

    @Before
    public void setUp() {
        store.init(app);
    }

    @Test
    public void showsStoredValuesAndFollowsTheLifecycle() {
        store.saveOption("SEEKBAR_KEY", 4);
        store.saveOption("TIME_LOCKSCREEN_KEY", 5);
        store.saveOption("ON_SCREEN_TIMEOUT", 3);
        store.saveOption("LOCK_SCREEN_KEY", 1);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();

        // Stored values map to widgets: sensitivity to the bar's progress, the delays to text, and
        // toggles to selected state.
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekBarSensitive)).getProgress());
        assertEquals("5", field(activity, R.id.lockScreenTimesEditText).getText().toString());
        assertEquals("3", field(activity, R.id.onScreenTimesEditText).getText().toString());
        assertTrue(activity.findViewById(R.id.lockScreenBtnOnOff).isSelected());
        // Auto start was never saved, so its button is not selected.
        assertFalse(activity.findViewById(R.id.autoStartOnBootBtn).isSelected());

        // Runs the rest of the lifecycle, including a pause-resume round, to check these callbacks
        // do not throw.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void unsetDelaysShowTheirDefaults() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Unset delays show 2 for locking and 1 for the screen timeout, the same values
        // MainActivity seeds on first run.
        assertEquals("2", field(activity, R.id.lockScreenTimesEditText).getText().toString());
        assertEquals("1", field(activity, R.id.onScreenTimesEditText).getText().toString());
    }

    @Test
    public void togglesFlipFromTheirButtonOrRow() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair is a toggle's button and the row that also flips it; the auto on-off button
        // serves as its own row.
        int[][] toggles = {
                {R.id.autoStartOnBootBtn, R.id.autoStartOnBootLayout},
                {R.id.notLockWhenCallingBtn, R.id.notLockWhenCalling},
                {R.id.showNotifycationBtn, R.id.showNotifycationLayout},
                {R.id.autoOnOffBtn, R.id.autoOnOffBtn}};
        String[] keys = {"AUTO_START_ONBOOT_KEY", "NOT_LOCK_WHEN_CALLING_KEY", "SHOW_NOTIFYCATION_KEY", "AUTO_ONOFF_KEY"};
        for (int i = 0; i < keys.length; i++) {
            // The button turns the option on and saves 1, then the row turns it off and saves 0,
            // so button and row share one state.
            activity.findViewById(toggles[i][0]).performClick();
            assertTrue(activity.findViewById(toggles[i][0]).isSelected());
            assertEquals(keys[i], 1, store.getOptionByKey(keys[i]));
            activity.findViewById(toggles[i][1]).performClick();
            assertFalse(activity.findViewById(toggles[i][0]).isSelected());
            assertEquals(keys[i], 0, store.getOptionByKey(keys[i]));
        }
    }

    @Test
    public void lockScreenToggleFlipsOnlyWhenAdminIsGranted() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Turning lock screen on first requests device-admin rights for UnlockDeviceAdminReceiver
        // instead of flipping the toggle.
        activity.findViewById(R.id.lockScreenOnOffLayout).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(app, UnlockDeviceAdminReceiver.class),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // A cancelled request leaves the toggle off.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.findViewById(R.id.lockScreenBtnOnOff).isSelected());
        assertEquals(0, store.getOptionByKey("LOCK_SCREEN_KEY"));

        // The button asks too, and only RESULT_OK turns the toggle on and saves 1.
        activity.findViewById(R.id.lockScreenBtnOnOff).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(activity.findViewById(R.id.lockScreenBtnOnOff).isSelected());
        assertEquals(1, store.getOptionByKey("LOCK_SCREEN_KEY"));
    }

    @Test
    public void delayFieldsSaveTypedNumbersAndRowsFocusThem() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[][] fields = {
                {R.id.lockScreenTimesEditText, R.id.lock_creen_time_layout},
                {R.id.onScreenTimesEditText, R.id.on_screen_time_layout}};
        String[] keys = {"TIME_LOCKSCREEN_KEY", "ON_SCREEN_TIMEOUT"};
        for (int i = 0; i < keys.length; i++) {
            EditText field = field(activity, fields[i][0]);
            // Each setText fires the field's watcher: 15 is saved as typed, 0 is stored as 2, and
            // after empty text the value still reads 2.
            field.setText("15");
            assertEquals(keys[i], 15, store.getOptionByKey(keys[i]));
            field.setText("0");
            assertEquals(keys[i], 2, store.getOptionByKey(keys[i]));
            field.setText("");
            assertEquals(keys[i], 2, store.getOptionByKey(keys[i]));

            // Clicking the row moves focus into its field.
            activity.findViewById(fields[i][1]).performClick();
            assertTrue(keys[i], field.hasFocus());
        }
    }

    @Test
    public void sensitivityBarSavesItsValue() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekBarSensitive)).setProgress(6);
        // setProgress calls the change listener without any touch, and the value is saved at once.
        assertEquals(6, store.getOptionByKey("SEEKBAR_KEY"));
    }

    @Test
    public void backMoreAndUninstall() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // More opens a market: link with ACTION_VIEW.
        activity.findViewById(R.id.btnMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market", more.getData().getScheme());

        ComponentName admin = new ComponentName(app, UnlockDeviceAdminReceiver.class);
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        // Android will not uninstall a package while it is an active device admin, so the
        // uninstall row removes the admin before starting the uninstall intent.
        shadowOf(policy).setActiveAdmin(admin);
        activity.findViewById(R.id.unInstallLayout).performClick();
        assertFalse(policy.isAdminActive(admin));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.ms.unlock", uninstall.getDataString());

        // Back finishes the activity.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    private static EditText field(Activity activity, int id) {
        // The generic findViewById takes EditText from the return type.
        return activity.findViewById(id);
    }
}
