/*
 * Holds app-wide static values: a notification flag, a write-permission request code, reward ad
 * dialog texts, an Activity reference and wallpaper paths. The folders resolve to a ScreenTools
 * folder, and its Wallpaper subfolder, under the public DCIM directory when the class loads.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class AppHelper {
    public static boolean isstart_notification = false;
    public static int MANAGE_WRITE_REQUEST_CODE = 101;
    public static String reward_ad_dialog_header = "Reward Ad", reward_ad_dialog_message = "To change theme you have to watch Reward Ad.";
    public static Activity activity;
    public static File APPFOLDER = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/ScreenTools");
    public static File WALLPAPERFOLDER = new File(APPFOLDER, "Wallpaper");
    public static String file_saved_image_path_wall;
}
