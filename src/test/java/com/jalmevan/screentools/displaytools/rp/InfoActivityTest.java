/*
 * Drives the settings screen opened from the home screen's info icon, along with the privacy
 * policy page and the tool screens' ad area. It uses helpers statically imported from
 * StartActivityTest. open clicks a view, checks which activity the recorded intent targets and
 * builds that activity from it; settings chains it from a fresh home screen. Purchases live in the
 * static BillingClient.OWNED_PURCHASES list, which the @After method empties so none carries into
 * the next test.
 */
package com.jalmevan.screentools.displaytools.rp;

import static com.jalmevan.screentools.displaytools.rp.StartActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.TouchTest.TouchTestTypesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the settings screen from the home screen's info icon, privacy policy, ad removal and ads. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Play Store web page for this package; the share text and the rate fallback are expected
     * to equal it.
     */
    final String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

    @After
    public void noPurchase() {
        BillingClient.OWNED_PURCHASES.clear();
    }

    /**
     * Returns the controller rather than the activity, so a test can fetch the instance again
     * after a recreate.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> cls) {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static InfoActivity settings() {
        return open(home(), R.id.img_info, InfoActivity.class).get();
    }

    @Test
    public void versionShowsInstalledVersionName() {
        assertEquals("1.13", ((TextView) settings().findViewById(R.id.setting_txt_version)).getText().toString());
    }

    @Test
    public void themeSwitchRecreatesInNewThemeAndRestylesHome() {
        ActivityController<InfoActivity> info = open(home(), R.id.img_info, InfoActivity.class);
        InfoActivity before = info.get();
        click(before, R.id.switch_theme);
        assertTrue(StoredPreferencesValue.GetNightThemeEnable(app));
        // The controller now holds a different instance, which shows the switch recreated the
        // screen; the new instance's tab text colour is the dark theme's 0xFFCCCCCC.
        assertNotSame(before, info.get());
        assertEquals(0xFFCCCCCC, tabTextColor(info.get()));
        assertHomeDark(true);
    }

    @Test
    public void storeUserThemeSwitchOffersRewardedAdWhoseNoFillChangesTheme() {
        storeUser(true);
        StoredPreferencesValue.SetNightThemeEnable(true, app);
        InfoActivity info = settings();
        click(info, R.id.switch_theme);
        // A store user first gets a confirmation dialog offering an ad, and the theme stays dark
        // until its button is tapped.
        assertEquals("Watch AD", text(dialog(), R.id.dialog_conform_btn_yes));
        assertTrue(StoredPreferencesValue.GetNightThemeEnable(app));
        click(dialog(), R.id.dialog_conform_btn_yes);
        // No ad fills here, and the theme still flips to light.
        assertFalse(StoredPreferencesValue.GetNightThemeEnable(app));
        assertHomeDark(false);
    }

    @Test
    public void adRemovalPurchaseStaysUnpaidButAnAddedPurchaseHidesAdRows() {
        storeUser(true);
        InfoActivity info = settings();
        assertEquals(View.VISIBLE, visibility(info, R.id.setting_rel_ad_free));
        click(info, R.id.setting_rel_ad_free);
        click(dialog(), R.id.dialog_conform_btn_yes);
        // Confirming the purchase dialog does not mark ads as removed; only an owned purchase
        // does.
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, visibility(info, R.id.setting_rel_ad_free));

        // An owned purchase of the ad removal product, found when settings reopens, sets
        // REMOVE_ADS and hides the ad rows here and the ad-free icon on home.
        BillingClient.OWNED_PURCHASES.add(new Purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID));
        info = settings();
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, visibility(info, R.id.setting_rel_ad_free));
        assertEquals(View.GONE, visibility(info, R.id.ad_layout));
        assertEquals(View.GONE, home().findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void consentRowHiddenUnlessEeaUserAndResetClearsConsent() {
        storeUser(true);
        assertEquals(View.GONE, visibility(settings(), R.id.setting_rel_user_consent));

        // The consent row appears only for users flagged EEA_USER; a consent status is stored in
        // ump_consent so the reset has something to clear.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        app.getSharedPreferences("ump_consent", 0).edit().putInt("status", 3).commit();
        InfoActivity info = settings();
        assertEquals(View.VISIBLE, visibility(info, R.id.setting_rel_user_consent));
        click(info, R.id.setting_rel_user_consent);
        click(dialog(), R.id.dialog_conform_btn_yes);
        assertEquals("GDPR Consent reset successfully!", ShadowToast.getTextOfLatestToast());
        // The reset leaves the ump_consent preferences with no keys.
        assertTrue(app.getSharedPreferences("ump_consent", 0).getAll().isEmpty());
    }

    @Test
    public void shareAndRateSendStoreIntents() {
        InfoActivity info = settings();
        click(info, R.id.setting_rel_share_app);
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // Share goes through a chooser whose EXTRA_INTENT is the ACTION_SEND that carries the
        // store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        click(info, R.id.setting_rel_rate_us);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(info).getNextStartedActivity().getDataString());

        // With checkActivities on, an intent that nothing resolves cannot start. Only the https
        // store URL has a handler here, so the second tap starts the web link.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        click(info, R.id.setting_rel_rate_us);
        assertEquals(store, shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPolicyShowsAssetAndBackCloses() {
        PrivacyPolicyActivity policy = open(settings(), R.id.setting_rel_privacy, PrivacyPolicyActivity.class).get();
        // The policy text is read from an asset; the check looks for one sentence from it.
        assertTrue(((TextView) policy.findViewById(R.id.txt_privacy_policy)).getText().toString()
                .contains("Screen Tools keeps its settings"));
        click(policy, R.id.rel_back);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void adsShowNothingAreHiddenForNonStoreUsersAndBackStillClosesTool() {
        // For a user who is not a store user, the ad area is gone both in settings and in a tool
        // screen.
        assertEquals(View.GONE, visibility(settings(), R.id.ad_layout));
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(View.GONE, visibility(open(home(), R.id.btn_touch_test, TouchTestTypesActivity.class).get(), R.id.ad_layout));

        storeUser(true);
        // The screen is made taller, and idling the looper lets posted ad setup run. The ad area
        // then shows, but the banner is gone and the native ad container stays empty.
        RuntimeEnvironment.setQualifiers("+h1000dp");
        InfoActivity info = settings();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(info, R.id.ad_layout));
        assertEquals(View.GONE, visibility(info, R.id.rel_banner));
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.native_ad_layout)).getChildCount());

        TouchTestTypesActivity tool = open(home(), R.id.btn_touch_test, TouchTestTypesActivity.class).get();
        assertEquals(View.VISIBLE, visibility(tool, R.id.ad_layout));
        // Back on a tool that shows the ad area still finishes it.
        tool.onBackPressed();
        assertTrue(tool.isFinishing());
    }
}
