/*
 * Static helpers that an activity calls directly. One tests connectivity through the active
 * network. One shows a custom-styled two-button dialog whose Yes closes the app's activities. One
 * shares the app's store web page as plain text. The last opens the store app's page, falling back
 * to that same web page. Both links end with the running package name, so they follow the build's
 * application id.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Network check, exit confirmation and the share and rate actions of the settings screen.
 */
public class EUGeneralClass {
    private static final String STORE_WEB_LINK = "https://play.google.com/store/apps/details?id=";

    public static boolean isOnline(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and so does a network that exists but is still
        // connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void ExitDialog(Context mContext, final Activity mActivity) {
        // Header, message and button texts are all set below, over whatever text the layout holds.
        final Dialog exit_dialog = new Dialog(mContext, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = exit_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = exit_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("Exit");
        txt_message.setText("Are you sure you want to exit?");
        btn_yes.setText("Yes");
        btn_no.setText("No");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                // finishAffinity ends this activity and every activity below it in the task with
                // the same affinity, so the app closes instead of going back one screen.
                mActivity.finishAffinity();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }

    public static void ShareApp(Activity mActivity) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_LINK + mActivity.getPackageName());
        // The chooser asks for a target each time, even when a default app is set for sending
        // text.
        mActivity.startActivity(Intent.createChooser(share_intent, "Share via"));
    }

    public static void RateApp(Activity mActivity) {
        try {
            // The market scheme needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException and the catch opens the https page for the same package
            // instead.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_LINK + mActivity.getPackageName())));
        }
    }
}
