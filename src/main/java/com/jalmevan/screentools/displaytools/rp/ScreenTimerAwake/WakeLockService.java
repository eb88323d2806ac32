/*
 * Implements a foreground service that keeps the screen on by setting the system screen-off
 * timeout to Integer.MAX_VALUE while it runs. On a start that is not a repeat of the running
 * instance, it saves the current timeout through StoredPreferencesValue so that the keep-awake
 * screen can write it back when the mode is switched off. It posts a notification that opens that
 * screen, creating the notification channel on API 26+ before startForeground posts it. A static
 * reference to the running instance lets StopNotification remove the notification and stop the
 * service; onDestroy calls it and then clears the reference.
 */
package com.jalmevan.screentools.displaytools.rp.ScreenTimerAwake;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.R;

public class WakeLockService extends Service {

    private static final String TAG = "WakeLockService";
    /**
     * Set on every start so the static StopNotification can reach the running instance, and
     * cleared in onDestroy.
     */
    public static WakeLockService wakelockservice;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start of the running instance finds the timeout already at Integer.MAX_VALUE.
        boolean firstStart = wakelockservice != this;
        // firstStart must be computed before this assignment, since a repeated start would
        // otherwise overwrite the saved timeout with Integer.MAX_VALUE.
        wakelockservice = this;
        if (intent != null) {
            Log.e("TAG", " Services onStartCommand is called ");

            // Defaults to 0 when the starter passes no REQUEST_CODE extra.
            int pendingRequestCode = intent.getIntExtra("REQUEST_CODE",
                    0);
            // A tap on the notification opens the keep-awake screen.
            Intent screenIntent = new Intent(this, KeepScreenAwakeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = null;
            // The immutable flag is added from API 23 on, where it is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), pendingRequestCode, screenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {

                pendingIntent = PendingIntent.getActivity(getApplicationContext(), pendingRequestCode, screenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "default";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Shake Calculator Services running.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis());
            Notification notification = notificationBuilder.build();
            // The channel has to exist before startForeground posts the notification on API 26+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Shake Calculator Services running.", importance);
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Newer Android versions need the foreground service type
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Both branches use notification id 1.
                startForeground(1, notification);
            } else {
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            }

            // save the current screen timeout so it can be restored later,
            // then keep the screen on while the service is running
            if (firstStart) {
                // Falls back to Integer.MAX_VALUE when no timeout value is stored in the system
                // settings.
                StoredPreferencesValue.SetScreenAwakeTime(Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE),this);
            }

            // Written on every start that carries an intent; the timeout is written back by the
            // activity, not by this service.
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    Integer.MAX_VALUE);

        }
        // With START_STICKY the system may recreate the service with a null intent, which only
        // sets the static reference.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy");
        // Acts on this instance through the static reference, which is cleared only after the
        // call.
        StopNotification();
        wakelockservice = null;
        Toast.makeText(this, "Service stopped!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no instance is running.
     */
    public static void StopNotification() {

        if (wakelockservice != null) {
            // remove notification
            wakelockservice.stopForeground(true);
            wakelockservice.stopSelf();
        }
    }

}
