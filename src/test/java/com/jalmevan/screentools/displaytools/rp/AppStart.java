/*
 * Starts the launcher screen under Robolectric in a fixed 360 x 640 dp xhdpi configuration. It
 * checks that every tool button in TOOLS is visible and carries text, and prints their labels. It
 * then draws the whole window into a bitmap and saves it as a PNG. Text walks each button's view
 * tree to collect its label.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: App from the manifest, the launcher activity, the tools it shows
 * and a picture of the home screen in target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The seven tool button ids, in the order their labels are checked and printed.
     */
    private static final int[] TOOLS = {R.id.btn_screen_info, R.id.btn_screen_display_light, R.id.btn_eye_comfort,
            R.id.btn_touch_test, R.id.btn_wallpaper, R.id.btn_rotation, R.id.btn_refresh_rate};

    @Test
    public void homeScreenShowsTheSevenTools() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> tools = new ArrayList<>();
        for (int id : TOOLS) {
            View tool = activity.findViewById(id);
            assertEquals(View.VISIBLE, tool.getVisibility());
            // A tool can be a layout rather than a single TextView, so Text gathers every TextView
            // under it; trim drops the trailing space it adds.
            tools.add(Text(tool).trim());
        }
        System.out.println("Home screen tools: " + String.join(", ", tools));
        for (String tool : tools) {
            assertTrue(tool.length() > 0);
        }

        // The bitmap takes the decor view's laid-out size; at xhdpi each dp is 2 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist, which fails the test.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. A TextView (buttons included) gives its text plus a space, a
     * ViewGroup gives the concatenation of its children, and anything else gives an empty string;
     * an icon next to a label "Rotation" yields "Rotation ".
     */
    private static String Text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(Text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
