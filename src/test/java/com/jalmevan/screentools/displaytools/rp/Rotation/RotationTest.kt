/*
 * Robolectric tests for the rotation tool: the screen's global orientation choice and per-app
 * choices, the overlay window whose screenOrientation forces the rotation, and the KeepAlive
 * service that follows the app in front. Before each test, two launcher apps, com.a and com.b, are
 * registered so the app list has rows, and the screen is opened through the home button. until()
 * alternates idling the main looper with real 10 ms sleeps for up to 300 rounds, which gives work
 * not driven by the paused looper time to finish. windowIn waits for exactly one overlay window in
 * the wanted orientation. The app in front is set by adding usage events, and a running KeepAlive
 * polls them as the looper advances.
 */
package com.jalmevan.screentools.displaytools.rp.Rotation

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION
import android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalmevan.screentools.displaytools.rp.App
import com.jalmevan.screentools.displaytools.rp.R
import com.jalmevan.screentools.displaytools.rp.Rotation.service.KeepAlive
import com.jalmevan.screentools.displaytools.rp.Rotation.view.RotationActivity
import com.jalmevan.screentools.displaytools.rp.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** Rotation tool (issue 9), opened from the home screen's Rotation button. */
@RunWith(RobolectricTestRunner::class)
class RotationTest {
    /**
     * Read on each use, so it follows the current test's application; the cast needs that
     * application to be App.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var act: RotationActivity

    @Before
    fun openFromHome() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        for (pkg in listOf("com.a", "com.b")) {
            // Each entry carries its package in both activityInfo and its applicationInfo. The
            // label is the package name itself, which row() matches against the shown app name.
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    nonLocalizedLabel = pkg
                    activityInfo = ActivityInfo().apply {
                        packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg }
                    }
                })
        }
        act = open()
        // Drains every recorded stop, so later checks of nextStoppedService only see stops the
        // test causes.
        while (shadowOf(app).nextStoppedService != null) Unit // App.onCreate's stop while off
    }

    private fun open(): RotationActivity {
        val home = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_rotation)!!.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(RotationActivity::class.java.name, intent.component!!.className)
        // The started-service list is left as is; the first test relies on nothing having started
        // KeepAlive yet.
        return Robolectric.buildActivity(RotationActivity::class.java, intent).setup().get()
    }

    private fun until(done: () -> Boolean) {
        // Returns as soon as done() holds. After 300 rounds it returns without failing, so callers
        // assert again afterwards.
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
    }

    /**
     * Only overlay-type windows count, so the activity's own window is ignored.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        .views.filter { (it.layoutParams as LayoutParams).type == LayoutParams.TYPE_APPLICATION_OVERLAY }

    private fun windowIn(orientation: Int) {
        // List equality requires exactly one overlay window: none, or two at once, never match.
        until { windows().map { (it.layoutParams as LayoutParams).screenOrientation } == listOf(orientation) }
        assertEquals(listOf(orientation), windows().map { (it.layoutParams as LayoutParams).screenOrientation })
    }

    private fun global(name: String) {
        val group = act.findViewById<RadioGroup>(R.id.rg_orientation)!!
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == name }.performClick()
    }

    private fun toggle() = act.findViewById<View>(R.id.swRotation)!!.performClick()

    private fun row(pkg: String): View {
        val list = act.findViewById<RecyclerView>(R.id.rv_apps)!!
        // Measuring and laying out at 480×800 makes the list lay out child rows so they can be
        // searched by name.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txt_app_name)!!.text == pkg }
    }

    private fun rowSays(pkg: String) = row(pkg).findViewById<TextView>(R.id.txt_app_orientation)!!.text.toString()

    /** Taps the app's row and picks an item of its dialog: 0 Default, then the six orientations. */
    private fun choose(pkg: String, item: Int) {
        row(pkg).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
    }

    private fun keepAlive() = shadowOf(app).nextStartedService.also {
        // Consumes the next started service and checks that it is KeepAlive; the intent is
        // returned for building the service.
        assertEquals(KeepAlive::class.java.name, it.component!!.className)
    }

    /** Usage stats see pkg come to the front; the running KeepAlive polls them a second later. */
    private fun foreground(pkg: String) {
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(pkg, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun turnOnInLandscape() {
        // The global choice is set before turning on, so the first window is already landscape.
        global("Landscape")
        toggle()
        windowIn(SCREEN_ORIENTATION_LANDSCAPE)
    }

    @Test
    fun turningOnWithLandscapeAddsLandscapeWindowAndStartsKeepAlive() {
        assertNull(shadowOf(app).peekNextStartedService())
        turnOnInLandscape()
        // Running the start command puts KeepAlive in the foreground with a notification.
        val service = Robolectric.buildService(KeepAlive::class.java, keepAlive()).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun portraitForOneAppAppliesWhileItIsInFront() {
        turnOnInLandscape()
        // KeepAlive has to run for anything to poll the usage events.
        Robolectric.buildService(KeepAlive::class.java, keepAlive()).create().startCommand(0, 1)
        // Item 2 is the choice the row then shows as Portrait.
        choose("com.a", 2)
        assertEquals("Portrait", rowSays("com.a"))
        foreground("com.a")
        windowIn(SCREEN_ORIENTATION_PORTRAIT)
        // With another app in front, the window falls back to the global Landscape.
        foreground("com.b")
        windowIn(SCREEN_ORIENTATION_LANDSCAPE)
    }

    @Test
    fun turningOffRemovesWindowAndStopsKeepAlive() {
        turnOnInLandscape()
        toggle()
        until { windows().isEmpty() }
        assertTrue(windows().isEmpty())
        // The only recorded stop is this one, because setup drained earlier stops.
        assertEquals(KeepAlive::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun appRestartRestoresStateAndWindow() {
        turnOnInLandscape()
        choose("com.a", 2)
        // Consumes the start that turning on caused.
        keepAlive()
        // Running onCreate again replays app start from the stored state. It re-adds the landscape
        // window and starts KeepAlive again, which the next keepAlive() consumes.
        app.onCreate()
        windowIn(SCREEN_ORIENTATION_LANDSCAPE)
        keepAlive()
        // A freshly built screen must show the stored switch, global choice and per-app choice.
        act = open()
        val switch = act.findViewById<ImageView>(R.id.swRotation)!!.drawable
        assertEquals(R.drawable.switch_on, shadowOf(switch).createdFromResId)
        val group = act.findViewById<RadioGroup>(R.id.rg_orientation)!!
        assertEquals("Landscape", act.findViewById<RadioButton>(group.checkedRadioButtonId)!!.text)
        assertEquals("Portrait", rowSays("com.a"))
    }

    @Test
    fun withoutOverlayPermissionOpensItsPageAndStaysOffUntilGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        toggle()
        val page = shadowOf(act).nextStartedActivity
        assertEquals(ACTION_MANAGE_OVERLAY_PERMISSION, page.action)
        // until(false) waits all 300 rounds, giving any window or service start time to appear
        // before checking that none did.
        until { false }
        assertTrue(windows().isEmpty())
        assertNull(shadowOf(app).peekNextStartedService())
        ShadowSettings.setCanDrawOverlays(true)
        // The result is RESULT_CANCELED, yet the tool turns on, so on return it checks the overlay
        // permission itself rather than the result code.
        shadowOf(act).receiveResult(page, Activity.RESULT_CANCELED, null)
        windowIn(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // Auto, never changed here
        keepAlive()
    }

    @Test
    fun defaultChoiceFollowsTheOrientationForAllApps() {
        turnOnInLandscape()
        Robolectric.buildService(KeepAlive::class.java, keepAlive()).create().startCommand(0, 1)
        // A row without its own choice shows Default plus the global orientation.
        assertEquals("Default (Landscape)", rowSays("com.a"))
        choose("com.a", 2)
        // Choosing Default after Portrait removes com.a's own choice, so it follows the global one
        // again.
        choose("com.a", 0)
        foreground("com.a")
        windowIn(SCREEN_ORIENTATION_LANDSCAPE)
        // Changing the global choice while com.a is in front moves both the window and the row
        // label.
        global("Reverse landscape")
        windowIn(SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        assertEquals("Default (Reverse landscape)", rowSays("com.a"))
    }

    @Test
    fun choosingForOneAppWithoutUsageAccessOpensUsageAccessPage() {
        // MODE_IGNORED for usage stats makes a per-app choice open the usage-access page.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        choose("com.a", 2)
        assertEquals(ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).nextStartedActivity.action)
    }
}
