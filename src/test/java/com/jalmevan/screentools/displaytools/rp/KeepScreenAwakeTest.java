/*
 * Robolectric tests for the keep-awake and display-light screen, reached the way a user does: the
 * home screen's display-light button is clicked and the screen is built from the intent that click
 * produced. setUp grants the write-settings app op and seeds a 60000 ms screen-off timeout and a
 * brightness of 128, the baselines the assertions compare against. Helpers read back the system
 * timeout, the resource id a drawable was loaded from, and the next start or stop of
 * WakeLockService. Robolectric only records service starts, so tests run WakeLockService
 * themselves through a ServiceController. The refusal tests revoke write access after opening and
 * check that each write path opens the system grant page instead.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.ScreenTimerAwake.KeepScreenAwakeActivity;
import com.jalmevan.screentools.displaytools.rp.ScreenTimerAwake.WakeLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the display-light tool, opened from the home screen's button. */
@RunWith(RobolectricTestRunner.class)
public class KeepScreenAwakeTest {
    /**
     * Assigned in setUp before every test, so each test uses the current Robolectric application
     * and its resolver.
     */
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // open() needs the grant: without it the home button shows a dialog instead of starting
        // the screen, as StartActivityTest checks. Refusal tests therefore revoke it only after
        // open().
        setCanWrite(true);
        // 60000 is the timeout the switch must restore later. A brightness of 128 out of 255 is
        // what the bar must show as 50% when the screen opens.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** Settings.System.canWrite follows the WRITE_SETTINGS app op. */
    private void setCanWrite(boolean can) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), can ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * The home screen's click supplies the intent, so this also checks that the button targets
     * KeepScreenAwakeActivity.
     */
    private KeepScreenAwakeActivity open() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_screen_display_light).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(KeepScreenAwakeActivity.class.getName(), intent.getComponent().getClassName());
        // Drops services started while the home screen was set up, so service() only meets those
        // the keep-awake screen asks for.
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(KeepScreenAwakeActivity.class, intent).setup().get();
    }

    /** The next start (or stop) of WakeLockService; App starts or stops the rotation tool's service too. */
    private Intent service(boolean stop) {
        Intent i;
        do {
            // Each call consumes the entries it skips. It returns null once the queue is empty
            // with no WakeLockService entry, which tests use to prove no start was requested.
            i = stop ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
        } while (i != null && !i.getComponent().getClassName().equals(WakeLockService.class.getName()));
        return i;
    }

    private static int res(Drawable d) {
        // Tests compare drawables by the resource id they were created from, not by pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    private int timeout() {
        // The -1 default only shows if the key is unset; setUp writes it before every test.
        return Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    /** A tap on the bar at x: down then up, which tracks and releases it. */
    private static void tap(View bar, float x) {
        long t = SystemClock.uptimeMillis();
        // Both events sit at the bar's vertical middle, with the up 10 ms after the down. The
        // press and the release both reach the bar's listener before the caller asserts anything.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void keepAwakeSwitchOnThenOffRestoresTheTimeout() {
        KeepScreenAwakeActivity activity = open();
        View sw = activity.findViewById(R.id.swKeepScreenMode);
        // The first click turns keep-awake on: the stored flag, the switch image and a
        // WakeLockService start request all follow from it.
        sw.performClick();
        assertTrue(StoredPreferencesValue.GetScreenAwakeEnable(app));
        assertEquals(R.drawable.switch_on, res(((ImageView) sw).getDrawable()));
        Intent started = service(false);
        assertNotNull(started);
        // The system timeout only becomes Integer.MAX_VALUE once the start command runs. The
        // earlier 60000 is saved at that point.
        ServiceController<WakeLockService> service = Robolectric.buildService(WakeLockService.class, started).create().startCommand(0, 1);
        assertEquals(Integer.MAX_VALUE, timeout());
        assertEquals(60000, StoredPreferencesValue.GetScreenAwakeTime(app));
        // A second start command must keep the saved 60000. At this point the system value is
        // MAX_VALUE, and saving it again would lose the timeout to restore.
        service.startCommand(0, 2);
        assertEquals(60000, StoredPreferencesValue.GetScreenAwakeTime(app));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The service posts its notification under id 1.
        assertNotNull(shadowOf(nm).getNotification(1));

        // The second click turns it off: the flag clears, the saved 60000 goes back into the
        // system setting and a stop is requested.
        sw.performClick();
        assertEquals(false, StoredPreferencesValue.GetScreenAwakeEnable(app));
        assertEquals(R.drawable.switch_off, res(((ImageView) sw).getDrawable()));
        assertEquals(60000, timeout());
        assertNotNull(service(true));
        // The stop request is only recorded, so the test destroys the service itself. After that,
        // the notification must be gone and the toast shown.
        service.destroy();
        assertEquals(0, shadowOf(nm).size());
        assertEquals("Service stopped!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepPresetsHighlightAndWriteTheTimeout() {
        KeepScreenAwakeActivity activity = open();
        // ids and ms are parallel arrays: each preset row writes the timeout at the same index,
        // and the last row writes Integer.MAX_VALUE.
        int[] ids = {R.id.RL_time1, R.id.RL_time2, R.id.RL_time3, R.id.RL_time4, R.id.RL_time5, R.id.RL_time6, R.id.RL_timenever};
        int[] ms = {15000, 30000, 60000, 120000, 300000, 600000, Integer.MAX_VALUE};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(ms[i], timeout());
            assertEquals(ms[i], StoredPreferencesValue.GetSleepTime(app));
            // After each click only the clicked row has the selected background, so every click
            // also clears the previous highlight.
            for (int j = 0; j < ids.length; j++) {
                assertEquals(j == i ? R.drawable.selected_timer_bg : R.drawable.unselected_timer_bg_l,
                        res(activity.findViewById(ids[j]).getBackground()));
            }
        }
    }

    @Test
    public void brightnessBarShowsPercentAndWritesOnRelease() {
        KeepScreenAwakeActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.seek_screen_brightness);
        TextView percent = activity.findViewById(R.id.tv_for_screen_brightness);
        assertEquals(128, bar.getProgress());
        assertEquals("50%", percent.getText().toString());
        // A tap at the left edge writes 20, not 0, and the label shows 7%. This matches 20 * 100 /
        // 255 ≈ 7.8 cut down to a whole number, just as 128 gives 50.
        tap(bar, 0);
        assertEquals("7%", percent.getText().toString());
        assertEquals(20, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        // The window's own brightness is the same value scaled to 0..1: 20 / 255 ≈ 0.078.
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void brightnessWithoutWriteAccessOpensTheWriteSettingsPage() {
        KeepScreenAwakeActivity activity = open();
        // Revoked after open(), so the missing grant is met by this screen, not by the home
        // screen.
        setCanWrite(false);
        tap(activity.findViewById(R.id.seek_screen_brightness), 0);
        // The brightness is still the seeded 128, so nothing was written without the grant.
        assertEquals(128, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        // The package: URI aims the system page at this app's entry.
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        assertEquals("Allow System write Permission to see result.", ShadowToast.getTextOfLatestToast());
    }

    /** Each write of the screen-off timeout needs the grant; without it the grant page opens instead. */
    @Test
    public void withoutWriteAccessSwitchAndPresetsOpenTheWriteSettingsPage() {
        KeepScreenAwakeActivity activity = open();
        setCanWrite(false);
        View sw = activity.findViewById(R.id.swKeepScreenMode);
        sw.performClick();
        // Without the grant the switch neither stores on nor asks for the service.
        assertFalse(StoredPreferencesValue.GetScreenAwakeEnable(app));
        assertNull(service(false));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.RL_time1).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The stored state is forced to on with a saved 30000, so the next click is a switch-off.
        // It clears the flag but, lacking the grant, leaves the system timeout at 60000 and does
        // not restore 30000.
        StoredPreferencesValue.SetScreenAwakeEnable(true, app);
        StoredPreferencesValue.SetScreenAwakeTime(30000, app);
        sw.performClick();
        assertFalse(StoredPreferencesValue.GetScreenAwakeEnable(app));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(60000, timeout());
    }

    @Test
    public void backLeavesTheScreen() {
        KeepScreenAwakeActivity activity = open();
        activity.findViewById(R.id.rel_back).performClick();
        // isFinishing only shows that finish() was called; the activity is not driven to
        // destroyed.
        assertTrue(activity.isFinishing());
    }
}
