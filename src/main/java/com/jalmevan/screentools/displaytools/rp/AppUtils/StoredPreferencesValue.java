/*
 * Saves and loads the app's display settings in one private SharedPreferences file through pairs
 * of static setters and getters, each pair bound to one key constant. Every method opens the file
 * named by PREFS_NAME in MODE_PRIVATE, so pairs share state only through that file and not through
 * fields. Setters write one key and call commit(), which finishes the write before returning.
 * Getters return a fixed default for each key while it has never been written, so a getter may run
 * before its setter.
 */
package com.jalmevan.screentools.displaytools.rp.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

public class StoredPreferencesValue {

    public static final String PREF_NAME = "ScreenDisplayTools";

    /**
     * Every method passes this name to getSharedPreferences; changing it would point all getters
     * at an empty file, so they would return their defaults and earlier saved values would be
     * lost.
     */
    public static final String PREFS_NAME = "com.jalmevan.screentools.displaytools.rp";
    /**
     * These key strings are what is stored on disk, so each must stay exactly as written, spelling
     * included, or saved values stop being found.
     */
    public final static String KEEPSCREENAWAKE = "keep_screen_on";
    public final static String NIGHTTHEME = "isNightTheme";
    /**
     * Used by SetScreenAwakeTime and GetScreenAwakeTime, not by a method whose name matches this
     * key.
     */
    public final static String SCREENSAVETIME = "screen_save_time";
    public final static String SCREENDIMENABLE = "screen_dim_enable";
    public final static String SCREENDIMVALUE = "screen_dim_value";
    public final static String SCREENINTENSITYVALUE = "intentsity_value";
    public final static String EYEPROTECTCOLORVALUE = "eye_protect_color_value";
    public final static String SLEEPTIME = "sleep_time";
    public final static String TOUCHLOCKENABLE = "touchlock_enable";
    public final static String DISPLAYOVERLAY = "display_overlay";
    public final static String DISPLAYSTATUS = "display_status";
    public final static String LOCATIONALIGN = "location_align";
    public final static String LOCATIONPOS = "location_pos";
    /**
     * Used by SetFontSize and GetFontSize, so the stored font size lives under a refresh-rate key.
     */
    public final static String REFRESHRATESIZE = "refresh_size";
    public final static String REFRESHRATEINTERVAL = "refresh_interval";
    public final static String REFRESHRATEENABLE = "refresh_enable";


    /**
     * Each setter follows the same steps: open the file, take an editor, put one value, commit.
     */
    public static void SetScreenAwakeEnable(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(KEEPSCREENAWAKE, value);

        // commit() writes synchronously, so a setter called on the main thread waits for disk I/O
        // before it returns.
        e.commit();
    }

    /**
     * Returns false until SetScreenAwakeEnable has stored a value.
     */
    public static boolean GetScreenAwakeEnable(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(KEEPSCREENAWAKE, false);
    }

    /**
     * Returns false until SetNightThemeEnable has stored a value.
     */
    public static boolean GetNightThemeEnable(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(NIGHTTHEME, false);
    }

    public static void SetNightThemeEnable(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(NIGHTTHEME, value);

        e.commit();
    }

    /**
     * Stores the int under SCREENSAVETIME; the value is kept as given, with no range check.
     */
    public static void SetScreenAwakeTime(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(SCREENSAVETIME, value);

        e.commit();
    }

    /**
     * Returns 1000 until SetScreenAwakeTime has stored a value.
     */
    public static int GetScreenAwakeTime(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(SCREENSAVETIME, 1000);
    }

    public static void SetScreenDimEnable(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(SCREENDIMENABLE, value);

        e.commit();
    }

    /**
     * Returns false until SetScreenDimEnable has stored a value.
     */
    public static boolean GetScreenDimEnable(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(SCREENDIMENABLE, false);
    }

    public static void SetTouchLockEnable(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(TOUCHLOCKENABLE, value);

        e.commit();
    }

    /**
     * Returns false until SetTouchLockEnable has stored a value.
     */
    public static boolean GetTouchLockEnable(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(TOUCHLOCKENABLE, false);
    }

    /**
     * Stores the dim level unchanged; no bounds are enforced here, so any limit must be applied by
     * the caller.
     */
    public static void SetScreenDimValue(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(SCREENDIMVALUE, value);

        e.commit();
    }

    /**
     * Returns 35 until SetScreenDimValue has stored a value.
     */
    public static int GetScreenDimValue(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(SCREENDIMVALUE, 35);
    }

    /**
     * Stores the value under a key spelled "intentsity_value", which GetIntensityValue reads back.
     */
    public static void SetIntensityValue(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(SCREENINTENSITYVALUE, value);

        e.commit();
    }

    /**
     * Returns 20 until SetIntensityValue has stored a value.
     */
    public static int GetIntensityValue(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(SCREENINTENSITYVALUE, 20);
    }

    /**
     * Stores a packed color int, so the same int goes back to the caller from GetColorValue.
     */
    public static void SetColorValue(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(EYEPROTECTCOLORVALUE, value);

        e.commit();
    }

    /**
     * Returns Color.BLUE, an opaque packed ARGB int, until SetColorValue has stored a value.
     */
    public static int GetColorValue(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(EYEPROTECTCOLORVALUE, Color.BLUE);
    }

    public static void SetSleepTime(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(SLEEPTIME, value);

        e.commit();
    }

    /**
     * Returns 0 until SetSleepTime has stored a value.
     */
    public static int GetSleepTime(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(SLEEPTIME, 0);
    }

    public static void SetDisplayOverlay(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(DISPLAYOVERLAY, value);

        e.commit();
    }

    /**
     * Unlike most boolean getters here, returns true when nothing has been stored.
     */
    public static boolean GetDisplayOverlay(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(DISPLAYOVERLAY, true);
    }

    public static void SetDisplayStatus(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(DISPLAYSTATUS, value);

        e.commit();
    }

    /**
     * Also returns true when nothing has been stored, so this flag is on by default.
     */
    public static boolean GetDisplayStatus(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(DISPLAYSTATUS, true);
    }

    /**
     * Stores the string as given; no set of allowed values is checked here.
     */
    public static void SetPositionAlign(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putString(LOCATIONALIGN, value);

        e.commit();
    }

    /**
     * Returns "Right" until SetPositionAlign has stored a value.
     */
    public static String GetPositionAlign(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getString(LOCATIONALIGN, "Right");
    }

    /**
     * Stores the string as given under LOCATIONPOS, with no check on its content.
     */
    public static void SetPosition(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putString(LOCATIONPOS, value);

        e.commit();
    }

    /**
     * Returns "Top" until SetPosition has stored a value.
     */
    public static String GetPosition(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getString(LOCATIONPOS, "Top");
    }

    /**
     * Writes under REFRESHRATESIZE, the same key GetFontSize reads.
     */
    public static void SetFontSize(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(REFRESHRATESIZE, value);

        e.commit();
    }

    /**
     * Returns 14 until SetFontSize has stored a value.
     */
    public static int GetFontSize(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(REFRESHRATESIZE, 14);
    }

    /**
     * Stores the interval unchanged; zero or negative values are not rejected here.
     */
    public static void SetRefreshInterval(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putInt(REFRESHRATEINTERVAL, value);

        e.commit();
    }

    /**
     * Returns 1000 until SetRefreshInterval has stored a value.
     */
    public static int GetRefreshInterval(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getInt(REFRESHRATEINTERVAL, 1000);
    }

    /**
     * Stores the flag under REFRESHRATEENABLE, which GetRefreshEnable reads back.
     */
    public static void SetRefreshEnable(boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        Editor e = pref.edit();

        e.putBoolean(REFRESHRATEENABLE, value);

        e.commit();
    }

    /**
     * Returns false until SetRefreshEnable has stored a value.
     */
    public static boolean GetRefreshEnable(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return pref.getBoolean(REFRESHRATEENABLE, false);
    }

}
