/*
 * Settings screen for an on-screen refresh-rate readout. It loads persisted options from
 * StoredPreferencesValue and shows them through check icons, two seek bars and a switch image,
 * then writes each change straight back to preferences on a tap or when a seek-bar drag ends. The
 * switch starts or stops RefreshRateService, but only once draw-over-other-apps permission is
 * granted; otherwise it opens the system permission screen and records the display as disabled.
 * The unchecked icon comes from the theme attribute EmptyCheckbox, resolved once in onCreation
 * into typedValue, which every handler then reuses. Leaving goes through onBackPressed, which
 * tries an interstitial ad before finishing, and the banner ad is refreshed on each resume.
 */
package com.jalmevan.screentools.displaytools.rp.Refreshrate;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.jalmevan.screentools.displaytools.rp.AdNetworkClass;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;
import com.jalmevan.screentools.displaytools.rp.appads.MyInterstitialAdsManager;

public class RefreshRateSettingActivity extends BaseActivity {
    int size = 12; //text size
    int interval = 1000; //text refreshrate interval
    boolean overlay_flag = true;
    boolean status_flag = true;
    /**
     * Placeholder until onCreation overwrites it with the stored position; compared against the
     * exact labels "Top" and "Bottom".
     */
    String position = "Top";
    String alignment = "Right";
    /**
     * Filled once in onCreation with the EmptyCheckbox attribute; the click handlers read its
     * resourceId later, so it must not be resolved into again.
     */
    TypedValue typedValue;
    Resources.Theme theme;

    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Tags the overlay-permission settings request so onActivityResult can recognise its result.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 102;
    /**
     * Mirrors the stored enable flag, but the switch handler re-reads preferences before toggling,
     * so storage is what decides.
     */
    private boolean ScreenRefreshRateDisplay = false;

    ImageView ic_overlay, ic_statusbar, ic_top, ic_bottom, ic_center, ic_left, ic_right;     //check image resources
    RelativeLayout rel_overlay, rel_statusbar, rel_top, rel_bottom, rel_center, rel_left, rel_right, rel_back; //Checklist Selection Resources
    AppCompatSeekBar seek_fontsize, seek_interval; //size and interval controling
    private ImageView swRefreshrate;    //ON/OFF resources

    Animation pushanim;


    @Override
    protected void onCreation(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below. The interstitial manager is
        // built here so that onBackPressed normally finds it non-null.
        setContentView(R.layout.activity_refresh_rate_setting);
        LoadInterstitialAd();
        //-------------------------Resources Initialize------------------------//
        seek_fontsize = findViewById(R.id.seek_fontsize);
        seek_interval = findViewById(R.id.seek_interval);
        ic_overlay = findViewById(R.id.ic_overlay);
        ic_statusbar = findViewById(R.id.ic_statusbar);
        ic_top = findViewById(R.id.ic_top);
        ic_bottom = findViewById(R.id.ic_bottom);
        ic_center = findViewById(R.id.ic_center);
        ic_left = findViewById(R.id.ic_left);
        ic_right = findViewById(R.id.ic_right);

        rel_overlay = findViewById(R.id.rel_overlay);
        rel_statusbar = findViewById(R.id.rel_statusbar);
        rel_top = findViewById(R.id.rel_top);
        rel_bottom = findViewById(R.id.rel_bottom);
        rel_center = findViewById(R.id.rel_center);
        rel_left = findViewById(R.id.rel_left);
        rel_right = findViewById(R.id.rel_right);
        rel_back = findViewById(R.id.rel_back);
        swRefreshrate = findViewById(R.id.swRefreshrate);

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

        //--------------------- theme attribute resolve ------------------------//
        typedValue = new TypedValue();
        theme = getTheme();

        //---------------------Get Stored Data Values ------------------------//
        ScreenRefreshRateDisplay = StoredPreferencesValue.GetRefreshEnable(this);
        // Each field is replaced by its persisted value, so the initial field values above are
        // only placeholders until this point.
        overlay_flag = StoredPreferencesValue.GetDisplayOverlay(this);
        status_flag = StoredPreferencesValue.GetDisplayStatus(this);
        position = StoredPreferencesValue.GetPosition(this);
        alignment = StoredPreferencesValue.GetPositionAlign(this);
        size = StoredPreferencesValue.GetFontSize(this);
        interval = StoredPreferencesValue.GetRefreshInterval(this);

        //----------- Check Resources Selection Definition-------------//
        theme.resolveAttribute(R.attr.EmptyCheckbox, typedValue, true);

        // Copied into a final local so the anonymous listeners can capture it. It is the same id
        // that later handlers read from typedValue.resourceId.
        @DrawableRes
        final int empty_check = typedValue.resourceId;

        // An icon is checked only when the stored string equals its label exactly, so an
        // unrecognised stored position or alignment leaves that whole group unchecked.
        swRefreshrate.setImageResource(ScreenRefreshRateDisplay ? R.drawable.switch_on : R.drawable.switch_off);
        ic_overlay.setBackgroundResource((overlay_flag) ? R.drawable.selected_check : empty_check);
        ic_statusbar.setBackgroundResource((status_flag) ? R.drawable.selected_check : empty_check);
        ic_top.setBackgroundResource((position.equals("Top")) ? R.drawable.selected_check : empty_check);
        ic_bottom.setBackgroundResource((position.equals("Bottom")) ? R.drawable.selected_check : empty_check);

        ic_left.setBackgroundResource((alignment.equals("Left")) ? R.drawable.selected_check : empty_check);
        ic_right.setBackgroundResource((alignment.equals("Right")) ? R.drawable.selected_check : empty_check);
        ic_center.setBackgroundResource((alignment.equals("Center")) ? R.drawable.selected_check : empty_check);


        //------------------------ Enable Refresh Rate On/Off Button --------------------------//
        swRefreshrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is checked on every tap, so revoking it in system settings sends the
                // next tap down the askPermission branch.
                if (checkPermission()) {
                    // The toggle follows the stored flag, not the field. For example, stored true
                    // becomes false, the switch shows switch_off and the service is stopped.
                    ScreenRefreshRateDisplay  = StoredPreferencesValue.GetRefreshEnable(RefreshRateSettingActivity.this);
                    if (ScreenRefreshRateDisplay) {
                        StoredPreferencesValue.SetRefreshEnable(false, RefreshRateSettingActivity.this);
                        swRefreshrate.setImageResource(R.drawable.switch_off);
                        ScreenRefreshRateDisplay = false;
                        ServiceStopped();
                    } else {
                        StoredPreferencesValue.SetRefreshEnable(true, RefreshRateSettingActivity.this);
                        swRefreshrate.setImageResource(R.drawable.switch_on);
                        ScreenRefreshRateDisplay = true;
                        ServiceStarted();
                    }
                } else {
                    // Without permission the switch and stored flag are forced off whatever they
                    // were before. Returning from the settings screen does not retry the toggle,
                    // so another tap is needed to start the service.
                    askPermission();
                    swRefreshrate.setImageResource(R.drawable.switch_off);
                    StoredPreferencesValue.SetRefreshEnable(false, RefreshRateSettingActivity.this);
                }
            }
        });

        //---------------------- Choose text size ---------------------//

        seek_fontsize.setProgress(size-20);
        // Stored values map back to steps: an interval of 1000 ms gives 1000/500 = 2, and integer
        // division drops remainders (1200 also gives 2). A font size of 30 gives step 10, while a
        // size below 20 gives a negative progress, which SeekBar clamps to 0. No listener is
        // attached yet, so size and interval keep their stored values here.
        seek_interval.setProgress(interval/500);

        // setMax runs after setProgress and clamps any larger progress. For example, a stored
        // interval of 6000 gives step 12, which is shown as 10.
        seek_interval.setMax(10);           //setting interval range 0 ~ 5s
        seek_fontsize.setMax(50);           //setting font size range 20~70

        seek_fontsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step 0 gives size 20 and step 50 gives 70. The field changes on every move but
                // is only persisted when the drag stops.
                size = progress + 20;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Persisting only when the touch ends saves one preference write per step. A
                // progress change with no touch stop updates the field but not storage.
                StoredPreferencesValue.SetFontSize(size, RefreshRateSettingActivity.this);
            }
        });

        //---------------------- Choose refresh interval ---------------------//
        seek_interval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step 3 gives 1500 ms, step 10 gives 5000 ms, and step 0 gives 0 ms.
                interval = progress * 500;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StoredPreferencesValue.SetRefreshInterval(interval, RefreshRateSettingActivity.this);
            }
        });

        //----------------------- Choose refresh rate text on screen or notification area -----------------//

        rel_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read from preferences so the tap inverts the stored state. The overlay and
                // status-bar options are independent, so both may be on or both off.
                overlay_flag = StoredPreferencesValue.GetDisplayOverlay(RefreshRateSettingActivity.this);
                if (overlay_flag) {
                    @DrawableRes
                    int emptyResId = typedValue.resourceId;

                    // typedValue still holds the EmptyCheckbox drawable resolved in onCreation,
                    // because nothing resolves into it again.
                    ic_overlay.setBackgroundResource(emptyResId);
                    StoredPreferencesValue.SetDisplayOverlay(false, RefreshRateSettingActivity.this);
                } else {
                    ic_overlay.setBackgroundResource(R.drawable.selected_check);
                    StoredPreferencesValue.SetDisplayOverlay(true, RefreshRateSettingActivity.this);
                }
            }
        });

        rel_statusbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status_flag = StoredPreferencesValue.GetDisplayStatus(RefreshRateSettingActivity.this);
                if (status_flag) {
                    @DrawableRes
                    int emptyResId = typedValue.resourceId;

                    ic_statusbar.setBackgroundResource(emptyResId);
                    StoredPreferencesValue.SetDisplayStatus(false, RefreshRateSettingActivity.this);
                } else {
                    ic_statusbar.setBackgroundResource(R.drawable.selected_check);
                    StoredPreferencesValue.SetDisplayStatus(true, RefreshRateSettingActivity.this);
                }
            }
        });

        //------------------------ Choose text position ------------------------//
        rel_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                @DrawableRes
                int emptyResId = typedValue.resourceId;

                // Position has only two choices, so checking one clears the other. The saved label
                // must match the strings compared in onCreation.
                ic_bottom.setBackgroundResource(emptyResId);
                ic_top.setBackgroundResource(R.drawable.selected_check);
                StoredPreferencesValue.SetPosition("Top", RefreshRateSettingActivity.this);
            }
        });

        rel_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                @DrawableRes
                int emptyResId = typedValue.resourceId;

                ic_top.setBackgroundResource(emptyResId);
                ic_bottom.setBackgroundResource(R.drawable.selected_check);
                StoredPreferencesValue.SetPosition("Bottom", RefreshRateSettingActivity.this);
            }
        });

        //------------------------------ Choose Text position alignment ------------------------//
        rel_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                @DrawableRes
                int emptyResId = typedValue.resourceId;

                // Alignment has three choices, and each handler checks its own icon and clears the
                // other two, so exactly one ends up checked.
                ic_left.setBackgroundResource(R.drawable.selected_check);
                ic_right.setBackgroundResource(emptyResId);
                ic_center.setBackgroundResource(emptyResId);
                StoredPreferencesValue.SetPositionAlign("Left", RefreshRateSettingActivity.this);
            }
        });

        rel_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                @DrawableRes
                int emptyResId = typedValue.resourceId;

                ic_right.setBackgroundResource(R.drawable.selected_check);
                ic_left.setBackgroundResource(emptyResId);
                ic_center.setBackgroundResource(emptyResId);
                StoredPreferencesValue.SetPositionAlign("Right", RefreshRateSettingActivity.this);
            }
        });

        rel_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the captured empty_check instead of typedValue.resourceId; both hold the
                // same drawable id.
                ic_center.setBackgroundResource(R.drawable.selected_check);
                ic_left.setBackgroundResource(empty_check);
                ic_right.setBackgroundResource(empty_check);
                StoredPreferencesValue.SetPositionAlign("Center", RefreshRateSettingActivity.this);
            }
        });

        //---------------------Back Button Clicked -----------------------------//
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The push animation starts on the tapped view, then the same back path as the
                // system back key runs.
                view.startAnimation(pushanim);
                onBackPressed();
            }
        });

    }




    /**
     * -------------------------- Service managing -------------------------
     */
    private void ServiceStarted() {
        // Starting an already running service delivers another start command to the same instance
        // rather than creating a second one.
        Intent startIntent = new Intent(RefreshRateSettingActivity.this, RefreshRateService.class);
        startService(startIntent);
    }

    private void ServiceStopped() {
        Intent stopIntent = new Intent(RefreshRateSettingActivity.this, RefreshRateService.class);
        // An equivalent explicit intent is enough to stop the service, and stopping one that isn't
        // running has no effect.
        stopService(stopIntent);
    }

    /**
     * -------------------------- Overlay Permission -------------------------
     */
    //display Permission checking
    public Boolean checkPermission() {
        // Returns true only on API 23 or higher with overlay permission granted; every older
        // version returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the application has draw over other apps permission or not?
            if (!Settings.canDrawOverlays(this)) {
                // If the draw over permission is not available open the settings screen
                // to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The settings screen opens for this package through its "package:" URI, and the
                // result comes back tagged with the request code.
                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
                // No state changes here; the permission is evaluated again by checkPermission on
                // the next switch tap.
                Settings.canDrawOverlays(this);
            }
        }
    }

    //Ads
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner follows the current is_ad_show value, including
        // after returning from the permission screen.
        AdMobConsent();
    }

    private void AdMobConsent() {

        LoadBannerAd();


    }

    private void LoadBannerAd() {
        RelativeLayout layout = findViewById(R.id.ad_layout);
        // With ads off the container is set GONE so it takes no layout space; otherwise the banner
        // is loaded into it.
        if (EUGeneralHelper.is_ad_show) {
            layout.setVisibility(View.VISIBLE);
            AdNetworkClass.ShowBannerAd(this, layout);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void LoadInterstitialAd() {

        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                // A successful interstitial ends the screen through BackScreen; a failed one does
                // nothing here.
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    @Override
    public void onBackPressed() {


        // The manager is created in onCreation, so the null branch only finishes directly if that
        // never happened. super.onBackPressed then runs on both paths, and
        // overridePendingTransition(0, 0) suppresses the exit animation.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }

        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // The flag is set before finish() for code that reads EUGeneralHelper. The zero transition
        // removes the exit animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
