/*
 * Foreground service that keeps a "Tap To Lock" notification on screen while it runs. Each
 * non-null start command builds a notification that opens LockActivity in a cleared new task. It
 * uses the custom view held in the static remoteViews field. It creates the "default" channel on
 * Android O and later and promotes the service with startForeground using id 1. The static context
 * is set in onCreate, which the framework always calls before onStartCommand, and the
 * PendingIntent and NotificationManager are built from it.
 */
package com.jalmevan.screentools.displaytools.rp.TouchLock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.jalmevan.screentools.displaytools.rp.R;

public class LockScreenService extends Service {

    /**
     * Set to the service itself in onCreate, and onStartCommand uses it.
     */
    public static Context context;
    /** The notification's views with the Cancel button, set by TouchTestTypesActivity. */
    public static RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("LockScreenService", "onBind");
        // Returning null means the service only works when started, not bound.
        return null ;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("LockScreenService", "onCreate");
        context=this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("LockScreenService", "onStartCommand");
        // A START_STICKY restart can deliver a null intent, and in that case no notification is
        // built.
        if (intent != null) {
            Log.e("TAG"," service onStartCommand is called ");
            // The request code comes from the "REQUEST_CODE" extra, with 0 when it is absent.
            int REQUEST_CODE = intent.getIntExtra("REQUEST_CODE", 0);
            Intent lockIntent = new Intent(this, LockActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the activities already in the target task,
            // so LockActivity opens in a fresh task.
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent lockPendingIntent ;
            // From S a mutability flag is required, and FLAG_IMMUTABLE is used here. Older
            // versions use FLAG_UPDATE_CURRENT instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                lockPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,lockIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                lockPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,lockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(this, "default")
                    .setContentTitle("Touch Screen Lock service running")
                    .setContentText("Tap To Lock")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(lockPendingIntent)
                    .setCustomContentView(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // The channel is created before startForeground posts the notification that refers to
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("default", "Touch Screen Lock service running", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setSound(null, null);
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }

            // From TIRAMISU the overload that takes a foreground type is called with the
            // special-use type.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(1, notification);
            }
            else{
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            }

        }
        // START_STICKY asks the system to restart the service after it is killed, and the
        // null-intent check above covers that restart.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("LockScreenService", "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("LockScreenService", "onTaskRemoved");
    }
}
