/*
 * Serves as the home screen: each tool tile opens its display tool's activity once a permission
 * check passes, the header is themed from a stored night-theme preference, and a one-time in-app
 * purchase turns ads off. onCreate binds the views, starts billing, applies the theme and wires
 * the click listeners. selectedTool records the last tapped tool so onRequestPermissionsResult can
 * open it after a grant, while the keep-awake tile uses the write-settings grant and comes back
 * through onActivityResult. Purchase results reach onPurchasesUpdated, which acknowledges
 * purchases and stores a REMOVE_ADS flag. onResume then picks a banner or rectangle ad and shows
 * or hides the ad-free icon. The static view fields let ChangeTheme run without an instance, but
 * only after onCreate has assigned them.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.airbnb.lottie.LottieAnimationView;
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
import com.jalmevan.screentools.displaytools.rp.EyeProtection.EyeComfortActivity;
import com.jalmevan.screentools.displaytools.rp.Refreshrate.RefreshRateSettingActivity;
import com.jalmevan.screentools.displaytools.rp.Rotation.view.RotationActivity;
import com.jalmevan.screentools.displaytools.rp.ScreenInfo.DisplayInfoActivity;
import com.jalmevan.screentools.displaytools.rp.ScreenTimerAwake.KeepScreenAwakeActivity;
import com.jalmevan.screentools.displaytools.rp.TouchTest.TouchTestTypesActivity;
import com.jalmevan.screentools.displaytools.rp.Wallpaper.WallpaperListActivity;

import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implementing PurchasesUpdatedListener lets InAppBillingSetup pass this activity to setListener,
 * so every result of a launched billing flow arrives in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Most recently created instance, handed to EUGeneralClass.ExitDialog in onBackPressed along
     * with the activity itself.
     */
    public static Activity start_activity;
    RelativeLayout btn_screenInfo, btn_screenDisplayLight, btn_eyeComfort, btn_touchTest, btn_wallPaper, btn_rotation, btn_refresh_rate;
    RelativeLayout rel_header, rel_rect_banner, rel_main_layout, ad_layout, rel_banner;
    /**
     * Static so that the static ChangeTheme can reach them; each stays null until onCreate has run
     * findViewById.
     */
    public static RelativeLayout rel_start_main;
    public static ImageView img_info, img_ad_free, title_icon;
    //Title
    public static TextView title_text;
    PermissionClass mPermissionClass;
    /**
     * Code of the last tool that went through the PermissionClass check: 1 display info, 2 eye
     * comfort, 3 touch test, 4 wallpaper, 5 rotation, 6 refresh rate. It stays 0 until a tile is
     * tapped, and 0 matches no case in onRequestPermissionsResult.
     */
    int selectedTool = 0;
    boolean nighttheme = false;
    /**
     * Built in InAppBillingSetup and shared by queryPurchases, InAppPurchase and handlePurchase;
     * all three depend on onCreate having called InAppBillingSetup first.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // Both statics must be assigned before ChangeTheme runs further down, because it resolves
        // resources through mContext.
        start_activity = this;
        mContext = this;

        EUGeneralHelper.is_show_open_ad = false;
        MyExitView.init(this);

        mPermissionClass = new PermissionClass(this);

        nighttheme = StoredPreferencesValue.GetNightThemeEnable(StartActivity.this);

        //Title
        img_info = findViewById(R.id.img_info);

        img_ad_free = findViewById(R.id.img_ad_free);

        // Billing is started before the remaining views are bound; InAppBillingSetup and the
        // purchase query touch no views, so this order does not matter to them.
        InAppBillingSetup();
        rel_start_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);

        //Ad
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);

        //Title
        title_icon = findViewById(R.id.title_icon);
        title_text = findViewById(R.id.txt_title);

        // List
        btn_screenInfo = findViewById(R.id.btn_screen_info);
        btn_screenDisplayLight = findViewById(R.id.btn_screen_display_light);
        btn_eyeComfort = findViewById(R.id.btn_eye_comfort);
        btn_touchTest = findViewById(R.id.btn_touch_test);
        btn_wallPaper = findViewById(R.id.btn_wallpaper);
        btn_rotation = findViewById(R.id.btn_rotation);
        btn_refresh_rate = findViewById(R.id.btn_refresh_rate);

        // Must follow every findViewById above, because ChangeTheme writes to rel_start_main,
        // title_icon, title_text, img_info and img_ad_free and would hit null fields if called
        // earlier.
        ChangeTheme();

        //Screen Information
        btn_screenInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tool is recorded before the check so a later permission result still knows
                // where to go. For example, tapping Touch Test stores 3, the request is made, and
                // on a grant case 3 opens TouchTestScreen.
                selectedTool = 1;
                if (PermissionClass.HasPermission()) {
                    DisplayInfoScreen();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        //Display Light - Keep Screen Always On
        btn_screenDisplayLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other tools, this one needs the Modify System Settings grant, not the
                // PermissionClass permissions. It therefore leaves selectedTool unchanged.
                if (checkSystemWritePermission()) {
                    ScreenDisplayLightScreen();
                } else {
                    SystemWritePermissionDialog();
                }
            }
        });

        //Eye Comfort
        btn_eyeComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTool = 2;
                if (PermissionClass.HasPermission()) {
                    EyeComfortScreen();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        //Touch Test
        btn_touchTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTool = 3;
                if (PermissionClass.HasPermission()) {
                    TouchTestScreen();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        //Wallpaper
        btn_wallPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTool = 4;
                if (PermissionClass.HasPermission()) {
                    WallpaperScreen();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        //Rotation
        btn_rotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTool = 5;
                if (PermissionClass.HasPermission()) {
                    ScreenRotationMenuScreen();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        // Refresh rate
        btn_refresh_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTool = 6;
                if (PermissionClass.HasPermission()) {
                    ScreenRefreshRate();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        // The info screen needs no permission, so it opens directly.
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoScreen();
            }
        });

        // A tap only opens a confirmation dialog; the billing flow starts from that dialog's
        // Purchase button.
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });

    }

    /**
     * Reads the night-theme preference on every call instead of using the nighttheme field, so a
     * later call reflects a changed setting. The MULTIPLY filter multiplies the icon's color
     * channels by the tint: white leaves the icon's pixels unchanged, and black turns its opaque
     * pixels black for the light background.
     */
    public static void ChangeTheme() {
        if (StoredPreferencesValue.GetNightThemeEnable(mContext)) {

            //Background
            rel_start_main.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drak_main_bg));
            // Title
            title_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.app_small_icon));
            title_text.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            img_info.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.MULTIPLY);
            img_ad_free.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.MULTIPLY);

        } else {

            //Background
            rel_start_main.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_main_bg));

            //Title
            title_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.app_small_icon_light));
            title_text.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            img_info.setColorFilter(ContextCompat.getColor(mContext, R.color.black), PorterDuff.Mode.MULTIPLY);
            img_ad_free.setColorFilter(ContextCompat.getColor(mContext, R.color.black), PorterDuff.Mode.MULTIPLY);

        }

    }

    // To check if a app for permission is granted or not
    private boolean checkSystemWritePermission() {
        // Before API 23 there is no runtime grant for writing system settings, so the default true
        // lets the keep-awake tile open directly.
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            Log.d("TAG", "Can Write Settings: " + retVal);
        }
        return retVal;
    }

    // For opening an app for permission if it is not permission
    private void openAndroidPermissionsMenu() {
        // The package URI opens the write-settings page for this app only. The request code routes
        // the return to onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivityForResult(intent, AppHelper.MANAGE_WRITE_REQUEST_CODE);
    }

    /*For checking after returning from opening an app for permission */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; the grant is re-read with canWrite. If the user came back
        // without enabling it, nothing opens and the tile has to be tapped again.
        if (requestCode == AppHelper.MANAGE_WRITE_REQUEST_CODE) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
            if (checkSystemWritePermission()) {
                ScreenDisplayLightScreen();
            }
        }
    }

    // Getting permission result here
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and grantResults are ignored. The outcome is re-read from PermissionClass,
        // and the tool to open comes from the last value stored in selectedTool.
        boolean hasPermission = PermissionClass.HasPermission();
        if (hasPermission) {
            // Only codes 1 to 6 open a screen; any other value, such as the initial 0, falls
            // through and does nothing.
            switch (selectedTool) {
                case 1:
                    DisplayInfoScreen();
                    break;
                case 2:
                    EyeComfortScreen();
                    break;
                case 3:
                    TouchTestScreen();
                    break;
                case 4:
                    WallpaperScreen();
                    break;
                case 5:
                    ScreenRotationMenuScreen();
                    break;
                case 6:
                    ScreenRefreshRate();
                    break;
            }
        } else {
            // When a rationale can still be shown, nothing happens here, and the next tile tap
            // issues a fresh request through RequestPermissions.
            if (!PermissionClass.checkRequestPermissionRationale()) {
                //User clicked don't ask again
                PermissionClass.openSettingDialog();
            }
        }
    }

    /**
     * For showing the dialog to user before going for a permission menu
     */
    public void SystemWritePermissionDialog() {
        // Reuses the dialog_rate_us layout, hiding its animation and replacing its texts. Allow
        // dismisses the dialog before leaving for the settings page; Cancel only dismisses it.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate_us);

        LottieAnimationView animation_view = conform_dialog.findViewById(R.id.dialog_rate_animation_view);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_rate_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_rate_txt_message);
        Button btn_continue = conform_dialog.findViewById(R.id.dialog_rate_btn_continue);
        Button btn_cancel = conform_dialog.findViewById(R.id.dialog_rate_btn_cancel);

        animation_view.setVisibility(View.GONE);

        txt_header.setText("Confirmation!!");
        txt_message.setText("This function will redirect you to Modify System Settings page. Are you sure you want to continue?");
        btn_continue.setText("Allow");
        btn_cancel.setText("Cancel");

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
                openAndroidPermissionsMenu();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Each launcher below starts its tool activity without finishing this one, so pressing back in
     * a tool returns to this screen.
     */
    private void InfoScreen() {
        startActivity(new Intent(this, InfoActivity.class));
    }

    private void ScreenRefreshRate() {
        startActivity(new Intent(this, RefreshRateSettingActivity.class));
    }

    private void ScreenRotationMenuScreen() {
        startActivity(new Intent(this, RotationActivity.class));
    }

    private void ScreenDisplayLightScreen() {
        startActivity(new Intent(this, KeepScreenAwakeActivity.class));
    }

    private void TouchTestScreen() {
        startActivity(new Intent(this, TouchTestTypesActivity.class));
    }

    private void WallpaperScreen() {
        startActivity(new Intent(this, WallpaperListActivity.class));
    }

    private void EyeComfortScreen() {
        startActivity(new Intent(this, EyeComfortActivity.class));
    }

    private void DisplayInfoScreen() {
        startActivity(new Intent(this, DisplayInfoActivity.class));
    }

    /**
     * In App Billing
     **/
    private void InAppBillingSetup() {

        // Enabling pending purchases for one-time products lets a deferred payment reach
        // onPurchasesUpdated in the PENDING state, where handlePurchase ignores it until a later
        // update reports PURCHASED.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();

        // startConnection returns immediately and reports through this listener; neither callback
        // takes any action.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Looks up purchases the account already owns so the REMOVE_ADS flag can be set without
        // buying again.
        queryPurchases();
    }

    /**
     * For showing the dialog to user before going for a purchase
     */
    private void ConformPurchaseDialog() {
        // The dialog_rate layout is reused with the conform ids and new texts.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("Confirm In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");

        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The try block means an exception thrown while starting the query is only
                    // printed, and the dialog is still dismissed.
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
     * Launch Billing Flow for purchasing
     */
    private void InAppPurchase() {

        // Asks for details of the single remove-ads product as a one-time INAPP item; the answer
        // arrives asynchronously in the listener below.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        // The billing flow starts only for an entry whose ID equals
                        // REMOVE_ADS_PRODUCT_ID. An empty list launches nothing and shows no
                        // message, and billingResult is not consulted.
                        for (ProductDetails productDetails : productDetailsList) {
                            String productId = productDetails.getProductId();
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                                ImmutableList<BillingFlowParams.ProductDetailsParams> product_list =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams
                                                        .newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );
                                BillingFlowParams billingFlowParams =
                                        BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(product_list)
                                                .build();

                                // The flow is launched from this activity, and its outcome is
                                // delivered to onPurchasesUpdated rather than returned here.
                                mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Restores the ad-free flag from purchases the user already owns
     */
    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    // A null list returns early. Each purchase that includes the remove-ads
                    // product sets REMOVE_ADS to true; nothing here sets it to false, and no view
                    // changes. The icon picks up the flag through ShowHideAdFreeIcon on the next
                    // onResume.
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (purchases == null) {
                            return;
                        }

                        if (!purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * onPurchase updating with the every purchase
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a list hands each purchase to handlePurchase. ITEM_ALREADY_OWNED sets the flag
        // and hides the ad views at once. Any other code, such as a user cancel, changes nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * handling the Purchase for acknowledging depending on the payment process status
     */
    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are handled; PENDING ones are skipped here. An already
        // acknowledged purchase sets the flag only if it contains the remove-ads product.
        // Otherwise the purchase token is acknowledged, and the flag is set and the views hidden
        // when the acknowledgement returns OK; that path does not compare product IDs.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };
            if (purchase.isAcknowledged()) {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }

            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a purchase completed while another screen was in front is
        // reflected when the user returns here.
        AdMobConsent();
    }

    //region AdMob Consent Screen
    private void AdMobConsent() {

        EUGeneralHelper.is_ad_closed = true;
        AdsProcess();
        ShowHideAdFreeIcon();
    }

    private void ShowHideAdFreeIcon() {

        // The ad-free icon is visible only for Google Play users who have not stored REMOVE_ADS;
        // everyone else never sees it.
        if (App.Companion.getInstance().IsGooglePlayUser()) {
            if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                img_ad_free.setVisibility(View.GONE);
            } else {
                img_ad_free.setVisibility(View.VISIBLE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    private void AdsProcess() {

        // The choice here depends only on IsGooglePlayUser: non-Play users get the ad container
        // and icon hidden. The REMOVE_ADS flag is not consulted in this method.
        if (App.Companion.getInstance().IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner() {

        // Heights are zero until layout has run, so the measurement waits for the next global
        // layout. The listener removes itself so it runs once per call, and each resume registers
        // a new one.
        rel_start_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                rel_start_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Free vertical space equals the root height minus the tool list, a normal padding
                // and the header. For example, 2000 − 1200 − 16 − 150 = 634 px; if
                // ad_rectangle_height resolves to 500 px, the rectangle ad loads and the banner
                // container is hidden, and otherwise the plain banner loads and the rectangle
                // container is hidden.
                int result = rel_start_main.getHeight()
                        - rel_main_layout.getHeight()
                        - getResources().getDimensionPixelSize(R.dimen.normalPadding)
                        - rel_header.getHeight();

                if (result > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {
                    LoadBannerRectangleAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    LoadBannerAd();
                    rel_rect_banner.setVisibility(View.GONE);
                }
            }
        });

    }

    private void LoadBannerAd() {
        // Both loaders put their ad into the same ad_layout container; the caller above chooses
        // between them and hides the unused banner holder.
        RelativeLayout relative_ads = findViewById(R.id.ad_layout);

        AdNetworkClass.ShowBannerAd(StartActivity.this, relative_ads);

    }

    private void LoadBannerRectangleAd() {
        RelativeLayout relative_ads = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, relative_ads);
    }

    private void HideViews() {
        //Ads
        ad_layout.setVisibility(View.GONE);

        // img_ad_free is looked up again before being hidden. This method is also reached from
        // billing callbacks, which call it on the activity's own views.
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }
    //endregion

    @Override
    public void onBackPressed() {

        // The exit screen from MyExitView opens only when App reports no ad purchase, the device
        // is online and the user is a Google Play user. Every other combination shows
        // EUGeneralClass.ExitDialog. super.onBackPressed is never called, so leaving the app is
        // left to those two screens.
        boolean is_ad_purchased = App.Companion.getInstance().IsAdPurchased();
        if (!is_ad_purchased) {
            if (EUGeneralClass.isOnline(this)) {

                boolean is_googleplay_user = App.Companion.getInstance().IsGooglePlayUser();
                if (is_googleplay_user) {
                    MyExitView.OpenExitScreen(is_ad_purchased, is_googleplay_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }
    }
}
