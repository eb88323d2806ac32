/*
 * Drives the Screen information tool end to end under two Robolectric display configurations. Each
 * test passes the five strings it expects to check. check opens home, taps the tool, launches the
 * recorded intent, compares the text views in a fixed order and then taps back.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.jalmevan.screentools.displaytools.rp.ScreenInfo.DisplayInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 4: Screen information from the home screen, on two displays, and back home. */
@RunWith(RobolectricTestRunner.class)
public class DisplayInfoTest {

    /** Taps Screen information, checks the five values, then taps back. */
    private void check(String... expected) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_screen_info).performClick();
        // The click only records the intent; the test builds the target activity from it itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        DisplayInfoActivity info = Robolectric.buildActivity(DisplayInfoActivity.class, intent).setup().get();
        // The order matches the expected arguments: resolution, density, screen size, refresh
        // rate, orientation.
        int[] ids = {R.id.tv_resolution, R.id.tv_density, R.id.tv_screen_size, R.id.tv_refresh_rate, R.id.tv_orientation};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) info.findViewById(ids[i])).getText().toString());
        }
        info.findViewById(R.id.rel_back).performClick();
        assertTrue(info.isFinishing());
        // Back must finish the screen without starting another activity.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /** 411 x 891 dp at 480 dpi; diagonal sqrt(411^2 + 891^2) / 160 = 6.13 in. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void phonePortrait() {
        // Resolution is dp times density 3 at 480 dpi: 411 x 3 = 1233 and 891 x 3 = 2673.
        check("1233 x 2673", "480 dpi (xxhdpi)", "6.13 inches", "60 Hz", "Portrait");
    }

    /** 640 x 360 dp at 160 dpi; diagonal sqrt(640^2 + 360^2) / 160 = 4.59 in. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeMdpi() {
        // At mdpi the density is 1, so pixels equal dp.
        check("640 x 360", "160 dpi (mdpi)", "4.59 inches", "60 Hz", "Landscape");
    }
}
