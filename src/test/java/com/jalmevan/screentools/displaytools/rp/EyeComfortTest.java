/*
 * Drives the eye comfort screen through Robolectric and checks the overlay window that the filter
 * service adds. Robolectric only records startService and stopService calls without running the
 * service. So logServiceCalls captures those calls in order, and system replays them on a real
 * EyeProtectorLightService instance and advances the main looper past its delayed add. overlay and
 * assertOverlay then read the window manager's views. Each test stores intensity and dim values,
 * opens the screen, acts on the switch, bars or colours, and calls system before asserting.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.EyeProtection.EyeComfortActivity;
import com.jalmevan.screentools.displaytools.rp.EyeProtection.EyeProtectorLightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 6: the eye comfort filter, from the home screen to the service's overlay window. */
@RunWith(RobolectricTestRunner.class)
public class EyeComfortTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The filter service's startService / stopService calls in the order made (null = stop). */
    private final List<Intent> calls = new ArrayList<>();
    /**
     * The service that is running between replays; null when none has been created or the last
     * logged call was a stop.
     */
    private ServiceController<EyeProtectorLightService> service;
    private EyeComfortActivity eye;

    /** Robolectric keeps started and stopped services in two lists; log both into one, in order. */
    @Before
    public void logServiceCalls() {
        // Replaces the shadow instrumentation's private startedServices and stoppedServices lists
        // with logging lists, which relies on those field names in the Robolectric in use.
        Object si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        ReflectionHelpers.setField(si, "startedServices", log(true));
        ReflectionHelpers.setField(si, "stoppedServices", log(false));
        // Stores the filter as disabled before each test, so the screen opens with the switch off.
        StoredPreferencesValue.SetScreenDimEnable(false, app);
    }

    private List<Intent.FilterComparison> log(boolean start) {
        // Each add still reaches the real list through super.add, so Robolectric's own bookkeeping
        // is unchanged; only intents for EyeProtectorLightService are logged.
        return new ArrayList<Intent.FilterComparison>() {
            @Override
            public boolean add(Intent.FilterComparison f) {
                if (EyeProtectorLightService.class.getName().equals(f.getIntent().getComponent().getClassName())) {
                    calls.add(start ? f.getIntent() : null);
                }
                return super.add(f);
            }
        };
    }

    /** Plays the logged calls on the real service as the system would, then lets its 500 ms add run. */
    private void system() {
        // Idling first runs any posted work, so the service calls it makes are in the log before
        // the replay.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent in : calls) {
            if (in == null) {
                if (service != null) service.destroy();
                service = null;
            } else {
                // A running service receives later starts through withIntent, so onCreate runs
                // once as on a device. A logged start, start, stop gives create and two
                // startCommands, then destroy.
                service = service == null ? Robolectric.buildService(EyeProtectorLightService.class, in).create()
                        : service.withIntent(in);
                service.startCommand(0, 0);
            }
        }
        // Cleared so the next call replays only new calls.
        calls.clear();
        // 600 ms passes the service's 500 ms delayed add, so the overlay exists, or is gone, by
        // the time the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View overlay() {
        View found = null;
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the only TYPE_APPLICATION_OVERLAY view, fails if there are two, and returns null
        // if there is none.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                assertNull("one overlay", found);
                found = v;
            }
        }
        return found;
    }

    private void assertOverlay(int color, float alpha, float dim) {
        View v = overlay();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        // The overlay's colour is its ColorDrawable background; alpha and dim amount come from the
        // layout params and are compared within 1e-6.
        assertEquals(color, ((ColorDrawable) v.getBackground()).getColor());
        assertEquals(alpha, lp.alpha, 1e-6);
        assertEquals(dim, lp.dimAmount, 1e-6);
        // dimAmount only takes effect with FLAG_DIM_BEHIND set, so the flag is checked too.
        assertTrue("dim amount applies", (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
    }

    /** Home screen, Eye comfort, with or without overlay permission; the filter starts off. */
    private void open(boolean overlayPermission) {
        // setCanDrawOverlays decides what Settings.canDrawOverlays reports to the screen.
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_eye_comfort).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        eye = Robolectric.buildActivity(EyeComfortActivity.class, intent).setup().get();
    }

    /**
     * The return type is inferred at each call, so the view needs no cast.
     */
    private <T extends View> T v(int id) {
        return eye.findViewById(id);
    }

    /** A finger put on the bar at from %, dragged to to %, and lifted there if lift. */
    private void touch(int bar, int from, int to, boolean lift) {
        SeekBar b = v(bar);
        // Positions are measured on the track inside the padding: with a 600 px track and 20 px of
        // left padding, 80% is x = 20 + 480 = 500.
        float w = b.getWidth() - b.getPaddingLeft() - b.getPaddingRight();
        float y = b.getHeight() / 2f;
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.getPaddingLeft() + w * from / 100f, y, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b.getPaddingLeft() + w * to / 100f, y, 0));
        // Without the up event the drag is not finished, which the tests use to see a value
        // applied but not yet stored.
        if (lift) b.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b.getPaddingLeft() + w * to / 100f, y, 0));
        system();
    }

    private String label(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    @Test
    public void switchTurnsFilterOnAndOffAndHintShowsWhileOff() {
        StoredPreferencesValue.SetIntensityValue(60, app);
        StoredPreferencesValue.SetScreenDimValue(30, app);
        open(true);
        // While the filter is off, disable_layout is visible, and tapping it shows a hint toast
        // instead of changing values.
        assertEquals(View.VISIBLE, v(R.id.disable_layout).getVisibility());
        v(R.id.disable_layout).performClick();
        assertEquals("If you want to change value please switch on button..", ShadowToast.getTextOfLatestToast());

        v(R.id.swBlueLightFilter).performClick();
        system();
        assertEquals(View.GONE, v(R.id.disable_layout).getVisibility());
        assertTrue(v(R.id.seekBar1).isEnabled());
        // tv_for_screen_dim shows the seekBar1 value (the stored intensity), and tv_for_intensity
        // shows the seekBar2 value (the stored dim).
        assertEquals("60%", label(R.id.tv_for_screen_dim));
        assertEquals("30%", label(R.id.tv_for_intensity));
        // Intensity 60 -> alpha 30 / 100, dim 30 -> dim amount 15 / 100, in the stored (default blue) colour.
        assertOverlay(StoredPreferencesValue.GetColorValue(app), 0.30f, 0.15f);

        v(R.id.swBlueLightFilter).performClick();
        system();
        assertNull(overlay());
        assertEquals(View.VISIBLE, v(R.id.disable_layout).getVisibility());
        assertFalse(v(R.id.seekBar2).isEnabled());
        assertEquals(0, ((SeekBar) v(R.id.seekBar1)).getProgress());
        assertFalse(StoredPreferencesValue.GetScreenDimEnable(app));
    }

    @Test
    public void withoutPermissionTheOverlayPageOpensAndItsResultTurnsTheFilterOn() {
        StoredPreferencesValue.SetIntensityValue(40, app);
        StoredPreferencesValue.SetScreenDimValue(50, app);
        open(false);
        // Without the permission the bars stay disabled, and the switch tap opens the overlay
        // settings page instead of starting the service, so no overlay appears.
        assertFalse(v(R.id.seekBar1).isEnabled());
        v(R.id.swBlueLightFilter).performClick();
        system();
        assertNull(overlay());
        grantOverlayPage();
        system();
        assertTrue(StoredPreferencesValue.GetScreenDimEnable(app));
        assertEquals(View.GONE, v(R.id.disable_layout).getVisibility());
        // Intensity 40 and dim 50 give alpha 0.20 and dim amount 0.25, half of each value over
        // 100.
        assertOverlay(StoredPreferencesValue.GetColorValue(app), 0.20f, 0.25f);
    }

    /** The started activity for result is the overlay page; the user grants it and comes back. */
    private void grantOverlayPage() {
        Intent page = shadowOf(eye).getNextStartedActivityForResult().intent;
        // The page must be the overlay permission screen for this package, addressed as "package:"
        // plus the package name.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        // The permission is granted before the result arrives, so the screen's check on return
        // sees it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(eye).receiveResult(page, Activity.RESULT_OK, null);
    }

    /** With the filter bar at 0 the switch turns off on the next tap; off before the 500 ms add leaves no overlay. */
    @Test
    public void switchOffAfterOnWithFilterAtZeroAndRightAfterOn() {
        StoredPreferencesValue.SetIntensityValue(0, app);
        StoredPreferencesValue.SetScreenDimValue(40, app);
        open(true);
        // With intensity 0 the filter still turns on, and the next tap turns it off.
        v(R.id.swBlueLightFilter).performClick();
        system();
        assertTrue(StoredPreferencesValue.GetScreenDimEnable(app));
        v(R.id.swBlueLightFilter).performClick();
        system();
        assertNull(overlay());
        assertEquals(View.VISIBLE, v(R.id.disable_layout).getVisibility());

        StoredPreferencesValue.SetIntensityValue(60, app);
        v(R.id.swBlueLightFilter).performClick();
        // Both taps come before system, so the replay creates the service and destroys it before
        // the looper reaches the 500 ms add.
        v(R.id.swBlueLightFilter).performClick();
        system();
        assertNull(overlay());
    }

    @Test
    public void barsUpdateLabelsAndOverlayAndAreStoredOnRelease() {
        StoredPreferencesValue.SetIntensityValue(20, app);
        StoredPreferencesValue.SetScreenDimValue(20, app);
        open(true);
        v(R.id.swBlueLightFilter).performClick();
        system();
        // Dragged from 20 to 80 without lifting: the label and overlay follow at once (alpha 80 /
        // 2 / 100 = 0.40, dim 20 / 2 / 100 = 0.10), while the stored intensity is still 20.
        touch(R.id.seekBar1, 20, 80, false);
        assertEquals("80%", label(R.id.tv_for_screen_dim));
        assertOverlay(StoredPreferencesValue.GetColorValue(app), 0.40f, 0.10f);
        assertEquals(20, StoredPreferencesValue.GetIntensityValue(app));
        // Releasing seekBar2 stores both bars, including the 80 that seekBar1 was left at, and the
        // overlay dim becomes 50 / 2 / 100 = 0.25.
        touch(R.id.seekBar2, 20, 50, true);
        assertEquals("50%", label(R.id.tv_for_intensity));
        assertEquals(80, StoredPreferencesValue.GetIntensityValue(app));
        assertEquals(50, StoredPreferencesValue.GetScreenDimValue(app));
        assertOverlay(StoredPreferencesValue.GetColorValue(app), 0.40f, 0.25f);
    }

    /** OnlyBrightness sends "Value" as 0f: with the filter bar at 0 the overlay's alpha is 0, and both at 0 close it. */
    @Test
    public void bothBarsAtZero() {
        StoredPreferencesValue.SetIntensityValue(40, app);
        StoredPreferencesValue.SetScreenDimValue(60, app);
        open(true);
        v(R.id.swBlueLightFilter).performClick();
        system();
        // seekBar1 is dropped to 0 and released first, so only the dim bar still holds a value.
        touch(R.id.seekBar1, 40, 0, true);
        touch(R.id.seekBar2, 60, 50, false);
        // (50 - 8) / 100 dim, no filter alpha (the old int extra gave the service's 0.10 default), on black.
        assertOverlay(ContextCompat.getColor(app, R.color.black), 0f, 0.42f);
        // With both bars at 0 the overlay is removed and both zeros are stored.
        touch(R.id.seekBar2, 50, 0, true);
        assertNull(overlay());
        assertEquals("0%", label(R.id.tv_for_intensity));
        assertEquals(0, StoredPreferencesValue.GetScreenDimValue(app));
        assertEquals(0, StoredPreferencesValue.GetIntensityValue(app));
    }

    @Test
    public void presetsAndPickerColourTheOverlay() {
        StoredPreferencesValue.SetIntensityValue(40, app);
        StoredPreferencesValue.SetScreenDimValue(40, app);
        open(true);
        v(R.id.swBlueLightFilter).performClick();
        system();
        int[] presets = {R.id.RL_color1, R.id.RL_color2, R.id.RL_color3, R.id.RL_color4, R.id.RL_color5};
        // Each preset's expected colour resource, by the same index as presets.
        int[] colors = {R.color.Yellow, R.color.Orange, R.color.LightPink, R.color.DarkPink, R.color.Red};
        for (int i = 0; i < 5; i++) {
            v(presets[i]).performClick();
            system();
            int color = ContextCompat.getColor(app, colors[i]);
            assertEquals(color, StoredPreferencesValue.GetColorValue(app));
            // Only the preset just tapped carries a background, which marks it as selected.
            for (int j = 0; j < 5; j++) assertEquals(i == j, v(presets[j]).getBackground() != null);
            // Intensity 40 and dim 40 give 0.20 for both.
            assertOverlay(color, 0.20f, 0.20f);
        }

        v(R.id.img_colorpicker).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText hex = find(picker.getWindow().getDecorView());
        // The picker's field opens on the current colour, the last preset, written as # and eight
        // hex digits of ARGB; an opaque colour starts with FF.
        assertEquals(String.format("#%08X", ContextCompat.getColor(app, R.color.Red)), hex.getText().toString());
        hex.setText("#FF3F51B5");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        system();
        // Accepting a picked colour tints the picker icon, clears every preset's selection and
        // recolours the overlay.
        assertEquals(0xFF3F51B5, ImageViewCompat.getImageTintList((ImageView) v(R.id.img_colorpicker)).getDefaultColor());
        for (int p : presets) assertNull(v(p).getBackground());
        assertOverlay(0xFF3F51B5, 0.20f, 0.20f);
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = find(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
