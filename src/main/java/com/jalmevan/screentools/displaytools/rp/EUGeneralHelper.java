package com.jalmevan.screentools.displaytools.rp;

/**
 * Values shared by the screens: the ad unit ids that App reads from native-lib, the remove-ads
 * product and the flags that decide when ads are loaded.
 */
public class EUGeneralHelper {
    public static String ad_mob_pub_id = "";
    public static String ad_mob_app_id = "";
    public static String ad_mob_banner_ad_id = "";
    public static String ad_mob_banner_rectangle_ad_id = "";
    public static String ad_mob_interstitial_ad_id = "";
    public static String ad_mob_native_ad_id = "";
    public static String ad_mob_open_ads_ad_id = "";
    public static String ad_mob_reward_ad_id = "";
    public static String ad_mob_reward_interstitial_ad_id = "";

    public static String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;
    // Read before ads are loaded and set nowhere, so ads stay on.
    public static boolean is_ad_show = true;
}
