/*
 * Builds the app's settings and info screen, which shows the version name, a theme switch, a
 * remove-ads purchase row, a consent reset row, share, rate and privacy links, and a banner or
 * native ad. Setup runs in SetView, which starts Google Play Billing and wires the row clicks.
 * onResume then decides on each visit whether to load ads or hide the ad-related rows. The theme
 * switch either changes the theme at once or first asks the user to watch a rewarded ad, with a
 * rewarded interstitial as the fallback. The REMOVE_ADS flag in FastSave and the is_reward_earned
 * field are the state shared between the billing callbacks, the ad callbacks and the click
 * handlers.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

/**
 * Implements PurchasesUpdatedListener because the billing client is built with setListener(this),
 * so purchase-flow results arrive in onPurchasesUpdated. Implements OnUserEarnedRewardListener
 * because both reward ads are shown with show(this, this), so rewards arrive in
 * onUserEarnedReward.
 */
public class InfoActivity extends BaseActivity implements PurchasesUpdatedListener, OnUserEarnedRewardListener {
    /**
     * Static reference to the most recently created instance, assigned in SetView, so other
     * classes can reach this screen.
     */
    public static Activity info_activity;
    RelativeLayout info_rel_header, rel_banner;
    RelativeLayout setting_main_layout, rel_main;
    RelativeLayout rel_ad_free, rel_rate_us, rel_share_app, rel_user_consent, rel_privacy;
    FrameLayout frame_native_layout;
    RelativeLayout ad_layout;
    TextView txt_version_name;
    ImageView switch_theme;
    View view_below_ad_free, view_below_user_consent;
    ConsentInformation mConsentInformation;
    /**
     * Copied from the FastSave key "EEA_USER" in CheckUMPUser, with a default of false when the
     * key was never saved.
     */
    boolean is_eea_user = false;
   /**
    * Created in InAppBillingSetup during SetView; InAppPurchase, queryPurchases and handlePurchase
    * all depend on that call having run first.
    */
   private BillingClient mBillingClient;
    /**
     * Stays null until a rewarded ad loads; ShowRewardedAd treats null as "no ad available" and
     * changes the theme without an ad.
     */
    private RewardedAd reward_ad;
    /**
     * The same request field is reassigned by both LoadRewardedAd and LoadRewardedInterstitialAd,
     * so it only holds the most recent request.
     */
    private AdRequest reward_ad_request;
    /**
     * Fallback ad that is shown only when the rewarded ad fails to display; it stays null until
     * its load succeeds.
     */
    private RewardedInterstitialAd reward_interstitial_ad;
    /**
     * Set by onUserEarnedReward and read and cleared in the dismissal callbacks, so the theme only
     * changes when the ad was watched long enough to earn its reward.
     */
    boolean is_reward_earned=false;
    @Override
    protected void onCreation(@Nullable Bundle bundle) {
        // All screen setup is delegated to SetView, which catches its own exceptions.
        SetView();
    }

    private void SetView() {
        try {
            setContentView(R.layout.activity_info);
            info_activity = this;

            // Set to true on entry and set to false before several row actions below; its readers
            // are outside this class.
            EUGeneralHelper.is_show_open_ad = true;
            // Billing starts before the views are looked up. The callbacks that follow from this
            // call use ad_layout and the row fields assigned below.
            InAppBillingSetup();
            switch_theme = findViewById(R.id.switch_theme);
            rel_main = findViewById(R.id.rel_main);
            info_rel_header = findViewById(R.id.info_rel_header);
            setting_main_layout = findViewById(R.id.setting_main_layout);
            ad_layout = findViewById(R.id.ad_layout);
            rel_banner = findViewById(R.id.rel_banner);
            frame_native_layout = findViewById(R.id.native_ad_layout);
            rel_ad_free = findViewById(R.id.setting_rel_ad_free);
            rel_user_consent = findViewById(R.id.setting_rel_user_consent);
            rel_share_app = findViewById(R.id.setting_rel_share_app);
            rel_rate_us = findViewById(R.id.setting_rel_rate_us);
            rel_privacy = findViewById(R.id.setting_rel_privacy);
            view_below_ad_free = findViewById(R.id.setting_view_2);
            view_below_user_consent = findViewById(R.id.setting_view_3);
            txt_version_name = findViewById(R.id.setting_txt_version);
            // getPackageInfo can throw a checked exception. If it does, the outer catch skips all
            // the click listener setup that follows.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A null versionName hides the text view instead of showing an empty label.
            if (pinfo.versionName != null) {
                String version_name = pinfo.versionName;
                txt_version_name.setVisibility(View.VISIBLE);
                txt_version_name.setText(version_name);
            } else {
                txt_version_name.setVisibility(View.GONE);
            }
            // Must run after rel_user_consent and view_below_user_consent are found, because it
            // toggles their visibility.
            CheckUMPUser();
            // The icon follows the stored night flag: switch_off is shown when the flag is true
            // and switch_on when it is false.
            if (StoredPreferencesValue.GetNightThemeEnable(this)) {
                switch_theme.setImageResource(R.drawable.switch_off);
            } else {
                switch_theme.setImageResource(R.drawable.switch_on);
            }
            switch_theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad gate applies only when GOOGLE_PLAY_STORE_USER_ONLY is true and
                    // REMOVE_ADS is false. In that one case the watch-ad dialog is shown; in every
                    // other combination the theme changes directly.
                    boolean is_only_google_play_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                    if (is_only_google_play_user) {
                        boolean is_ad_purchased = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
                        if (!is_ad_purchased) {
                            ShowAdDialog();
                        } else {
                            ThemeChange();
                        }
                    } else {
                        ThemeChange();
                    }
                }
            });
            rel_ad_free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before opening the purchase dialog, as it is for the consent, share
                    // and rate actions; the privacy row leaves it unchanged.
                    EUGeneralHelper.is_show_open_ad = false;
                    ConformPurchaseDialog();
                }
            });
            rel_user_consent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EUGeneralHelper.is_show_open_ad = false;
                    ConformResetDialog();
                }
            });
            rel_share_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EUGeneralHelper.is_show_open_ad = false;
                    EUGeneralClass.ShareApp(InfoActivity.this);
                }
            });
            rel_rate_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EUGeneralHelper.is_show_open_ad = false;
                    EUGeneralClass.RateApp(InfoActivity.this);
                }
            });
            rel_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyScreen();
                }
            });
        } catch (Exception e) {
            // Any failure during setup is only printed, so the screen may stay partly wired, with
            // some rows having no click listener.
            e.printStackTrace();
        }
    }

    /**
     * Flips the stored night flag, updates the switch icon, applies the theme and restarts the
     * activity. In both branches it then calls StartActivity.ChangeTheme, after restartActivity
     * has already been called.
     */
    private void ThemeChange() {
        if (StoredPreferencesValue.GetNightThemeEnable(this)) {
            StoredPreferencesValue.SetNightThemeEnable(false, this);
            switch_theme.setImageResource(R.drawable.switch_on);
            setTheme(R.style.AppTheme_Dark);
            restartActivity();
        } else {
            StoredPreferencesValue.SetNightThemeEnable(true, this);
            switch_theme.setImageResource(R.drawable.switch_off);
            setTheme(R.style.AppTheme_Light);
            restartActivity();
        }
        // Runs after the branch for both directions, so StartActivity is notified of every toggle.
        StartActivity.ChangeTheme();
    }


    private void PrivacyPolicyScreen() {
        Intent privacy_policy = new Intent(InfoActivity.this, PrivacyPolicyActivity.class);
        startActivity(privacy_policy);
    }

    /**
     * Reuses the dialog_rate layout for a watch-ad prompt. The header and message come from
     * AppHelper and are trimmed before display.
     */
    public void ShowAdDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_description = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        String header_text = AppHelper.reward_ad_dialog_header.trim();
        String desc_text = AppHelper.reward_ad_dialog_message.trim();
        txt_header.setText(header_text);
        txt_description.setText(desc_text);
        btn_yes.setText("Watch AD");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rewarded ad is requested before the dialog is dismissed. When no ad is
                // loaded, ShowRewardedAd changes the theme right away.
                ShowRewardedAd();
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Fetches the UMP consent object for later use by the reset dialog, and shows the consent row
     * and its divider only when the saved EEA_USER flag is true.
     */
    private void CheckUMPUser() {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
        // With the default of false, for example on a fresh install before the flag is saved, the
        // consent row stays hidden.
        if (!is_eea_user) {
            rel_user_consent.setVisibility(View.GONE);
            view_below_user_consent.setVisibility(View.GONE);

        } else {
            rel_user_consent.setVisibility(View.VISIBLE);
            view_below_user_consent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirms and then resets the UMP consent state, using the same dialog_rate layout as the
     * other confirmation dialogs.
     */
    public void ConformResetDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_description = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        String header_text = "Reset GDPR Consent";
        String desc_text = "This will reset the state of the GDPR Consent so that you can simulate a user's first install experience.\nAre you sure you want to reset?";
        txt_header.setText(header_text);
        txt_description.setText(desc_text);
        btn_yes.setText("Reset");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mConsentInformation is null only if CheckUMPUser never ran. In that case nothing
                // is reset, no toast is shown, and the dialog still closes.
                if (mConsentInformation != null) {
                    mConsentInformation.reset();
                    Toast.makeText(InfoActivity.this, "GDPR Consent reset successfully!", Toast.LENGTH_SHORT).show();

                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Builds the billing client with pending purchases enabled for one-time products and routes
     * purchase results to onPurchasesUpdated through setListener(this).
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            // Both connection callbacks are empty, so connection success, failure and disconnects
            // produce no visible effect and no retry.
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Issued right after startConnection is called, rather than from onBillingSetupFinished.
        queryPurchases();
    }

    /**
     * Asks the user to confirm the remove-ads purchase before the billing flow starts.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_description = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        String header_text = "Confirm In-App Purchase";
        String desc_text = "With purchasing this item all ads from application will be removed.";
        txt_header.setText(header_text);
        txt_description.setText(desc_text);
        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions thrown while starting the purchase are printed. The dialog closes in
                // either case.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }


    /**
     * Queries Play for the details of the single INAPP product REMOVE_ADS_PRODUCT_ID and launches
     * the purchase flow for it. The outcome is delivered asynchronously to onPurchasesUpdated.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // If the product is not found, for example when it does not exist or the client is not
        // connected, the list is empty. The loop then does nothing and the user gets no feedback.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                // launch the purchase flow for the remove-ads product
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    // Only details whose id matches REMOVE_ADS_PRODUCT_ID launch a flow; any other
                    // returned products are skipped.
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {

                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // Launches the Play purchase sheet over this activity; the result comes
                        // back through the listener set in InAppBillingSetup.
                        mBillingClient.launchBillingFlow(InfoActivity.this, billingFlowParams);
                    }
                }
            }
        });
    }

    /**
     * Restores ownership of the remove-ads item from Play's record of existing INAPP purchases, so
     * that a reinstall or a second device also hides the ad rows.
     */
    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A null list ends the callback early; an empty list falls through the isEmpty
                // check and changes nothing.
                if (purchases == null) {
                    return;
                }
                if (!purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        // A purchase counts when its product list contains REMOVE_ADS_PRODUCT_ID.
                        // The flag is only ever set to true here and is never cleared.
                        if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                            // The user has purchased the product
                            HideViews();
                        }
                    }
                }
            }
        });

    }

    /**
     * Implement {@link PurchasesUpdatedListener}.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Success with a non-null list passes each purchase to handlePurchase. A user cancel is
        // ignored, ITEM_ALREADY_OWNED grants the flag directly, and any other response code is
        // dropped.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item means Play has a past purchase on record, so the flag is set
            // and the ad rows are hidden without any acknowledgement.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();

        }
    }

    /**
     * Grants the remove-ads flag only for purchases in the PURCHASED state; pending purchases pass
     * through without effect.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Sets the flag and hides the ad rows only when Play confirms the acknowledgement with
            // OK. Any other response leaves the flag unchanged.
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    // Logs the acknowledgement response code and debug message at error level
                    // whatever the outcome.
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();

                    }
                }
            };

            // Unacknowledged purchases are acknowledged first and granted in the callback.
            // Purchases that are already acknowledged are granted at once if they contain the
            // remove-ads product.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the ad decision is made again after the user returns from the
        // purchase sheet, the privacy screen or another app.
        AdMobConsent();

    }

    /**
     * Covers three cases: purchased, which hides the rows; not purchased and offline, which also
     * hides the rows; and not purchased and online, which moves on to AdsProcess.
     */
    private void AdMobConsent() {
        if (!App.Companion.getInstance().IsAdPurchased()) {
            boolean is_online = EUGeneralClass.isOnline(this);
            if (is_online) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }


    private void AdsProcess() {
        // Ads load only when the user is a Google Play user and EUGeneralHelper.is_ad_show is
        // true; otherwise the ad rows are hidden.
        if (App.Companion.getInstance().IsGooglePlayUser()) {
            if (EUGeneralHelper.is_ad_show) {
                LoadBannerOrNativeAd();
                // Both reward ads are preloaded here so that the theme switch can show one without
                // waiting.
                LoadRewardedAd();
                LoadRewardedInterstitialAd();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Chooses between a native and a banner ad based on the space left under the settings list.
     * This needs measured heights, so the choice waits for a layout pass.
     */
    private void LoadBannerOrNativeAd() {
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so each registration makes the choice once.
                // A new listener is added on every resume.
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int totalHeight = rel_main.getHeight();
                int settingHeight = setting_main_layout.getHeight();
                int paddingHeight = getResources().getDimensionPixelSize(R.dimen.normalPadding);
                int headerHeight = info_rel_header.getHeight();
                // For example, with a total height of 1920, settings 1200, padding 32 and header
                // 160, remain_height is 528. If ad_native_height is 500, the native ad is chosen;
                // if it is 600, the banner is chosen.
                int remain_height = totalHeight - settingHeight - paddingHeight - headerHeight;
                int native_ad_height = getResources().getDimensionPixelSize(R.dimen.ad_native_height);
                // A strict greater-than is used, so a space exactly equal to the native height
                // falls back to the banner.
                if (remain_height > native_ad_height) {
                    LoadNativeAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    LoadBannerAd();
                    frame_native_layout.setVisibility(View.GONE);
                }
            }
        });


    }

    private void LoadBannerAd() {
        RelativeLayout adContainerView = findViewById(R.id.ad_layout);
        // is_ad_show is checked again here, so a flag that changed after AdsProcess still hides
        // the container.
        if (EUGeneralHelper.is_ad_show) {
            adContainerView.setVisibility(View.VISIBLE);
            AdNetworkClass.ShowBannerAd(this, adContainerView);
        } else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    private void LoadNativeAd() {
        RelativeLayout relative_ad_container = findViewById(R.id.ad_layout);
        FrameLayout frame_ad_container = findViewById(R.id.native_ad_layout);
        // The native ad view is inflated without a parent, and AdNetworkClass places it in the
        // containers passed along with it.
        NativeAdView adView = (NativeAdView) getLayoutInflater()
                .inflate(R.layout.layout_native_ad, null);
        AdNetworkClass.ShowNativeAd(this, frame_ad_container, relative_ad_container, adView);
    }

    public void LoadRewardedAd() {
        reward_ad_request = new AdRequest.Builder().build();
        // On success the loaded ad replaces reward_ad. On failure nothing is stored, so reward_ad
        // keeps its previous value, which is null if no load has succeeded yet.
        RewardedAd.load(this, EUGeneralHelper.ad_mob_reward_ad_id, reward_ad_request,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        reward_ad = rewardedAd;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });
    }

    /**
     * When a rewarded ad is loaded it is shown with callbacks attached; when none is loaded the
     * theme changes directly.
     */
    private void ShowRewardedAd() {
        if (reward_ad != null) {
            reward_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // If the rewarded ad cannot be displayed, the rewarded interstitial is tried
                    // next.
                    ShowRewardedInterstitialAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Closing the ad without earning the reward leaves the theme unchanged, and
                    // the user can tap the switch again.
                    if (is_reward_earned) {
                        try {
                            ThemeChange();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reset after use so that a later ad cannot reuse an old reward.
                        is_reward_earned = false;
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
            // The second argument is this activity as the reward listener, which sets
            // is_reward_earned.
            reward_ad.show(this, this);
        } else {
            ThemeChange();
        }
    }
    /**
     * Loads the fallback ad into reward_interstitial_ad and overwrites the shared
     * reward_ad_request field.
     */
    public void LoadRewardedInterstitialAd() {
        reward_ad_request = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this, EUGeneralHelper.ad_mob_reward_interstitial_ad_id, reward_ad_request,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                        reward_interstitial_ad = rewardedInterstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });

    }

    /**
     * This is the last ad step: a failure to show or a missing ad leads straight to ThemeChange,
     * so the user is not left without a theme change.
     */
    private void ShowRewardedInterstitialAd() {
        if (reward_interstitial_ad != null) {
            reward_interstitial_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    ThemeChange();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Same rule as the rewarded ad: the theme changes only after a reward was
                    // earned, and the flag is cleared afterwards.
                    if (is_reward_earned) {
                        try {
                            ThemeChange();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        is_reward_earned = false;
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
            reward_interstitial_ad.show(this, this);
        } else {
            ThemeChange();
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // Only records the reward. The theme change waits for the dismissal callback, so the
        // activity restart happens after the ad has closed.
        is_reward_earned=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause to the native ad helper.
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the native ad helper, releasing the native ad together with this
        // screen.
        AdNetworkClass.DestroyNativeAd();
    }


    /**
     * Hides the ad container, the remove-ads row and the consent row with their dividers. This
     * undoes CheckUMPUser's visibility for EEA users as well.
     */
    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
        rel_ad_free.setVisibility(View.GONE);
        view_below_ad_free.setVisibility(View.GONE);
        rel_user_consent.setVisibility(View.GONE);
        view_below_user_consent.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Calls the default back handling first, then finishes the activity through BackScreen.
        super.onBackPressed();
        BackScreen();
    }


    private void BackScreen() {
        finish();
        // Passing 0 for both animations closes the screen with no exit transition.
        overridePendingTransition(0, 0);
    }
}
