/*
 * Posts a notification that reopens the lock screen when the system reports that the Home key
 * closed its dialogs. onReceive keeps only ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and reads their
 * "reason" extra. A Home reason leads to the notification. A recent-apps reason is only logged. A
 * null or unknown reason does nothing. onReceive stores the Context in mContext before
 * GenerateHomeLockNotification runs, because that method builds everything from it. LockActivity
 * registers one instance in onCreate and unregisters it in onDestroy, so Home presses are only
 * caught while a lock screen exists.
 */
package com.jalmevan.screentools.displaytools.rp.TouchLock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalmevan.screentools.displaytools.rp.R;

public class HomeReceiver extends BroadcastReceiver {
    /**
     * These three strings are compared against the "reason" extra of the close-system-dialogs
     * broadcast.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    /**
     * This is overwritten on every onReceive, and GenerateHomeLockNotification reads it, so that
     * method is only valid after onReceive has set it.
     */
    Context mContext;
    /**
     * A fixed id of 0 means each new Home notification replaces the previous one, so at most one
     * is shown.
     */
    public  static  final int HOME_NOTIFICATION_ID=0;
    @Override
    public void onReceive(Context con, Intent intent) {
        String action = intent.getAction();
        Log.e("Home Receiver::","Receiver Called.");
        mContext=con;

       if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // The extra can be absent, and the null check keeps equals from being called on null.
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    Log.e("Home Receiver::","Home Pressed.");
                    // home key pressed
                    GenerateHomeLockNotification();
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    Log.e("Home Receiver::","Recent Pressed.");
                    // recent apps pressed
                }
            }
        }
    }
    /**
     * The tap target is LockActivity with extra "key" = "islock", wrapped with request code 101.
     * From Android 12 (S) a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
     * passed there. Older versions use FLAG_UPDATE_CURRENT, which refreshes the extras of an
     * existing matching PendingIntent.
     */
    private void GenerateHomeLockNotification(){
        Intent intent = new Intent(mContext, LockActivity.class);
        intent.putExtra("key","islock");
        PendingIntent pIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(mContext, 101, intent, PendingIntent.FLAG_MUTABLE);
        }
        else{
            pIntent = PendingIntent.getActivity(mContext, 101, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) mContext .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(mContext, "default")
                .setContentTitle("Home Not Locked for phone security")
                .setContentText("This time all key will be locked.")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis())
                .build();
        // Channels exist only from Android O. The "default" id is the same one LockScreenService
        // creates, so both notifications share a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "Home Not Locked?Try again now", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Cancelling first clears any home notification that is still shown, so the new one is
        // posted fresh.
        notificationManager.cancel(HOME_NOTIFICATION_ID);
        notificationManager.notify(HOME_NOTIFICATION_ID, notification);
    }
}
