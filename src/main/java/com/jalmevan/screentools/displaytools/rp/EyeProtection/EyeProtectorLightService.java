package com.jalmevan.screentools.displaytools.rp.EyeProtection;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.R;

/**
 * Draws a full-screen translucent overlay. Its alpha and dim amount come first from preferences
 * and then from start intents.
 */
public class EyeProtectorLightService extends Service {

    Handler handler;
    WindowManager windowManager;
    private RelativeLayout overlayLayout;

    WindowManager.LayoutParams layoutParams;
    private float alphaValue = 0.10f;
    private float dimValue = 0.10f;

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            int intensityValue = StoredPreferencesValue.GetIntensityValue(this);
            int screenDimValue = StoredPreferencesValue.GetScreenDimValue(this);
            int colorValue = StoredPreferencesValue.GetColorValue(this);

            // Integer division happens before scaling, so alphaValue is (intensity / 2) / 100. For
            // example, 75 gives 37 and then 0.37, and 100 gives 0.5.
            double value = intensityValue / 2;
            double scaledValue = value * 0.1;

            alphaValue = (float) scaledValue / 10;
            double warmLightvalue = screenDimValue / 2;
            double warmLightscaledValue = warmLightvalue * 0.1;

            dimValue = (float) warmLightscaledValue / 10;

            // Alpha is capped at 0.5 only when both values exceed 0.5. If only one does, neither
            // is changed.
            if (alphaValue > 0.5f && dimValue > 0.5f) {
                alphaValue = 0.50f;
            }

            // Create a RelativeLayout as the overlay layout
            overlayLayout = new RelativeLayout(this);
            // With zero alpha but a nonzero dim, the background is black instead of the stored
            // color.
            if (alphaValue == 0f && dimValue != 0f) {
                overlayLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            } else {
                overlayLayout.setBackgroundColor(colorValue);
            }

            handler = new Handler(Looper.getMainLooper());
            int delayMillis = 500;
            // The window is added 500 ms later and reads alphaValue and dimValue only then, so
            // values set by an earlier onStartCommand replace the preference-derived ones. Until
            // then windowManager and layoutParams are null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    layoutParams = new WindowManager.LayoutParams();

                    // Get the maximum dimension size
                    int maxDimension = Math.max(getScreenWidth(), getScreenHeight());

                    // Add a margin to extend the overlay layout beyond the screen
                    int margin = 400;

                    // Set the appropriate window type
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }

                    layoutParams.alpha = alphaValue; // Set the transparency level (0.0 to 1.0)
                    layoutParams.dimAmount = dimValue; // Set the dim amount (0.0 to 1.0)
                    // Width keeps the MATCH_PARENT default. Height uses the longer side plus 400
                    // px so the overlay still covers the screen after rotation.
                    layoutParams.height = maxDimension + margin;
                    // dimAmount takes effect only with FLAG_DIM_BEHIND.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    layoutParams.format = PixelFormat.TRANSLUCENT;

                    windowManager.addView(overlayLayout, layoutParams);

                }
            }, delayMillis);


        } catch (Exception e) {

        }


    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The delayed add is dropped first, so a service stopped within 500 ms adds no window.
            // removeView then throws, and the remaining steps are skipped.
            handler.removeCallbacksAndMessages(null);
            windowManager.removeView(overlayLayout);
            StoredPreferencesValue.SetScreenDimEnable(false, this);
            stopSelf();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A START_STICKY restart delivers a null intent; the exception is caught and the
            // previous values stay.
            alphaValue = intent.getFloatExtra("Value", 0.10f);
            dimValue = intent.getFloatExtra("Value2", 0.10f);
            if (alphaValue > 0.5f && dimValue > 0.5f) {
                alphaValue = 0.50f;
            }

            if (alphaValue == 0f && dimValue == 0f) {
                // After onDestroy the view is detached, so the update below throws and is caught.
                onDestroy();
            }
            layoutParams.alpha = alphaValue; // Set the transparency level (0.0 to 1.0)
            layoutParams.dimAmount = dimValue; // Set the dim amount (0.0 to 1.0)
            windowManager.updateViewLayout(overlayLayout, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }
}
