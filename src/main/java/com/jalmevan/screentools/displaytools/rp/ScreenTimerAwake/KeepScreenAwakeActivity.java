/*
 * Implements a settings screen that changes the system brightness, picks a screen-off timeout and
 * switches a keep-awake mode on or off. The brightness bar and the timeout presets write to
 * Settings.System, and only after checkSystemWritePermission confirms the write-settings grant.
 * The keep-awake switch stores its state in StoredPreferencesValue. Turning it on starts
 * WakeLockService; turning it off writes back the timeout that the service saved and stops the
 * service. Ad display is decided again on each resume, from purchase state, connectivity, Play
 * user status and the height left on screen. Leaving the screen goes through an interstitial ad
 * when a manager exists.
 */
package com.jalmevan.screentools.displaytools.rp.ScreenTimerAwake;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jalmevan.screentools.displaytools.rp.AdNetworkClass;
import com.jalmevan.screentools.displaytools.rp.App;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralClass;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;
import com.jalmevan.screentools.displaytools.rp.appads.MyInterstitialAdsManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Field;

public class KeepScreenAwakeActivity extends BaseActivity {

    ImageView swKeepScreenMode;
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Reused by setSleepTime on every preset tap to resolve the theme attribute that gives the
     * unselected background.
     */
    TypedValue typedValue;
    Resources.Theme theme;
    Animation pushanim;

    RelativeLayout RL_time1,RL_time2,RL_time3,RL_time4,RL_time5,RL_time6,RL_timenever,rel_back;

    private SeekBar seek_screen_brightness;
    private TextView tv_for_screen_brightness;
    /**
     * The brightness field is shared by the seek-bar callbacks and setScreenBrightnessMode;
     * max_brightness is the seek bar's upper bound and the divisor for the percentage label.
     */
    int brightness,max_brightness;

    RelativeLayout rel_main, rel_main_layout, rel_header,rel_banner, ad_layout;
    FrameLayout frame_native_layout;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        setContentView(R.layout.activity_keepscreen);

        swKeepScreenMode = findViewById(R.id.swKeepScreenMode);

        // Runs before any view lookup so that interstitialAdManager is already set when
        // onBackPressed checks it.
        LoadInterstitialAd();

        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        frame_native_layout = findViewById(R.id.native_ad_layout);

        typedValue = new TypedValue();
        theme = KeepScreenAwakeActivity.this.getTheme();

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

        RL_time1 = findViewById(R.id.RL_time1);
        RL_time2 = findViewById(R.id.RL_time2);
        RL_time3 = findViewById(R.id.RL_time3);
        RL_time4 = findViewById(R.id.RL_time4);
        RL_time5 = findViewById(R.id.RL_time5);
        RL_time6 = findViewById(R.id.RL_time6);
        RL_timenever = findViewById(R.id.RL_timenever);
        rel_back = findViewById(R.id.rel_back);

        tv_for_screen_brightness = findViewById(R.id.tv_for_screen_brightness);
        seek_screen_brightness = findViewById(R.id.seek_screen_brightness);
        // Falls back to 255 when the platform value cannot be read by reflection.
        max_brightness = getMaxBrightness(KeepScreenAwakeActivity.this, 255);
        // Must follow the max_brightness lookup and the seek bar and label lookups, because it
        // sets the bar's max and writes the label.
        setScreenBrightnessMode();

        // Only shows the stored flag on the switch icon; it neither starts nor stops the service.
        checkScreenAwakeMode();

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                onBackPressed();
            }
        });
        seek_screen_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Clamps low positions: progress 5 becomes 20, and with a maximum of 255 the label
                // then shows (int)(20/255*100) = 7%.
                if(progress<=20){
                    // keep a minimum brightness so the screen never goes completely dark
                    brightness = 20;
                }else {
                    brightness = progress;
                }

                // Truncating percentage, e.g. brightness 128 of 255 gives 50.19, shown as 50%.
                int percent = (int) (((float) brightness / max_brightness) * 100);
                tv_for_screen_brightness.setText(percent+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // The system value and the window attribute are written only when the finger is
                // lifted, not on every progress step, and only with the grant; otherwise the check
                // has already opened the grant screen.
                if (checkSystemWritePermission()) {
                    Settings.System.putInt(KeepScreenAwakeActivity.this.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, brightness);
                    WindowManager.LayoutParams layoutParams = KeepScreenAwakeActivity.this.getWindow().getAttributes();
                    // The window brightness is a 0 to 1 fraction of 255 rather than of
                    // max_brightness, e.g. 128 gives about 0.502.
                    layoutParams.screenBrightness = brightness / (float) 255;
                    KeepScreenAwakeActivity.this.getWindow().setAttributes(layoutParams);
                } else {
                    Toast.makeText(KeepScreenAwakeActivity.this, "Allow System write Permission to see result.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        swKeepScreenMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not the icon, decides which way the switch toggles.
                if(StoredPreferencesValue.GetScreenAwakeEnable(KeepScreenAwakeActivity.this)){

                    StoredPreferencesValue.SetScreenAwakeEnable(false,KeepScreenAwakeActivity.this);
                    swKeepScreenMode.setImageResource(R.drawable.switch_off);

                    // Restores the timeout that WakeLockService saved when it started, so the
                    // service must have run for this value to be meaningful. Without the
                    // write-settings grant the check opens the grant screen instead.
                    int timer = StoredPreferencesValue.GetScreenAwakeTime(KeepScreenAwakeActivity.this);
                    if (checkSystemWritePermission()) {
                        Settings.System.putInt(KeepScreenAwakeActivity.this.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, timer);
                    }
                    killService();

                }else{

                    // WakeLockService writes the timeout, which needs the write-settings grant.
                    if (!checkSystemWritePermission()) {
                        Toast.makeText(KeepScreenAwakeActivity.this, "Allow System write Permission to see result.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    StoredPreferencesValue.SetScreenAwakeEnable(true,KeepScreenAwakeActivity.this);
                    swKeepScreenMode.setImageResource(R.drawable.switch_on);

                    initService();

                }
            }
        });

        RL_time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(1);
            }
        });
        RL_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(2);
            }
        });
        RL_time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(3);
            }
        });
        RL_time4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(4);
            }
        });
        RL_time5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(5);
            }
        });
        RL_time6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(6);
            }
        });
        RL_timenever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTime(7);
            }
        });
    }

    /**
     * Applies timeout preset 1 to 7 by highlighting its row, storing the value through
     * SetSleepTime and writing SCREEN_OFF_TIMEOUT in milliseconds. Nothing changes when the grant
     * is missing.
     */
    private void setSleepTime(int preset) {

        // Like the brightness bar, a preset needs the write-settings grant; the check opens its
        // screen when it is missing.
        if (!checkSystemWritePermission()) {
            Toast.makeText(KeepScreenAwakeActivity.this, "Allow System write Permission to see result.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Resets all seven rows to the unselected background first, so that only the chosen row
        // stays highlighted afterwards.
        theme.resolveAttribute(R.attr.TimerUnselectedBg, typedValue, true);
        int resourceid = typedValue.resourceId;
        RL_time1.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));
        RL_time2.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));
        RL_time3.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));
        RL_time4.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));
        RL_time5.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));
        RL_time6.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));
        RL_timenever.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, resourceid));

        // Presets 1 to 6 map to 15 s, 30 s, 1 min, 2 min, 5 min and 10 min, e.g. 4 gives 120000
        // ms.
        switch (preset) {
            case 1:
                RL_time1.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(15000,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,15000);
                break;
            case 2:
                RL_time2.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(30000,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,30000);
                break;
            case 3:
                RL_time3.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(60000,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,60000);
                break;
            case 4:
                RL_time4.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(120000,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,120000);
                break;
            case 5:
                RL_time5.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(300000,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,300000);
                break;
            case 6:
                RL_time6.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(600000,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,600000);
                break;
            // Preset 7 and any value outside 1 to 6 store and write Integer.MAX_VALUE; only preset
            // 7 highlights a row.
            case 7:
                RL_timenever.setBackground(ContextCompat.getDrawable(KeepScreenAwakeActivity.this, R.drawable.selected_timer_bg));
                StoredPreferencesValue.SetSleepTime(Integer.MAX_VALUE,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);
            default:
                StoredPreferencesValue.SetSleepTime(Integer.MAX_VALUE,KeepScreenAwakeActivity.this);

                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);
                break;
        }

    }

    /**
     * Starts WakeLockService with no extras, so its notification uses request code 0.
     */
    private void initService(){
        Intent intent = new Intent(this, WakeLockService.class);
        startService(intent);
    }

    /**
     * Stopping the service leads to its onDestroy, which removes the foreground notification.
     */
    private void killService(){
        Intent intent = new Intent(this, WakeLockService.class);
        stopService(intent);
    }

    /**
     * Fills the bar and the label from the current system brightness; the bar's max has to be set
     * before setProgress, or the progress would be limited by the old max.
     */
    private void setScreenBrightnessMode() {

        seek_screen_brightness.setMax(max_brightness);

        // When the setting is missing, brightness keeps its earlier value, which is 0 on the first
        // call, so the bar and label show 0.
        try {
            //get the current system brightness
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            //log an error in case it couldn't be retrieved
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        //set the seekbar based on the current system brightness
        seek_screen_brightness.setProgress(brightness);

        // Same truncating percentage as the seek-bar listener, so the label agrees with it before
        // the first drag.
        int percent = (int) (((float) brightness / max_brightness) * 100);
        tv_for_screen_brightness.setText(percent+"%");
    }

    /**
     * Below API 23 it always returns true. From 23 on it returns Settings.System.canWrite, and
     * when that is false it opens the grant screen as a side effect, so every caller that fails
     * this check also sends the user there.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            Log.d("TAG", "Can Write Settings: " + retVal);
            if (!retVal) {
                openAndroidPermissionsMenu();
            }
        }
        return retVal;
    }

    /**
     * Targets this app's own entry on the system's write-settings screen by using a package: URI.
     */
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Called once from onCreation; later changes come from the switch's click handler.
     */
    private void checkScreenAwakeMode(){
        if(StoredPreferencesValue.GetScreenAwakeEnable(KeepScreenAwakeActivity.this)){
            swKeepScreenMode.setImageResource(R.drawable.switch_on);
        }else{
            swKeepScreenMode.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Scans the declared fields of the runtime PowerManager class for one named BRIGHTNESS_ON and
     * returns its int value. If that field is absent or unreadable, it returns def.
     */
    public int getMaxBrightness(Context context, int def) {
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            Field[] fields = mPowerManager.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("BRIGHTNESS_ON")) {
                    field.setAccessible(true);
                    try {
                        return (int) field.get(mPowerManager);
                    } catch (IllegalAccessException e) {
                    }
                    // Reached only after an IllegalAccessException; it stops the scan so that def
                    // is returned.
                    break;
                }
            }
        }
        return def;
    }


    /**
     * Each resume runs the whole ad decision again, so a purchase or a change in connectivity
     * takes effect when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Load Ad if available.
        AdMobConsent();
    }

    /**
     * Shows ads unless they were purchased away or the device is offline
     */
    private void AdMobConsent() {
        // Ads are hidden when they were purchased away or the device is offline; otherwise the
        // Play user check in AdsProcess decides.
        if (!App.Companion.getInstance().IsAdPurchased()) {
            if (EUGeneralClass.isOnline(KeepScreenAwakeActivity.this)) {
                AdsProcess();//// if user is online and google user then show native
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Ads Process
     */
    private void AdsProcess() {
        if (App.Companion.getInstance().IsGooglePlayUser()) {//// if user is online and google user then show native
            LoadBannerOrNativeAd();
        } else {//// if user is not a Google Play user then hide ads
            HideViews();
        }
    }

    /**
     * Banner Or Native Ad
     */
    private void LoadBannerOrNativeAd() {
        // Waits for a layout pass so that the measured heights are real rather than 0.
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the choice runs once for each LoadBannerOrNativeAd call,
                // even though layout passes repeat.
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //// Display Native View if height available
                int remainingHeight = rel_main.getHeight() -
                        rel_main_layout.getHeight() -
                        getResources().getDimensionPixelSize(R.dimen.normalPadding) -
                        rel_header.getHeight();
                // Example: main 2000 px, content 1400, padding 16, header 150 leave 434 px; if the
                // native height is 300 px, the native ad is shown and the banner is hidden.
                if (remainingHeight > getResources().getDimensionPixelSize(R.dimen.ad_native_height)) {
                    LoadNativeAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    LoadBannerAd();
                    frame_native_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Banner Ad
     */
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(KeepScreenAwakeActivity.this, findViewById(R.id.ad_layout));
    }

    /**
     * Native Ad
     */
    private void LoadNativeAd() {
        RelativeLayout mainLayout = findViewById(R.id.ad_layout);
        FrameLayout adContainer = findViewById(R.id.native_ad_layout);
        // Inflated with a null root and handed to AdNetworkClass together with both containers.
        NativeAdView adLayout = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(KeepScreenAwakeActivity.this, adContainer, mainLayout, adLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Native ad pause and destroy follow the activity lifecycle through AdNetworkClass's
        // static methods.
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }

    /**
     * Hide the ad views
     */
    private void HideViews() {
        // The single hiding path for the purchased, offline and non-Play cases.
        ad_layout.setVisibility(View.GONE);
    }

    /**
     * Load Interstitial Ads
     */
    private void LoadInterstitialAd() {
        // A successful interstitial closes the screen through BackScreen; a failure does nothing
        // here.
        interstitialAdManager = new MyInterstitialAdsManager(KeepScreenAwakeActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial when the manager exists and otherwise closes at once; in both
        // cases the default back handling then runs without a transition animation.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(KeepScreenAwakeActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    /**
     * Close this screen
     */
    private void BackScreen() {
        // Sets the shared is_show_open_ad flag before finishing, so the flag is already set when
        // the next screen appears.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0,0);
    }


}
