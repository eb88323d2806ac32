/*
 * Works out which runtime permissions this SDK level needs and which of them are not yet granted,
 * then acts on that list. It offers a yes/no check, a system request for only the missing ones,
 * and a test of whether a rationale may still be shown. It also offers a dialog that leads to the
 * app's settings page. ActivityCompat delivers the request's answer to the activity's
 * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions the tools need at the running SDK level: notifications from 33 for the
 * tools' notifications, and storage up to 28 for saved wallpapers. The static members act on the
 * activity given to the last constructor call.
 */
public class PermissionClass {
    public static int PERMISSION_REQUEST_CODE = 102;
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity;

    public PermissionClass(Activity activity) {
        mActivity = activity;
    }

    /**
     * On API 28 the list is only WRITE_EXTERNAL_STORAGE, and on API 33 it is only
     * POST_NOTIFICATIONS. On API 29 to 32 it is empty.
     */
    private static List<String> NeededPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    private static List<String> MissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : NeededPermissions()) {
            // Permissions are checked one by one against the stored activity, so only the
            // ungranted ones stay in the result.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean HasPermission() {
        // When nothing is needed, as on API 29 to 32, the missing list is empty and this returns
        // true.
        return MissingPermissions().isEmpty();
    }

    public void RequestPermissions() {
        // Only the missing permissions go into the request, so a permission that is already
        // granted is never asked for again.
        ActivityCompat.requestPermissions(mActivity, MissingPermissions().toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /**
     * True while the system would still show the request for a missing permission, false once the
     * user has refused it with "don't ask again".
     */
    public static boolean checkRequestPermissionRationale() {
        // Returns at the first missing permission that still allows a rationale. When nothing is
        // missing, the loop never runs and the result is false.
        for (String permission : MissingPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void openSettingDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle("Permission required")
                .setMessage("The tools need the notification permission. Allow it on this app's settings page.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI names this app, so the settings page opens on this
                        // app's own entry.
                        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
