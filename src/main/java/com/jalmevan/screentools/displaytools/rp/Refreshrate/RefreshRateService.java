/*
 * Shows the display's current refresh rate as a red number in a touch-through overlay window and,
 * optionally, as a status-bar notification whose icon is that number drawn into a bitmap. onCreate
 * builds the view and posts the window setup to the main looper. Once the window is added, a
 * handler loop calls GetfpsData every GetRefreshInterval milliseconds, reading position,
 * alignment, font size and both on/off preferences anew on each tick. onStartCommand reapplies the
 * layout preferences at once, and onDestroy stops the loop, removes the window and cancels the
 * notification.
 */
package com.jalmevan.screentools.displaytools.rp.Refreshrate;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.R;

public class RefreshRateService extends Service {
    private static final String CHANNEL_ID = "RefreshRate";
    /**
     * The same id is used to post and to cancel, so each tick replaces the previous notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 123;
    private RelativeLayout overlayLayout;
    /**
     * Set by the posted window setup and null before it runs, so onStartCommand and onDestroy fall
     * into their catch blocks in that case.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    private Runnable pollRunnable;
    /**
     * Reassigned in GetDisplayData, so after the window is added it holds the polling handler,
     * which is the one onDestroy clears.
     */
    private Handler handler;
    TextView txt_refresh_rate;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            overlayLayout = new RelativeLayout(this);

            txt_refresh_rate = new TextView(this);
            txt_refresh_rate.setTextSize(26);
            txt_refresh_rate.setTextColor(Color.RED);
            txt_refresh_rate.setCursorVisible(true);
            txt_refresh_rate.setPadding(16, 56, 16, 56);
            txt_refresh_rate.setGravity(Gravity.CENTER | Gravity.BOTTOM);


            // Filling the whole overlay lets the TextView's own gravity decide where the number
            // sits; a default WindowManager.LayoutParams is also match-parent, so that area is the
            // whole screen.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            txt_refresh_rate.setLayoutParams(params);


            overlayLayout.addView(txt_refresh_rate);


            // Posted through the handler field, so a stop before it runs removes it in onDestroy.
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    layoutParams = new WindowManager.LayoutParams();

                    // Set the appropriate window type
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }


                    layoutParams.alpha = 0.8f; // Set the transparency level (0.0 to 1.0)
                    // With dimAmount 0 the DIM_BEHIND flag leaves the content behind unchanged,
                    // and only the overlay's own 0.8 alpha applies.
                    layoutParams.dimAmount = 0.0f;

                    // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input reach the apps
                    // underneath the overlay.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    layoutParams.format = PixelFormat.TRANSLUCENT;


                    windowManager.addView(overlayLayout, layoutParams);
                    // Polling starts only after addView returns, so every tick has a window to
                    // draw into.
                    GetDisplayData();


                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void GetDisplayData(){
        // The interval goes to postDelayed in milliseconds; for example, 1000 gives one reading
        // per second, with the first one a second after the window appears.
        int runEvery = StoredPreferencesValue.GetRefreshInterval(this);
        // Created on the main thread, so ticks run on the main looper. The first tick comes after
        // one interval, and the loop repeats until onDestroy removes pollRunnable.
        handler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {

                GetfpsData();

                // Reschedule the Runnable after a delay
                handler.postDelayed(this, runEvery);
            }
        };


        handler.postDelayed(pollRunnable, runEvery);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void GetfpsData(){
        try{

            boolean IsOverLayEnabled = StoredPreferencesValue.GetDisplayOverlay(this);
            boolean IsNotificationEnabled = StoredPreferencesValue.GetDisplayStatus(this);
            String position = StoredPreferencesValue.GetPosition(this);
            String PositionAlign = StoredPreferencesValue.GetPositionAlign(this);
            int FontSize = StoredPreferencesValue.GetFontSize(this);
            // Change the gravity options based on the position preference
            int gravity = Gravity.NO_GRAVITY;
            // Only the exact string "Top" gives TOP, and any other value gives BOTTOM. An
            // alignment other than "Left" or "Right" adds CENTER. Its vertical bit is already part
            // of TOP and BOTTOM, so the result stays at the top or bottom and is centred
            // horizontally.
            if (position.equals("Top")) {
                gravity |= Gravity.TOP;
            } else {
                gravity |= Gravity.BOTTOM;
            }

            if (PositionAlign.equals("Left")) {
                gravity |= Gravity.LEFT;

            } else if (PositionAlign.equals("Right")) {
                gravity |= Gravity.RIGHT;
            } else {
                gravity |= Gravity.CENTER;
            }

            txt_refresh_rate.setGravity(gravity);
            // The one-argument setTextSize takes scaled pixels, the same unit as the 26 set in
            // onCreate.
            txt_refresh_rate.setTextSize(FontSize);


            // getRefreshRate returns a float, and Math.round makes it whole, so 59.94 shows as
            // "60". It is read anew on each tick, so a mode change appears at the next reading.
            String refreshRate = String.valueOf(Math.round(((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getRefreshRate()));

            if (refreshRate != null) {

                Log.e("refreshRate: ", ""+refreshRate);

                // While the preference is on, the notification is reposted on every tick. While it
                // is off, it is cancelled on every tick, so a change of the preference takes
                // effect without restarting the service.
                if (IsNotificationEnabled) {
                    if (refreshRate != null) {
                        String message = refreshRate + " fps";
                        displayNotification(message);

                    }

                } else {

                    // getSystemService(Class) needs API 23, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NotificationManager manager=this.getSystemService(NotificationManager.class);
                        manager.cancel(NOTIFICATION_ID);
                    }
                }

            }
            // Update the TextView with the refresh rate
            txt_refresh_rate.setText(IsOverLayEnabled ? refreshRate : "");



        }catch (Exception e){

            e.printStackTrace();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // This drops the pending window setup, or the polling that starts after addView.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // If the window was never added, removeView throws and the notification cancel below
            // is skipped.
            windowManager.removeView(overlayLayout);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager manager=this.getSystemService(NotificationManager.class);
                manager.cancel(NOTIFICATION_ID);
            }

        }catch (Exception e){

            e.printStackTrace();


        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on each start request and applies gravity and font size at once instead of waiting
        // for the next tick. txt_refresh_rate already exists because onCreate runs before the
        // first onStartCommand.
        String position = StoredPreferencesValue.GetPosition(this);
        String PositionAlign = StoredPreferencesValue.GetPositionAlign(this);
        int FontSize = StoredPreferencesValue.GetFontSize(this);

        // Change the gravity options based on the position preference
        int gravity = Gravity.NO_GRAVITY;
        if (position.equals("Top")) {
            gravity |= Gravity.TOP;
        } else {
            gravity |= Gravity.BOTTOM;
        }

        if (PositionAlign.equals("Left")) {
            gravity |= Gravity.LEFT;

        } else if (PositionAlign.equals("Right")) {
            gravity |= Gravity.RIGHT;
        } else {
            gravity |= Gravity.CENTER;
        }

        txt_refresh_rate.setGravity(gravity);
        txt_refresh_rate.setTextSize(FontSize);

        try{

            // If the setup posted in onCreate has not run yet, layoutParams is null, the update
            // lands in the catch, and the setup later applies the same alpha and dim itself.
            layoutParams.alpha = 0.8f; // Set the transparency level (0.0 to 1.0)
            layoutParams.dimAmount = 0.0f;
            windowManager.updateViewLayout(overlayLayout, layoutParams);

        }catch (Exception e){
            e.printStackTrace();
        }


        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // rebuilds the overlay from the stored preferences.
        return START_STICKY;
    }


    public void displayNotification( String message) {

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, CHANNEL_ID);

        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        // The trimmed text becomes the small icon from API 23 on, where Icon.createWithBitmap
        // exists, and older versions use the launcher icon.
        Bitmap bitmap = createBitmapFromString(message.trim());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder.setSmallIcon( Icon.createWithBitmap(bitmap));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // Set the notification content
        notificationBuilder.setContentTitle(message);

        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        long[] vibrationpattern = new long[]{0};
        notificationBuilder.setVibrate(vibrationpattern);

        // Display the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Without the notification permission the method returns before notify and before the
        // channel is registered.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        // Called after every posted notification; registering the same id again updates the one
        // channel and does not add another.
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "testing", importance);
            channel.setDescription("i'm testing this notification");
            // A null sound keeps the channel silent.
            channel.setSound(null, null);

            long[] vibrationpattern = new long[]{0};
            channel.setVibrationPattern(vibrationpattern);
            channel.enableVibration(true);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Bitmap createBitmapFromString(String message) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(100);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        Rect rect = new Rect();

        paint.getTextBounds(message, 0, message.length(), rect);

        // The width is the measured text width plus 10 px on each side, and the height is fixed at
        // 100 px. For text 180 px wide the bitmap is 200 by 100 and x is 100, its centre, because
        // the paint aligns text on its centre.
        Bitmap bitmap = Bitmap.createBitmap(rect.width() + 20, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int x = rect.width() / 2 + 10;
        // y is the baseline, so any part of a glyph more than 10 px below it falls outside the
        // bitmap.
        int y = 90;

        canvas.drawText(message, x, y, paint);

        return bitmap;
    }


}
