/*
 * Robolectric tests for the refresh-rate overlay screen and RefreshRateService, opened through the
 * home screen's button. setUp grants notification posting and overlay drawing. switchOn clicks the
 * switch, takes the RefreshRateService start request and runs it through a ServiceController. tick
 * then advances the main looper's clock so the service's repeating update can run. The overlay is
 * found among the window manager's views by its TYPE_APPLICATION_OVERLAY type, and the
 * notification is read under id 123. Several tests change preferences on the screen while the
 * service runs and check that the next tick picks them up.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.Refreshrate.RefreshRateService;
import com.jalmevan.screentools.displaytools.rp.Refreshrate.RefreshRateSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Issue 10: the refresh-rate overlay, opened from the home screen's button. */
@RunWith(RobolectricTestRunner.class)
public class RefreshRateTest {
    private Application app;
    /**
     * Set by open(); service is set only by switchOn() and stays null in tests that never switch
     * on.
     */
    private RefreshRateSettingActivity activity;
    private ServiceController<RefreshRateService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Overlay drawing is allowed by default; the refusal test clears it before open().
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void open() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_refresh_rate).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RefreshRateSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Clears services started during home setup, so started() only sees what this screen's
        // switch requests.
        shadowOf(app).clearStartedServices();
        activity = Robolectric.buildActivity(RefreshRateSettingActivity.class, intent).setup().get();
    }

    /** Taps the switch on and runs the service it starts, as the system would. */
    private void switchOn() {
        click(R.id.swRefreshrate);
        Intent started = started(false);
        assertNotNull(started);
        service = Robolectric.buildService(RefreshRateService.class, started).create().startCommand(0, 1);
        // Runs anything the service queued on the main thread, so the overlay is present before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next start (or stop) of RefreshRateService; App starts or stops the rotation tool's service too. */
    private Intent started(boolean stop) {
        Intent i;
        do {
            // Skips and consumes other services' entries. It returns null when no
            // RefreshRateService entry remains.
            i = stop ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
        } while (i != null && !i.getComponent().getClassName().equals(RefreshRateService.class.getName()));
        return i;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int res(int id) {
        View v = activity.findViewById(id);
        // The switch shows its state through its image; every other id checked here shows its
        // state through its background.
        return shadowOf(id == R.id.swRefreshrate ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    private static TextView overlay() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // Takes the first window of overlay type, whose root is a ViewGroup with the rate TextView
        // as its first child. It returns null when no such window exists, which proves the service
        // removed it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (TextView) ((ViewGroup) v).getChildAt(0);
            }
        }
        return null;
    }

    private Notification notification() {
        // null when nothing is posted under 123.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
    }

    private static void tapEnd(View bar) {
        long t = SystemClock.uptimeMillis();
        // x at the full width puts the touch on the bar's right end, driving it to its maximum.
        float x = bar.getWidth(), y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void switchShowsTheRateOverlayAndNotificationThenOffRemovesThem() {
        open();
        switchOn();
        assertEquals(true, StoredPreferencesValue.GetRefreshEnable(app));
        assertEquals(R.drawable.switch_on, res(R.id.swRefreshrate));
        TextView text = overlay();
        // Empty until the first update runs, which needs 1000 ms of looper time with nothing
        // stored.
        assertEquals("", text.getText().toString());
        tick(1000);
        // 60 is the rate Robolectric's default display reports.
        assertEquals("60", text.getText().toString());
        // With nothing stored, the overlay uses top-right gravity and a text size of 14.
        assertEquals(Gravity.TOP | Gravity.RIGHT, text.getGravity());
        assertEquals(14f, text.getTextSize(), 0.01f);
        // A bitmap-type icon means the small icon is built from a Bitmap, not loaded from a
        // resource id.
        assertEquals(Icon.TYPE_BITMAP, notification().getSmallIcon().getType());
        assertEquals("60 fps", notification().extras.getString(Notification.EXTRA_TITLE));

        click(R.id.swRefreshrate);
        assertEquals(false, StoredPreferencesValue.GetRefreshEnable(app));
        assertNotNull(started(true));
        // The stop is only recorded, so destroying the controller runs the teardown that removes
        // both the overlay and the notification.
        service.destroy();
        assertNull(overlay());
        assertNull(notification());
    }

    @Test
    public void overlayAndStatusChecksToggleAndTheServiceFollowsOnTheNextTick() {
        open();
        switchOn();
        tick(1000);
        assertNotNull(notification());
        // Unchecking both options only changes the stored flags and check marks at first. The
        // running service acts on them at its next tick.
        click(R.id.rel_overlay);
        click(R.id.rel_statusbar);
        assertEquals(false, StoredPreferencesValue.GetDisplayOverlay(app));
        assertEquals(false, StoredPreferencesValue.GetDisplayStatus(app));
        assertEquals(R.drawable.unselected_check, res(R.id.ic_overlay));
        assertEquals(R.drawable.unselected_check, res(R.id.ic_statusbar));
        tick(1000);
        // The overlay window stays but is blanked, while the notification is cancelled.
        assertEquals("", overlay().getText().toString());
        assertNull(notification());

        // Rechecking the overlay brings the rate back one tick later.
        click(R.id.rel_overlay);
        assertEquals(true, StoredPreferencesValue.GetDisplayOverlay(app));
        assertEquals(R.drawable.selected_check, res(R.id.ic_overlay));
        tick(1000);
        assertEquals("60", overlay().getText().toString());
    }

    @Test
    public void positionAndAlignmentAreStoredMarkedAndSetTheGravity() {
        open();
        // Position and alignment are picked before the service runs, so its first layout must
        // already use them.
        click(R.id.rel_bottom);
        click(R.id.rel_left);
        assertEquals("Bottom", StoredPreferencesValue.GetPosition(app));
        assertEquals("Left", StoredPreferencesValue.GetPositionAlign(app));
        // ids and marks are parallel arrays: only the bottom and left marks are selected.
        int[] ids = {R.id.ic_top, R.id.ic_bottom, R.id.ic_left, R.id.ic_center, R.id.ic_right};
        int[] marks = {R.drawable.unselected_check, R.drawable.selected_check, R.drawable.selected_check,
                R.drawable.unselected_check, R.drawable.unselected_check};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(marks[i], res(ids[i]));
        }
        switchOn();
        tick(1000);
        // The gravity combines the stored position and the stored alignment.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, overlay().getGravity());

        // Changed while the service runs; the new gravity appears after the next tick.
        click(R.id.rel_top);
        click(R.id.rel_center);
        assertEquals("Center", StoredPreferencesValue.GetPositionAlign(app));
        assertEquals(R.drawable.selected_check, res(R.id.ic_center));
        assertEquals(R.drawable.unselected_check, res(R.id.ic_left));
        tick(1000);
        // The Center alignment gives Gravity.CENTER, combined with TOP.
        assertEquals(Gravity.TOP | Gravity.CENTER, overlay().getGravity());
    }

    @Test
    public void fontSizeAndIntervalAreStoredOnReleaseAndUsedByTheService() {
        open();
        // Releasing each bar at its right end stores its maximum: 70 for the font size and 5000 ms
        // for the interval.
        tapEnd(activity.findViewById(R.id.seek_fontsize));
        tapEnd(activity.findViewById(R.id.seek_interval));
        assertEquals(70, StoredPreferencesValue.GetFontSize(app));
        assertEquals(5000, StoredPreferencesValue.GetRefreshInterval(app));
        switchOn();
        // The font size is applied as soon as the service starts.
        assertEquals(70f, overlay().getTextSize(), 0.01f);
        // With a 5000 ms interval, 4900 ms brings no update yet. The next 100 ms reaches 5000 and
        // the rate appears.
        tick(4900);
        assertEquals("", overlay().getText().toString());
        tick(100);
        assertEquals("60", overlay().getText().toString());
    }

    @Test
    public void withoutOverlayPermissionTheSwitchOpensThePermissionPageAndStaysOff() {
        // Cleared before open(), so the switch meets the refusal.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        click(R.id.swRefreshrate);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        assertEquals(false, StoredPreferencesValue.GetRefreshEnable(app));
        assertEquals(R.drawable.switch_off, res(R.id.swRefreshrate));
        // No start of RefreshRateService was requested.
        assertNull(started(false));
    }

    @Test
    public void withoutNotificationPermissionHomeAsksAndTheServicePostsNothing() {
        // With notifications denied, the home button asks for POST_NOTIFICATIONS instead of
        // opening the screen.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_refresh_rate).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Granted just long enough for open() to reach the screen, then denied again, so the
        // running service cannot post.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        open();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        switchOn();
        tick(1000);
        // The overlay still updates while no notification is posted.
        assertEquals("60", overlay().getText().toString());
        assertNull(notification());
    }
}
