/*
 * Runs at process start to log an app-open analytics event, load ad unit ids from a native library
 * into EUGeneralHelper, record whether the installer is a recognised store, and check Play Billing
 * for the remove-ads purchase. Results are kept as the FastSave booleans
 * "GOOGLE_PLAY_STORE_USER_ONLY" and "REMOVE_ADS", which IsGooglePlayUser and IsAdPurchased read
 * back later. The billing flag is written from asynchronous callbacks, so a read right after
 * onCreate can still return the previous session's value or the false default. The companion
 * exposes the instance stored in onCreate.
 */
package com.jalmevan.screentools.displaytools.rp

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.appizona.yehiahd.fastsave.FastSave
import com.jalmevan.screentools.displaytools.rp.Rotation.control.ForegroundPackageSettings
import com.jalmevan.screentools.displaytools.rp.Rotation.control.OrientationHelper
import com.jalmevan.screentools.displaytools.rp.Rotation.service.KeepAlive
import com.jalmevan.screentools.displaytools.rp.Rotation.settings.Settings
import com.jalmevan.screentools.displaytools.rp.Rotation.tabs.CustomTabsHelper
import com.google.firebase.analytics.FirebaseAnalytics

class App : MultiDexApplication(), PurchasesUpdatedListener {

    var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Each of these two caches only the last value its getter read from FastSave, and nothing else
     * reads them.
     */
    private var is_google_user: Boolean = false
    private var is_ad_purchased: Boolean = false

    private val google_play_store_package = "com.android.vending"
    private val samsung_store_package = "com.sec.android.app.samsungapps"
    private val amazon_store_package = "com.amazon.venezia"
    private val xiomi_store_package = "com.xiaomi.market"
    private val oppo_store_package = "com.oppo.market"
    private val vivo_store_package = "com.vivo.appstore"

    /**
     * Runs at construction, before attachBaseContext and onCreate, so the external StringADMobCode
     * is bound before onCreate calls it.
     */
    init {
        System.loadLibrary("native-lib")
    }

    override fun onCreate() {
        super.onCreate()

        // getInstance returns null until this line runs.
        app_instance = this

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_CLASS,
            "OpenApp"
        )
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_NAME,
            "App Open"
        )
        mFirebaseAnalytics!!.logEvent(
            FirebaseAnalytics.Event.APP_OPEN,
            bundle
        )

        // Must come before every saveBoolean below, including those in the billing callbacks.
        FastSave.init(applicationContext)

        // Native string holds the ad unit ids separated by "::"
        val stringAdMobCode = StringADMobCode().split("::").toTypedArray()

        // Pieces 0 to 8 map in order onto the nine ids below, so the native string must split into
        // at least nine pieces; any extra pieces are ignored.
        EUGeneralHelper.ad_mob_pub_id = stringAdMobCode[0]
        EUGeneralHelper.ad_mob_app_id = stringAdMobCode[1]
        EUGeneralHelper.ad_mob_banner_ad_id = stringAdMobCode[2]
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = stringAdMobCode[3]
        EUGeneralHelper.ad_mob_interstitial_ad_id = stringAdMobCode[4]
        EUGeneralHelper.ad_mob_native_ad_id = stringAdMobCode[5]
        EUGeneralHelper.ad_mob_open_ads_ad_id = stringAdMobCode[6]
        EUGeneralHelper.ad_mob_reward_ad_id = stringAdMobCode[7]
        EUGeneralHelper.ad_mob_reward_interstitial_ad_id = stringAdMobCode[8]

        // NameNotFoundException is already handled inside getInstallerPackageName, so this catch
        // covers other failures and then treats the user as a store user.
        try {
            val isInstalled = isInstalledViaGooglePlay(applicationContext)
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", isInstalled)
        } catch (ex: Exception) {
            ex.printStackTrace()
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true)
        }

        // Returns at once; the REMOVE_ADS flag is written later from the billing callbacks.
        CheckInAppPurchase()

        // LAX policies switch off StrictMode thread and VM checks for the whole process.
        setStrictMode()

        Settings.initialize(this)
        ForegroundPackageSettings.initialize(this)
        CustomTabsHelper.initialize(this)
        OrientationHelper.initialize(this)
        KeepAlive.ensureResident(this)
    }

    private fun setStrictMode() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
    }


    companion object {
        var app_instance: App? = null

        fun getInstance(): App? {
            return app_instance
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Returns true for any of the six installers checked in isInstalledVia, not only the first.
     */
    fun isInstalledViaGooglePlay(ctx: Context): Boolean {
        return isInstalledVia(ctx)
    }

    /**
     * The match ignores case: an installer of "COM.ANDROID.VENDING" gives true, while null, "" or
     * any other package gives false.
     */
    fun isInstalledVia(ctx: Context): Boolean {
        val installerPackageName = getInstallerPackageName(ctx)
        return (installerPackageName != null
                && (installerPackageName.equals(google_play_store_package, ignoreCase = true)
                || installerPackageName.equals(samsung_store_package, ignoreCase = true)
                || installerPackageName.equals(amazon_store_package, ignoreCase = true)
                || installerPackageName.equals(xiomi_store_package, ignoreCase = true)
                || installerPackageName.equals(oppo_store_package, ignoreCase = true)
                || installerPackageName.equals(vivo_store_package, ignoreCase = true)))
    }

    private fun getInstallerPackageName(ctx: Context): String? {
        try {
            val packageName = ctx.packageName
            val packageManager = ctx.packageManager
            // API 30 and above read installingPackageName from getInstallSourceInfo, which may be
            // null; older versions use the deprecated call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(packageName)
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            // Gives "" rather than null on failure, which still fails every comparison in
            // isInstalledVia.
            return ""
        }
    }

    external fun StringADMobCode(): String

    /**
     * Reads the flag stored in onCreate, defaulting to false if it was never saved, and caches and
     * logs it.
     */
    fun IsGooglePlayUser(): Boolean {
        is_google_user =
            FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)
        Log.e("InitializeApp", "Is Google User :- $is_google_user")
        return is_google_user
    }

    /**
     * Builds the client with pending one-time purchases enabled and this class as listener, then,
     * once setup finishes, queries owned INAPP purchases to set or clear REMOVE_ADS.
     */
    private fun CheckInAppPurchase() {
        val pendingPurchasesParams: PendingPurchasesParams =
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()

        mBillingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(pendingPurchasesParams).setListener(this).build()

        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                try {
                    mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                    ) { billingResult, purchases ->
                        if (purchases.toString().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                            Log.e("InitializeApp", "Ads Purchased.....")
                        } else {
                            // Writing false here clears a flag left from an earlier session when
                            // the query no longer finds the product.
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", false)
                            Log.e("InitializeApp", "Ads Not Purchased.....")
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Same pattern as IsGooglePlayUser: reads REMOVE_ADS with a false default, caches it and logs
     * it.
     */
    fun IsAdPurchased(): Boolean {
        is_ad_purchased = FastSave.getInstance().getBoolean("REMOVE_ADS", false)
        Log.e("InitializeApp", "Ads Purchased :- $is_ad_purchased")
        return is_ad_purchased
    }

    /**
     * Assigned in CheckInAppPurchase during onCreate; InAppPurchaseHandle depends on it having
     * been set.
     */
    private lateinit var mBillingClient: BillingClient
    /**
     * Receives results of purchase flows. OK with a non-null list hands each purchase to
     * InAppPurchaseHandle; USER_CANCELED and all other unlisted codes leave the flag alone;
     * ITEM_ALREADY_OWNED sets it true without checking which product is owned.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                InAppPurchaseHandle(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
            Log.e("InitializeApp", "Ads Purchased.....")
        }
    }

    /**
     * Purchases in any state other than PURCHASED, such as PENDING, are skipped.
     */
    private fun InAppPurchaseHandle(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            val ackPurchase =
                AcknowledgePurchaseResponseListener { billingResult ->
                    val responseCode: Int = billingResult.responseCode
                    val debugMessage: String = billingResult.debugMessage
                    // Logs the response as "code::message".
                    Log.e("result", "$responseCode::$debugMessage")

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                    }
                }

            // An unacknowledged purchase sets the flag only when acknowledgement returns OK,
            // whatever its products; an acknowledged one sets it only if its products include
            // REMOVE_ADS_PRODUCT_ID.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()


                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase)
            } else {
                val items: List<String> = purchase.products

                if (items.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                }
            }
        }
    }
}
