/*
 * Drives the touch lock through Robolectric, starting from the touch-test screen. lockOn grants
 * overlay permission, flips the switch, checks the stored preference and runs the
 * LockScreenService the click started, then hands back the notification posted under id 1.
 * lockScreen builds LockActivity from that notification's content intent, and the tests use both
 * helpers to check the switch, the notification's cancel button, the lock and unlock screens and
 * the home-key notification. Delays are tested by advancing the main looper's clock with idle, so
 * a 5000 ms timeout is hit exactly rather than waited out.
 */
package com.jalmevan.screentools.displaytools.rp;

import static com.jalmevan.screentools.displaytools.rp.TouchTestTest.pixel;
import static com.jalmevan.screentools.displaytools.rp.TouchTestTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.TouchLock.LockActivity;
import com.jalmevan.screentools.displaytools.rp.TouchLock.LockScreenService;
import com.jalmevan.screentools.displaytools.rp.TouchLock.MyView;
import com.jalmevan.screentools.displaytools.rp.TouchLock.UnlockActivity;
import com.jalmevan.screentools.displaytools.rp.TouchTest.TouchTestTypesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/** The touch lock: its switch, the lock notification, the lock and unlock screens. */
@RunWith(RobolectricTestRunner.class)
public class TouchLockTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * screen and service are filled in by lockOn; a test that skips lockOn sets screen itself or
     * leaves both null.
     */
    TouchTestTypesActivity screen;
    ServiceController<LockScreenService> service;

    /** Opens the touch-test screen, turns the lock on and runs the service it starts. */
    Notification lockOn() {
        ShadowSettings.setCanDrawOverlays(true);
        screen = TouchTestTest.touchScreen();
        while (shadowOf(app).getNextStartedService() != null) ; // those App.onCreate started
        // The service intent is read right after this click, so the click must be what started it;
        // the drain above keeps an earlier start from being taken for it.
        screen.findViewById(R.id.swtouchlock).performClick();
        assertTrue(StoredPreferencesValue.GetTouchLockEnable(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so it is created here and given
        // onStartCommand with start id 1, which makes it post the notification read back under id
        // 1.
        service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        return shadowOf(nm).getNotification(1);
    }

    LockActivity lockScreen(Notification n) {
        // The notification's content intent is a PendingIntent; its shadow keeps the wrapped
        // Intent, which is launched here as a tap on the notification would.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the window visible, so the views and
        // anything those callbacks schedule exist before the test looks.
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * what is already due, such as posted clicks or broadcasts.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void switchOnPostsTapToLockAndSwitchOffStopsTheService() {
        Notification n = lockOn();
        assertEquals("Tap To Lock", n.extras.getString(Notification.EXTRA_TEXT));
        // This flag marks a notification owned by a foreground service, so the service must have
        // promoted itself rather than merely posting.
        assertTrue((n.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        // The shadow ActivityManager lists no services by default; reporting LockScreenService as
        // running gives the switch-off path a running service to find, and its component is what
        // the stopped-service check below compares.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockScreenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        while (shadowOf(app).getNextStoppedService() != null) ;
        screen.findViewById(R.id.swtouchlock).performClick();
        assertFalse(StoredPreferencesValue.GetTouchLockEnable(app));
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        // A recorded stop does not destroy the service in Robolectric, so onDestroy is driven by
        // hand; only after it must the notification be gone.
        service.destroy();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void withoutOverlayPermissionTheSwitchOpensThePermissionPageAndTurnsOnWithIt() {
        ShadowSettings.setCanDrawOverlays(false);
        screen = TouchTestTest.touchScreen();
        while (shadowOf(app).getNextStartedService() != null) ;
        screen.findViewById(R.id.swtouchlock).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
        // Permission is granted before the result arrives, as if the user allowed it on that page;
        // the activity result alone must then turn the switch on and start the service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(StoredPreferencesValue.GetTouchLockEnable(app));
        // The drawable is checked by the resource it was created from, since two drawables are not
        // compared by content.
        assertEquals(R.drawable.switch_on, shadowOf(((ImageView) screen.findViewById(R.id.swtouchlock)).getDrawable()).getCreatedFromResId());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cancelOnTheNotificationTurnsTheLockOffAndReopensTheTouchScreen() {
        Notification n = lockOn();
        LockActivity lock = lockScreen(n);
        // The notification's RemoteViews are inflated into a real view so its cancle button can be
        // clicked as in the shade.
        View views = n.contentView.apply(app, null);
        views.findViewById(R.id.cancle).performClick();
        // The click's effects are posted, so the looper runs them before the checks.
        idle(0);
        assertFalse(StoredPreferencesValue.GetTouchLockEnable(app));
        assertTrue(lock.isFinishing());
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TouchTestTypesActivity.class.getName(), reopened.getComponent().getClassName());
        // CLEAR_TASK makes the reopened touch screen replace the lock's task instead of stacking
        // on it.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void lockScreenSwallowsTouchesAndDoubleTapOpensUnlock() {
        LockActivity lock = lockScreen(lockOn());
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View bubble = lock.findViewById(R.id.bubble_layout);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The hint bubble must hide once 5000 ms of looper time have passed.
        idle(5000);
        assertEquals(View.GONE, bubble.getVisibility());
        ViewGroup main = lock.findViewById(R.id.main_layout);
        View myView = null;
        // MyView is found by type among main_layout's children; if several matched, the last would
        // be kept.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof MyView) myView = main.getChildAt(i);
        }
        // Before any touch the pixel is 0, fully transparent; after ACTION_DOWN there it is
        // opaque, so the view draws where the finger lands and returns true to keep the touch.
        assertEquals(0, pixel(myView, 100, 200));
        assertTrue(touch(myView, MotionEvent.ACTION_DOWN, 100, 200));
        assertEquals(0xFF, Color.alpha(pixel(myView, 100, 200)));
        View icon = lock.findViewById(R.id.img_lock);
        // A full tap at time 0, then a second press with down and event time 100 ms, form a double
        // tap on the lock icon.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        icon.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent unlock = shadowOf(lock).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    /** onPause cancels the status-bar collapse task; onResume must start one again. */
    @Test
    public void lockScreenCollapsesTheShadeAgainAfterPauseAndResume() {
        Intent intent = shadowOf(lockOn().contentIntent).getSavedIntent();
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, intent).setup();
        lock.pause().resume();
        // The timer is a static field read by reflection; java.util.Timer throws
        // IllegalStateException on schedule once cancelled, so the schedule below passes only if
        // resume left a live timer.
        Timer timer = ReflectionHelpers.getStaticField(LockActivity.class, "timer");
        timer.schedule(new TimerTask() { public void run() { } }, 0); // throws if the timer was cancelled
        lock.pause();
    }

    @Test
    public void unlockClosesItselfAndTheLockAfterFiveSecondsOrOnBack() {
        Notification n = lockOn();
        LockActivity lock = lockScreen(n);
        // Only create runs here, so the close delay must be scheduled in onCreate; the lock screen
        // built just before must finish with it.
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).create().get();
        // At 4999 ms the unlock screen is still open; one more millisecond reaches 5000 and both
        // close.
        idle(4999);
        assertFalse(unlock.isFinishing());
        idle(1);
        assertTrue(unlock.isFinishing() && lock.isFinishing());
        // A new lock screen is built because the first one is already finishing.
        lock = lockScreen(n);
        unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        unlock.onBackPressed();
        assertTrue(unlock.isFinishing() && lock.isFinishing());
    }

    @Test
    public void homeKeyWhileLockedPostsTheRelockNotification() {
        lockScreen(lockOn());
        // The system sends this broadcast with reason homekey when Home is pressed; here it is
        // sent by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        // The relock notification uses id 0, apart from the service's id 1, so both can be shown
        // at once.
        Notification home = shadowOf(nm).getNotification(0);
        assertEquals("Home Not Locked for phone security", home.extras.getString(Notification.EXTRA_TITLE));
        Intent relock = shadowOf(home.contentIntent).getSavedIntent();
        assertEquals(LockActivity.class.getName(), relock.getComponent().getClassName());
        assertEquals("islock", relock.getStringExtra("key"));
    }
}
