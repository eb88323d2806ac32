/*
 * Reads the default display's real metrics once in onCreation and formats them into five text
 * views. densityBucket maps a dpi value to its resource qualifier name. Leaving through either the
 * back control or system back sets EUGeneralHelper.is_show_open_ad before finishing.
 */
package com.jalmevan.screentools.displaytools.rp.ScreenInfo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;

import java.util.Locale;

/**
 * Shows the running display: resolution in pixels, density (dpi and bucket), diagonal size in
 * inches, refresh rate and the current orientation.
 */
public class DisplayInfoActivity extends BaseActivity {

    RelativeLayout rel_back;
    Animation pushanim;
    TextView tv_resolution, tv_density, tv_screen_size, tv_refresh_rate, tv_orientation;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        setContentView(R.layout.activity_display_info);
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);
        rel_back = findViewById(R.id.rel_back);
        tv_resolution = findViewById(R.id.tv_resolution);
        tv_density = findViewById(R.id.tv_density);
        tv_screen_size = findViewById(R.id.tv_screen_size);
        tv_refresh_rate = findViewById(R.id.tv_refresh_rate);
        tv_orientation = findViewById(R.id.tv_orientation);

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                onBackPressed();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display, including the areas the system bars cover.
        display.getRealMetrics(metrics);
        // An int divided by a float is float division, so nothing is truncated. For example, 1080
        // x 2400 at xdpi and ydpi of 400 gives 2.7 and 6.0 inches and a 6.58 inch diagonal.
        int w = metrics.widthPixels, h = metrics.heightPixels;
        // Diagonal in inches from the physical pixels per inch on each axis.
        double inches = Math.sqrt(Math.pow(w / metrics.xdpi, 2) + Math.pow(h / metrics.ydpi, 2));

        // Real width and height follow the current rotation, so they swap between portrait and
        // landscape.
        tv_resolution.setText(w + " x " + h);
        tv_density.setText(metrics.densityDpi + " dpi (" + densityBucket(metrics.densityDpi) + ")");
        tv_screen_size.setText(String.format(Locale.US, "%.2f inches", inches));
        // %.0f rounds the rate, so 59.94 Hz shows as 60 Hz.
        tv_refresh_rate.setText(String.format(Locale.US, "%.0f Hz", display.getRefreshRate()));
        // Any value other than landscape, including undefined, shows as Portrait.
        tv_orientation.setText(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
    }

    /** The resource bucket a density falls in, by the DisplayMetrics thresholds. */
    static String densityBucket(int dpi) {
        // Each bucket runs up to and including its threshold of 120, 160, 240, 320 or 480. For
        // example, 213 gives hdpi, 420 gives xxhdpi and 560 gives xxxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back control's click also calls this method, so both ways out of the screen set the
        // flag.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
