/*
 * Settings screen for a screen filter. Two seek bars, five preset colour views and a colour picker
 * drive EyeProtectorLightService, which receives two float amounts as the "Value" and "Value2"
 * extras of start intents. The on/off flag, bar values and chosen colour persist through
 * StoredPreferencesValue. Each bar change restarts the service with new amounts, and releasing a
 * bar saves the values and calls Trigger, which stops the service and replays the values through
 * the bar listeners. The switch and the colour choices check the draw-overlays permission first
 * and, without it, open the system settings page, whose result repeats the toggle; the screen also
 * chooses a banner or native ad by spare height and shows an interstitial on back.
 */
package com.jalmevan.screentools.displaytools.rp.EyeProtection;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ImageViewCompat;

import com.jalmevan.screentools.displaytools.rp.AdNetworkClass;
import com.jalmevan.screentools.displaytools.rp.App;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralClass;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;
import com.jalmevan.screentools.displaytools.rp.appads.MyInterstitialAdsManager;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.nativead.NativeAdView;

public class EyeComfortActivity extends BaseActivity {

    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    private RelativeLayout  RL_color1, RL_color2, RL_color3, RL_color4, RL_color5;
    private SeekBar seekBar1, seekBar2 ;
    private ImageView img_colorpicker, swBlueLightFilter;
    private TextView tv_for_screen_dim, tv_for_intensity;
    /**
     * Cached copy of the stored enable flag. It is reloaded from preferences in onCreation and at
     * each toggle, and written back by SaveProgress.
     */
    boolean screenDimEnabled ;
    /**
     * Holds the stored filter colour as a colour int once onCreation reads it; the initial 1 is
     * replaced there before any use.
     */
    private int color=1;

    RelativeLayout rel_main,rel_header,rel_main_layout,ad_layout ,
            rel_banner, disable_layout;
    FrameLayout frame_native_layout;
    RelativeLayout rel_back;
    Animation pushanim;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * AndroidX requires. The result code is ignored: the callback re-checks the permission and, if
     * it is now held, flips the stored flag the same way the switch does. Because the switch
     * stores false before asking, a grant normally lands in the turn-on branch.
     */
    ActivityResultLauncher<Intent> activityResultOverlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
            if (checkPermission()) {
                screenDimEnabled = StoredPreferencesValue.GetScreenDimEnable(EyeComfortActivity.this);
                if (!screenDimEnabled) {
                    //turn on service
                    seekBar1.setEnabled(true);
                    seekBar2.setEnabled(true);
                    swBlueLightFilter.setImageResource(R.drawable.switch_on);
                    disable_layout.setVisibility(View.GONE);
                    StoredPreferencesValue.SetScreenDimEnable(true, EyeComfortActivity.this);
                    // The bar listeners are attached by the time this callback runs, so the
                    // restored progress values start the service.
                    RestoreValues();
                } else {
                    //turn off service
                    seekBar1.setEnabled(false);
                    seekBar2.setEnabled(false);
                    swBlueLightFilter.setImageResource(R.drawable.switch_off);
                    StoredPreferencesValue.SetScreenDimEnable(false, EyeComfortActivity.this);
                    // CloseAllServices zeroes the bars and stops the service; reapplyStoredColor
                    // then hands the stored value to clickedRL, which acts only on 1 to 5.
                    CloseAllServices();
                    reapplyStoredColor();
                }

            }

        }
    });
    ///Interstitial ad Code
    MyInterstitialAdsManager interstitialAdManager;
    @Override
    protected void onCreation(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.activity_eye_comfort);
        // Built here so that onBackPressed can show the interstitial later.
        LoadInterstitialAd();
        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        frame_native_layout = findViewById(R.id.native_ad_layout);
        disable_layout = findViewById(R.id.disable_layout);
        swBlueLightFilter = findViewById(R.id.swBlueLightFilter);
        RL_color1 = findViewById(R.id.RL_color1);
        RL_color2 = findViewById(R.id.RL_color2);
        RL_color3 = findViewById(R.id.RL_color3);
        RL_color4 = findViewById(R.id.RL_color4);
        RL_color5 = findViewById(R.id.RL_color5);
        rel_back = findViewById(R.id.rel_back);
        img_colorpicker = findViewById(R.id.img_colorpicker);
        tv_for_screen_dim = findViewById(R.id.tv_for_screen_dim);
        tv_for_intensity = findViewById(R.id.tv_for_intensity);
        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);
        screenDimEnabled = StoredPreferencesValue.GetScreenDimEnable(this);
        color = StoredPreferencesValue.GetColorValue(this);
        // setClickedBackground clears all five preset backgrounds before it highlights one. A
        // custom colour from the picker matches no preset in the loop below, so all five stay
        // plain.
        setClickedBackground(color);
        // The stored value is a colour, so the preset with that colour is highlighted.
        int[] presetColors = {R.color.Yellow, R.color.Orange, R.color.LightPink, R.color.DarkPink, R.color.Red};
        for (int i = 0; i < presetColors.length; i++) {
            if (ContextCompat.getColor(this, presetColors[i]) == color) setClickedBackground(i + 1);
        }
        // The bar listeners are attached further down, so setting progress here, including through
        // RestoreValues, updates the views without starting or stopping the service.
        if (!screenDimEnabled) {
            swBlueLightFilter.setImageResource(R.drawable.switch_off);
            seekBar1.setProgress(0);
            seekBar2.setProgress(0);
            disable_layout.setVisibility(View.VISIBLE);
        } else {
            swBlueLightFilter.setImageResource(R.drawable.switch_on);
            disable_layout.setVisibility(View.GONE);
            RestoreValues();
        }

        // Without the overlay permission the bars are disabled and zeroed, whatever the stored
        // flag says.
        if (!checkPermission()) {
            seekBar1.setEnabled(false);
            seekBar1.setProgress(0);
            seekBar2.setEnabled(false);
            seekBar2.setProgress(0);
        } else {
            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
        }

        rel_back.setOnClickListener(view -> {
            view.startAnimation(pushanim);
            onBackPressed();
        });

        // Every change, whether from a drag or from setProgress in Trigger, RestoreValues or
        // SaveClosedServices, restarts the service with both current amounts; fromUser is not
        // checked.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                StartServices(2, 2);
                UpdateTextViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the values are persisted and the service stops if both bars are 0.
                // SaveProgress then writes the cached flag, and Trigger replays the values through
                // the listeners.
                CloseCheck();
                SaveProgress();
                Trigger();
            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // With seekBar1 at 0, OnlyBrightness sends only the offset seekBar2 amount with
                // Value 0; otherwise StartServices sends both amounts.
                if (seekBar1.getProgress() == 0) {
                    OnlyBrightness();
                } else {
                    StartServices(2, 2);
                }
                UpdateTextViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CloseCheck();
                SaveProgress();
                Trigger();
            }
        });

        // With the permission, the stored flag decides which way to toggle. Without it, the filter
        // is shown off, false is stored and the settings page opens; its result callback then runs
        // this same toggle.
        swBlueLightFilter.setOnClickListener(view -> {
//             =+=+=+=+=+=+=+= Open permission request here +=+=+=+=+=+=+=+=
            if (checkPermission()) {
                screenDimEnabled = StoredPreferencesValue.GetScreenDimEnable(EyeComfortActivity.this);
                if (!screenDimEnabled) {
                    //turn on service
                    seekBar1.setEnabled(true);
                    seekBar2.setEnabled(true);
                    swBlueLightFilter.setImageResource(R.drawable.switch_on);
                    disable_layout.setVisibility(View.GONE);
                    StoredPreferencesValue.SetScreenDimEnable(true, EyeComfortActivity.this);
                    RestoreValues();
                } else {
                    //turn off service
                    seekBar1.setEnabled(false);
                    seekBar2.setEnabled(false);
                    swBlueLightFilter.setImageResource(R.drawable.switch_off);
                    disable_layout.setVisibility(View.VISIBLE);
                    StoredPreferencesValue.SetScreenDimEnable(false, EyeComfortActivity.this);
                    CloseAllServices();
                    reapplyStoredColor();
                }

            } else {
                swBlueLightFilter.setImageResource(R.drawable.switch_off);
                disable_layout.setVisibility(View.VISIBLE);
                StoredPreferencesValue.SetScreenDimEnable(false, EyeComfortActivity.this);
                seekBar1.setProgress(0);
                seekBar2.setProgress(0);
                askPermission();
            }

        });

        // disable_layout is visible while the filter is off, and a tap on it only shows a hint
        // toast.
        disable_layout.setOnClickListener(v -> Toast.makeText(this, "If you want to change value please switch on button..", Toast.LENGTH_SHORT).show());

        // Each preset passes its position 1 to 5, which setClickedBackground uses for the
        // highlight, and its resource colour, which is stored as the filter colour.
        RL_color1.setOnClickListener(view -> setColorTemperature(1, ContextCompat.getColor(EyeComfortActivity.this, R.color.Yellow)));

        RL_color2.setOnClickListener(view -> setColorTemperature(2, ContextCompat.getColor(EyeComfortActivity.this, R.color.Orange)));

        RL_color3.setOnClickListener(view -> setColorTemperature(3, ContextCompat.getColor(EyeComfortActivity.this, R.color.LightPink)));

        RL_color4.setOnClickListener(view -> setColorTemperature(4, ContextCompat.getColor(EyeComfortActivity.this, R.color.DarkPink)));

        RL_color5.setOnClickListener(view -> setColorTemperature(5, ContextCompat.getColor(EyeComfortActivity.this, R.color.Red)));

        img_colorpicker.setOnClickListener(v -> ColorPickerDialog());


    }

    /**
     * Opens a flower-style colour wheel seeded with the stored colour. Only the positive button
     * acts: it tints the picker icon with the choice and calls setColorTemperature with id 6,
     * which matches no preset, so all preset highlights clear. The change listener only logs, and
     * cancel does nothing.
     */
    private void ColorPickerDialog() {
        final int initialColorValue = StoredPreferencesValue.GetColorValue(EyeComfortActivity.this);
        ColorPickerDialogBuilder
                .with(EyeComfortActivity.this)
                .setTitle("Choose Color")
                .initialColor(initialColorValue)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorChangedListener(new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {
                        Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                    }
                })
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        ImageViewCompat.setImageTintMode(img_colorpicker, PorterDuff.Mode.SRC_ATOP);
                        ImageViewCompat.setImageTintList(img_colorpicker, ColorStateList.valueOf(selectedColor));
                        setColorTemperature(6, selectedColor);
                        if (allColors != null) {
                            StringBuilder sb = null;

                            for (Integer color : allColors) {
                                if (color != null) {
                                    if (sb == null) {
                                        sb = new StringBuilder("Color List:");
                                    }
                                    sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                }
                            }

                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(android.R.color.black))
                .build()
                .show();
    }

    /**
     * Restarts the filter with the current bar values. The values are kept, the bars zeroed, and
     * CloseAllServices stops the service and stores false. Setting the bars back fires their
     * listeners, which start the service again and store true. Example with bars at 40 and 60:
     * restoring seekBar1 sends Value 0.2 and Value2 0, then restoring seekBar2 sends Value 0.2 and
     * Value2 0.3. With both at 0 nothing changes on restore, so the service stays stopped.
     */
    public void Trigger() {
        int intensityProgress = seekBar1.getProgress();
        int dimProgress = seekBar2.getProgress();
        seekBar1.setProgress(0);
        seekBar2.setProgress(0);
        CloseAllServices();
        seekBar1.setProgress(intensityProgress);
        seekBar2.setProgress(dimProgress);
    }

    /**
     * Loads the saved amounts into the bars. Once the listeners are attached, each change restarts
     * the service, and the percentage labels are refreshed afterwards.
     */
    public void RestoreValues() {
        int val_one = StoredPreferencesValue.GetIntensityValue(this);
        int val_two = StoredPreferencesValue.GetScreenDimValue(this);
        seekBar1.setProgress(val_one);
        seekBar2.setProgress(val_two);
        UpdateTextViews();
    }

    /**
     * tv_for_screen_dim shows seekBar1 and tv_for_intensity shows seekBar2, each as raw progress
     * followed by a percent sign.
     */
    public void UpdateTextViews() {
        tv_for_screen_dim.setText(seekBar1.getProgress() + "%");
        tv_for_intensity.setText(seekBar2.getProgress() + "%");
    }

    /**
     * Writes the cached screenDimEnabled field instead of re-reading preferences, so it stores
     * whatever this activity last loaded.
     */
    public void SaveProgress() {
        StoredPreferencesValue.SetScreenDimEnable(screenDimEnabled, this);
        StoredPreferencesValue.SetIntensityValue(seekBar1.getProgress(), this);
        StoredPreferencesValue.SetScreenDimValue(seekBar2.getProgress(), this);
    }


    /**
     * Without the permission nothing is stored, and the settings page opens instead. With it,
     * Trigger restarts the service, and only then is the colour stored and the preset highlighted.
     */
    public void setColorTemperature(int presetId, int colorvalue) {
//  =+=+=+=+=+=+=+= Open permission request here +=+=+=+=+=+=+=+=
        if (checkPermission()) {
            Trigger();
            StoredPreferencesValue.SetColorValue(colorvalue, this);
            setClickedBackground(presetId);
        } else {
            askPermission();
        }
    }

    /**
     * Simulates a tap on preset 1 to 5 so its click listener runs setColorTemperature; any other
     * value does nothing.
     */
    private void clickedRL(int presetId) {
        if (presetId == 1) {
            RL_color1.performClick();
        } else if (presetId == 2) {
            RL_color2.performClick();
        } else if (presetId == 3) {
            RL_color3.performClick();
        } else if (presetId == 4) {
            RL_color4.performClick();
        } else if (presetId == 5) {
            RL_color5.performClick();
        }
    }

    /**
     * Resource 0 removes each background, so afterwards at most one preset carries the drawable.
     * Ids outside 1 to 5, such as 6 from the picker, leave all five cleared.
     */
    private void setClickedBackground(int presetId) {

        RL_color1.setBackgroundResource(0);
        RL_color2.setBackgroundResource(0);
        RL_color3.setBackgroundResource(0);
        RL_color4.setBackgroundResource(0);
        RL_color5.setBackgroundResource(0);

        if (presetId == 1) {
            RL_color1.setBackground(ContextCompat.getDrawable(this, R.drawable.unselected_timer_bg_l));
        } else if (presetId == 2) {
            RL_color2.setBackground(ContextCompat.getDrawable(this, R.drawable.unselected_timer_bg_l));
        } else if (presetId == 3) {
            RL_color3.setBackground(ContextCompat.getDrawable(this, R.drawable.unselected_timer_bg_l));
        } else if (presetId == 4) {
            RL_color4.setBackground(ContextCompat.getDrawable(this, R.drawable.unselected_timer_bg_l));
        } else if (presetId == 5) {
            RL_color5.setBackground(ContextCompat.getDrawable(this, R.drawable.unselected_timer_bg_l));
        }

    }

    /**
     * Used when seekBar1 is 0, so only the seekBar2 amount is sent. Progress is offset by 8 before
     * scaling: progress 50 gives (50 - 8) * 0.01 = 0.42. Like StartServices, it stores the enable
     * flag as true.
     */
    public void OnlyBrightness() {
        Intent in = new Intent(this, EyeProtectorLightService.class);
        float val = (float) ((seekBar2.getProgress() - 8) * 0.1 / 10.0);
        in.putExtra("Value2", val);
        in.putExtra("Value", 0f);
        startService(in);
        StoredPreferencesValue.SetScreenDimEnable(true, EyeComfortActivity.this);
        swBlueLightFilter.setImageResource(R.drawable.switch_on);
    }


    /**
     * seekBar2 progress divided by j becomes Value2 and seekBar1 progress divided by i becomes
     * Value, each scaled by 0.01. The division is integer, so with j = 2 a progress of 51 gives 25
     * and then 0.25. The flag is stored true and the switch shown on even when both amounts are 0.
     */
    public void StartServices(int i, int j) {
        Intent in = new Intent(this, EyeProtectorLightService.class);
        float val = (float) ((seekBar2.getProgress() / j) * 0.1 / 10.0);
        float val2 = (float) ((seekBar1.getProgress() / i) * 0.1 / 10.0);
        in.putExtra("Value2", val);
        in.putExtra("Value", val2);
        startService(in);
        StoredPreferencesValue.SetScreenDimEnable(true, EyeComfortActivity.this);
        swBlueLightFilter.setImageResource(R.drawable.switch_on);
    }

    // Re-applies the stored color selection by clicking the matching color view
    private void reapplyStoredColor() {
        int current = StoredPreferencesValue.GetColorValue(this);
        clickedRL(current);
    }


    /**
     * SaveClosedServices runs first. Its bar resets can fire the listeners, which start the
     * service, so the stop calls must follow them. Any exception from stopping is caught and
     * printed.
     */
    public void CloseAllServices() {
        SaveClosedServices();
        try {
            Intent in = new Intent(this, EyeProtectorLightService.class);
            in.putExtra("Value2", 0.0f);
            in.putExtra("Value", 0.0f);
            stopService(in);
            stopService(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag and the off image are written after the bar resets, because those resets fire
     * listeners that store true and show the switch on. This order leaves the stored state off.
     */
    public void SaveClosedServices() {
        seekBar1.setProgress(0);
        seekBar2.setProgress(0);
        swBlueLightFilter.setImageResource(R.drawable.switch_off);
        StoredPreferencesValue.SetScreenDimEnable(false, EyeComfortActivity.this);
    }

    /**
     * Persists both bar values and stops the service only when both are 0, for example after the
     * last nonzero bar is dragged down to 0.
     */
    public void CloseCheck() {
        StoredPreferencesValue.SetIntensityValue(seekBar1.getProgress(), this);
        StoredPreferencesValue.SetScreenDimValue(seekBar2.getProgress(), this);
        if (seekBar1.getProgress() == 0 && seekBar2.getProgress() == 0) {
            CloseAllServices();
        }
    }


    /**
     * Before Android M this returns false unconditionally, so the filter controls stay disabled
     * there.
     */
    public Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                //Have Permission
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the overlay-permission page for this package through activityResultOverlayLauncher. It
     * does nothing before M or when the permission is already held, and it only logs if no
     * activity handles the intent.
     */
    public void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                //Dont Have Permission and ask it
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                try {
                    activityResultOverlayLauncher.launch(myIntent);
                } catch (ActivityNotFoundException exception) {
                    Log.e("TAG", exception.getMessage());
                }
            }
        }
    }


    private void hideSystemUI() {
        // Make the layout ignore the system windows so it we can display insets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Hide the system bars (status and navigation bars)
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            );
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }


    ////Native ad
    @Override
    public void onResume() {
        super.onResume();
        // The ad choice is made again on every resume.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Ads load only when none were purchased, the device is online and, in AdsProcess, the
        // user is a Google Play user; every other case hides ad_layout.
        if (!App.Companion.getInstance().IsAdPurchased()) {
            if (EUGeneralClass.isOnline(this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            //Ads Hide
            HideViews();
        }
    }

    private void AdsProcess() {
        if (App.Companion.getInstance().IsGooglePlayUser()) {

            //Load Native Ad
            LoadBannerOrNativeAd();

        } else {
            //Ads Hide
            HideViews();
        }
    }


    private void LoadBannerOrNativeAd() {
        // Waits for a layout pass so that heights are measured, then removes itself so it runs
        // once per call. Spare height is rel_main minus the main layout, normalPadding and the
        // header; above ad_native_height the native ad loads and the banner hides, otherwise the
        // banner loads and the native frame hides. Example: 1800 - 1100 - 20 - 150 = 530 px, which
        // exceeds a 300 px native height, so the native ad is used.
        ViewTreeObserver observer = rel_main.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //check extra height
                int heightDiff = rel_main.getHeight() - rel_main_layout.getHeight() - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header.getHeight();
                if (heightDiff > getResources().getDimensionPixelSize(R.dimen.ad_native_height)) {
                    //show native
                    //Show Large Native Ad
                    LoadNativeAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    //show banner
                    //Show Normal Or Compat Banner Ad
                    LoadBannerAd();
                    frame_native_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    private void LoadNativeAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_layout);
        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
        // Inflated with no parent and passed to ShowNativeAd together with the frame and the
        // container.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);

        AdNetworkClass.ShowNativeAd(this, frameLayout, adContainer, adView);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //pause already load and showing native ad
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Destroy native ad if attach
        AdNetworkClass.DestroyNativeAd();
    }

    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
    }

    private void LoadInterstitialAd() {
        // A successful interstitial leads to BackScreen; a failed one does nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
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
        // When the manager exists, leaving through BackScreen happens only after a successful
        // interstitial. super.onBackPressed runs in every case, and the exit transition is turned
        // off.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(EyeComfortActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared EUGeneralHelper flag, then finishes without a transition animation.
        EUGeneralHelper.is_show_open_ad=true;
        finish();
        overridePendingTransition(0, 0);
    }

}
