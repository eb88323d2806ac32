/*
 * Robolectric tests for the home screen and app start: which tool each button opens, the
 * notification and write-settings gates in front of the tools, the info and ad-free icons, theme,
 * the exit flow and the ad layout. Store-user status is written straight into FastSave under the
 * key the app reads. next() reduces a started intent to its class name, or to its action for
 * implicit intents, so each check is one string compare. click() idles the main looper after the
 * click, so posted work such as dialogs and started activities is visible to the next assertion.
 * Theme checks read the home screen's views through StartActivity's static fields.
 */
package com.jalmevan.screentools.displaytools.rp;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.EyeProtection.EyeComfortActivity;
import com.jalmevan.screentools.displaytools.rp.Refreshrate.RefreshRateSettingActivity;
import com.jalmevan.screentools.displaytools.rp.Rotation.view.RotationActivity;
import com.jalmevan.screentools.displaytools.rp.ScreenInfo.DisplayInfoActivity;
import com.jalmevan.screentools.displaytools.rp.ScreenTimerAwake.KeepScreenAwakeActivity;
import com.jalmevan.screentools.displaytools.rp.TouchTest.TouchTestTypesActivity;
import com.jalmevan.screentools.displaytools.rp.Wallpaper.WallpaperListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: the home screen, app start, permissions and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * JUnit builds a new instance for each test, so these are read afresh per test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final String pkg = app.getPackageName();

    static StartActivity home() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing started, the class name for explicit intents, and the action
        // for implicit ones such as permission requests and settings pages.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    static void click(Object on, int id) {
        (on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((Activity) on).findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // The latest dialog, whether or not it is still showing; tests check isShowing separately.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static void storeUser(boolean store) {
        // Written directly, so a test can make the user a store user; home screens built
        // afterwards read it.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", store);
    }

    static int tabTextColor(Activity a) {
        TypedValue v = new TypedValue();
        // With resolveRefs set to true, data ends up holding the final color value.
        a.getTheme().resolveAttribute(R.attr.TabTextColor, v, true);
        return v.data;
    }

    static void assertHomeDark(boolean dark) {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getColor(dark ? R.color.drak_main_bg : R.color.light_main_bg),
                ((ColorDrawable) StartActivity.rel_start_main.getBackground()).getColor());
        assertEquals(app.getColor(dark ? R.color.white : R.color.black), StartActivity.title_text.getCurrentTextColor());
        // Comparing ConstantState lets two loads of the same drawable resource count as the same
        // image.
        assertSame(app.getDrawable(dark ? R.drawable.app_small_icon : R.drawable.app_small_icon_light).getConstantState(),
                StartActivity.title_icon.getDrawable().getConstantState());
    }

    @Test
    public void appStartStoresInstallerAndPurchaseAndThemeFollowsStore() {
        // Idles first, so work queued during app start has finished before its stored values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The defaults passed are true, so false proves app start wrote false for both keys.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true));
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", true));
        // Setting the installer source and rerunning onCreate makes App record a store user.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(pkg, null, "com.android.vending");
        ((App) app).onCreate();
        assertTrue(App.Companion.getInstance().IsGooglePlayUser());

        StoredPreferencesValue.SetNightThemeEnable(true, app);
        StartActivity home = home();
        click(home, R.id.img_info);
        Intent info = shadowOf(home).getNextStartedActivity();
        // The same intent builds InfoActivity twice: the theme's tab text color follows the night
        // flag stored before each build.
        assertEquals(0xFFCCCCCC, tabTextColor(Robolectric.buildActivity(InfoActivity.class, info).setup().get()));
        StoredPreferencesValue.SetNightThemeEnable(false, app);
        assertEquals(0xFF444444, tabTextColor(Robolectric.buildActivity(InfoActivity.class, info).setup().get()));
    }

    @Test
    public void grantedToolButtonsOpenTheirTool() {
        // With the notification grant each button opens its tool directly; buttons and tools are
        // parallel arrays.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        StartActivity home = home();
        int[] buttons = {R.id.btn_screen_info, R.id.btn_eye_comfort, R.id.btn_touch_test, R.id.btn_wallpaper,
                R.id.btn_rotation, R.id.btn_refresh_rate};
        Class<?>[] tools = {DisplayInfoActivity.class, EyeComfortActivity.class, TouchTestTypesActivity.class,
                WallpaperListActivity.class, RotationActivity.class, RefreshRateSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertEquals(tools[i].getName(), next(home));
        }
    }

    @Test
    public void refusedPermissionAsksAgainAndGrantedOpensTappedTool() {
        StartActivity home = home();
        click(home, R.id.btn_wallpaper);
        // Without the grant, a tool button asks for POST_NOTIFICATIONS first.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(home));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, asked.requestedPermissions);

        // A denial while a rationale may still be shown opens nothing and shows no dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(next(home));
        assertNull(dialog());

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // A later grant opens the tool of the first tap, so the home screen keeps which button
        // started the request.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WallpaperListActivity.class.getName(), next(home));
    }

    @Test
    public void dontAskAgainOffersThisAppsSettingsPage() {
        StartActivity home = home();
        click(home, R.id.btn_rotation);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // A denial with no rationale flag, the don't-ask-again case, shows a dialog whose positive
        // button opens this app's details page.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + pkg, settings.getDataString());
    }

    void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, mode);
    }

    @Test
    public void displayLightAsksForWriteSettingsThenOpensOnReturnWithAccess() {
        // Without write access, the display-light button shows a dialog with an Allow button;
        // cancel closes it and opens nothing.
        writeSettings(AppOpsManager.MODE_ERRORED);
        StartActivity home = home();
        click(home, R.id.btn_screen_display_light);
        assertEquals("Allow", text(dialog(), R.id.dialog_rate_btn_continue));
        click(dialog(), R.id.dialog_rate_btn_cancel);
        assertFalse(dialog().isShowing());
        assertNull(next(home));

        click(home, R.id.btn_screen_display_light);
        // Allow starts the write-settings page for a result.
        click(dialog(), R.id.dialog_rate_btn_continue);
        Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:" + pkg, page.getDataString());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // On return with access now granted, the screen opens. Later taps then go straight to it
        // without the dialog.
        shadowOf(home).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(KeepScreenAwakeActivity.class.getName(), next(home));
        click(home, R.id.btn_screen_display_light);
        assertEquals(KeepScreenAwakeActivity.class.getName(), next(home));
    }

    @Test
    public void infoIconOpensSettingsAndAdFreeIconOnlyForStoreUsersStaysUnpaid() {
        StartActivity home = home();
        // The ad-free icon is hidden for users who are not store users.
        assertEquals(View.GONE, visibility(home, R.id.img_ad_free));
        click(home, R.id.img_info);
        assertEquals(InfoActivity.class.getName(), next(home));

        storeUser(true);
        // A new home screen is built because the icon's visibility is set when it is created.
        home = home();
        assertEquals(View.VISIBLE, visibility(home, R.id.img_ad_free));
        click(home, R.id.img_ad_free);
        assertEquals("Confirm In-App Purchase", text(dialog(), R.id.dialog_conform_txt_header));
        // Yes closes the dialog, but no purchase is recorded and the icon stays visible.
        click(dialog(), R.id.dialog_conform_btn_yes);
        assertFalse(dialog().isShowing());
        assertFalse(App.Companion.getInstance().IsAdPurchased());
        assertEquals(View.VISIBLE, visibility(home, R.id.img_ad_free));
    }

    @Test
    public void changeThemeFollowsStoredTheme() {
        StoredPreferencesValue.SetNightThemeEnable(true, app);
        // Each home() reads the stored flag as it is built. assertHomeDark reads the static views,
        // which the latest build has set.
        home();
        assertHomeDark(true);
        StoredPreferencesValue.SetNightThemeEnable(false, app);
        home();
        assertHomeDark(false);
    }

    @Test
    public void exitDialogNoStaysYesLeaves() {
        StartActivity home = home();
        home.onBackPressed();
        assertEquals("Exit", text(dialog(), R.id.dialog_conform_txt_header));
        // No closes the dialog and keeps the home screen open; Yes finishes it.
        click(dialog(), R.id.dialog_conform_btn_no);
        assertFalse(dialog().isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(dialog(), R.id.dialog_conform_btn_yes);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitViewForOnlineStoreUsersElseExitDialog() {
        // An online store user gets a framework AlertDialog instead of the Exit dialog, and its
        // positive button finishes the home screen.
        storeUser(true);
        StartActivity home = home();
        home.onBackPressed();
        android.app.AlertDialog exitView = (android.app.AlertDialog) dialog();
        exitView.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network isOnline is false, and then even a store user gets the plain Exit
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(EUGeneralClass.isOnline(app));
        home().onBackPressed();
        assertEquals("Exit", text(dialog(), R.id.dialog_conform_txt_header));
    }

    @Test
    public void adContainerHiddenForNonStoreUsersAndStoreUsersGetBannerOrRectangleByHeight() {
        StartActivity home = home();
        // The ad container is hidden for users who are not store users.
        assertEquals(View.GONE, visibility(home, R.id.ad_layout));

        storeUser(true);
        home = home();
        shadowOf(Looper.getMainLooper()).idle();
        // At the default height, a store user gets the banner: the rectangle banner is gone and
        // the ad container holds three children.
        assertEquals(View.VISIBLE, visibility(home, R.id.ad_layout));
        assertEquals(View.GONE, visibility(home, R.id.rel_rect_banner));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ad_layout)).getChildCount());

        // Adds a 1000dp height qualifier for activities built afterwards; the taller screen swaps
        // the banner for the rectangle banner.
        RuntimeEnvironment.setQualifiers("+h1000dp");
        home = home();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(home, R.id.rel_banner));
        assertEquals(View.VISIBLE, visibility(home, R.id.rel_rect_banner));
    }
}
