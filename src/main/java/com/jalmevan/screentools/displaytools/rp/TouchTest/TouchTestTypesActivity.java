/*
 * Hub screen that opens three touch tests and switches a touch lock on or off. The lock switch
 * needs overlay permission. A tap either toggles the lock at once, or sends the user to the system
 * overlay settings; onActivityResult then toggles it once permission is granted. Toggling stores
 * the enabled state in preferences, updates the switch image, and starts or stops
 * LockScreenService. listener builds the Cancel PendingIntent for the lock notification's views
 * and registers a receiver that turns the lock off and restarts this screen.
 */
package com.jalmevan.screentools.displaytools.rp.TouchTest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.jalmevan.screentools.displaytools.rp.AdNetworkClass;
import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;
import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;
import com.jalmevan.screentools.displaytools.rp.TouchLock.LockActivity;
import com.jalmevan.screentools.displaytools.rp.TouchLock.LockScreenService;
import com.jalmevan.screentools.displaytools.rp.appads.MyInterstitialAdsManager;

public class TouchTestTypesActivity extends BaseActivity
{
    RelativeLayout rel_back, btn_color_test, btn_screen_Touch, btn_multitouch;
    Animation pushanim;
    MyInterstitialAdsManager interstitialAdManager;

    private ImageView swtouchlock;
    /**
     * Cached copy of the stored lock flag. performSwitchOperation re-reads preferences before
     * deciding, so a stale value here never decides the toggle.
     */
    boolean selected_pref;
    /** The Cancel receiver that listener registers; onDestroy unregisters it. */
    BroadcastReceiver receiver;

    /**
     * Request code that ties onActivityResult to the overlay settings screen started by
     * askPermission.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Notification id passed to cancelNotification, both from the switch and from the Cancel
     * receiver.
     */
    public static final int NOTIFICATION_ID = 0;

    @Override
    protected void onCreation(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_touch_test_type);

        // One animation instance is shared by every button. startAnimation restarts it on
        // whichever view was tapped.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);



        // The ad manager is built before the views are wired, so interstitialAdManager is already
        // set by the time back can be pressed.
        LoadInterstitialAd();

        rel_back = findViewById(R.id.rel_back);
        btn_screen_Touch = findViewById(R.id.btn_screen_Touch);
        btn_color_test = findViewById(R.id.btn_color_test);
        btn_multitouch = findViewById(R.id.btn_multitouch);
        swtouchlock=findViewById(R.id.swtouchlock);
        // The lock notification shows these views, so its Cancel button reaches this screen's receiver.
        LockScreenService.remoteViews = new RemoteViews(getPackageName(), R.layout.layout_lock_notification);
        listener(LockScreenService.remoteViews, this);

        // Reflects the stored state only when the screen is created. The Cancel receiver restarts
        // this screen, so a fresh instance reads the cleared value here.
        selected_pref = StoredPreferencesValue.GetTouchLockEnable(this);

        if (selected_pref) {
            swtouchlock.setImageResource(R.drawable.switch_on);
        }else {
            swtouchlock.setImageResource(R.drawable.switch_off);
        }

        rel_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(pushanim);
                onBackPressed();
            }
        });
        swtouchlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Below API 23, checkPermission returns false and askPermission does nothing, so
                // the switch toggles only on API 23 and later.
                if (checkPermission()){
                    performSwitchOperation();
                }
                else {
                    askPermission();
                }

            }
        });
        btn_color_test.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                ColorTestScreen();
            }
        });
        btn_screen_Touch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                ScreenTouchScreen();
            }
        });
        btn_multitouch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                ScreenMultitouchScreen();
            }
        });


    }

    /**
     * Reads the stored flag fresh and flips it. If it is off: store true and start the service. If
     * it is on: store false, stop the service and remove the notification.
     */
    private void performSwitchOperation() {
        selected_pref = StoredPreferencesValue.GetTouchLockEnable(this);
        if(selected_pref== false) {
            swtouchlock.setImageResource(R.drawable.switch_on);
            StoredPreferencesValue.SetTouchLockEnable(true, this);
            StartManualLockService();
        } else {
            StoredPreferencesValue.SetTouchLockEnable(false, this);
            swtouchlock.setImageResource(R.drawable.switch_off);
            StopManualLockService();
            cancelNotification(this, NOTIFICATION_ID);
        }
    }

    private void StartManualLockService()
    {
        // startService is called even if the service is already running. In that case the running
        // service simply receives another onStartCommand.
        startService(new Intent(this, LockScreenService.class));

    }

    private void StopManualLockService()
    {

        // Stops the service only when the system lists it as running.
        if (isMyServiceRunning(this, LockScreenService.class))
        {
            stopService(new Intent(this, LockScreenService.class));
        }
    }
    /**
     * Lists up to Integer.MAX_VALUE running services and matches by fully qualified class name.
     * From API 26, getRunningServices returns only the caller's own services, which still covers
     * this app's service.
     */
    public boolean isMyServiceRunning(Activity activity, Class<?> serviceClass)
    {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Wires the Cancel button in the given views to a broadcast with action Cancel, and registers
     * the handling receiver on this activity. The context argument is used only to build the
     * PendingIntent.
     */
    public void listener(RemoteViews remoteViews,Context context){

        Intent intentCloseNotification = new Intent("Cancel");
        // A fixed request code with FLAG_UPDATE_CURRENT means repeated calls reuse one
        // PendingIntent instead of creating new ones.
        int UNIQUE_REQUEST_CODE = 1;
        int flag=0;
        // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            flag =PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        else {
            flag=PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, UNIQUE_REQUEST_CODE, intentCloseNotification, flag);

        IntentFilter filter = new IntentFilter();
        filter.addAction("Cancel");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The filter admits only Cancel, so this check passes for every broadcast the
                // receiver gets.
                if (intent.getAction().equals("Cancel")) {
                    // Turns the lock off in three places: the notification, the stored flag, and
                    // any open LockActivity held in its static field.
                    cancelNotification(TouchTestTypesActivity.this, NOTIFICATION_ID);
                    StoredPreferencesValue.SetTouchLockEnable(false, TouchTestTypesActivity.this);
                    if (LockActivity.lockActivity != null) {
                        LockActivity.lockActivity.finish();
                    }
                    // NEW_TASK with CLEAR_TASK replaces the whole task with a fresh instance of
                    // this screen, so the switch image is rebuilt from the now false preference.
                    Intent restartIntent = new Intent(context, TouchTestTypesActivity.class);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartIntent);
                }
            }
        };
        // Only this app's own broadcast (the notification's PendingIntent) may reach the receiver:
        // from API 33 it is not exported, and before that the sender must hold the app's
        // signature permission.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.TOUCH_LOCK_CANCEL", null);
        }

        // R.id.cancle is the button in layout_lock_notification. Tapping it fires the Cancel
        // broadcast.
        remoteViews.setOnClickPendingIntent(R.id.cancle, cancelPendingIntent);

    }

    /**
     * Returns a boxed Boolean, which the click handler unboxes. On API 23 and up it matches
     * canDrawOverlays.
     */
    public Boolean checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {
                return false;
            } else {
                return true;
            }
        }else {
            return false;
        }
    }
    /**
     * Opens the system overlay settings page for this package, and the result comes back to
     * onActivityResult. If permission is already granted, nothing is started.
     */
    public void askPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Toggles only when the request code matches and permission is now granted. Returning from
        // settings without granting leaves the switch as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                if (Settings.canDrawOverlays(this)) {
                    performSwitchOperation();
                }
            }
        }

    }

    /**
     * Static so that both the receiver and the switch can call it. It cancels by id only, with no
     * tag.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        final NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The banner is reloaded on every resume, including when the user returns from a test
        // screen.
        AdMobConsent();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration done in listener during onCreation.
        unregisterReceiver(receiver);
    }


    private void AdMobConsent()
    {
        LoadBannerAd();
    }
    private void LoadBannerAd()
    {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
    private void LoadInterstitialAd()
    {
        // A successful interstitial closes this screen again; onBackPressed has already closed it
        // either way.
        interstitialAdManager = new MyInterstitialAdsManager(this)
        {
            @Override
            public void onSuccessInterstitialAd()
            {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd()
            {

            }
        };
    }

    @Override
    public void onBackPressed()
    {
      // Shows the interstitial when the manager exists, and otherwise closes directly. Either way,
      // super.onBackPressed then runs the default back handling, and the zero transition
      // suppresses the exit animation.
      if (interstitialAdManager != null)
        {
            interstitialAdManager.ShowInterstitialAd(this);
        }
        else
        {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen()
    {
        // Sets the same static flag the colour test screen sets on back, then finishes without an
        // exit animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Each test is launched on top of this screen without finishing it, so back from a test
     * returns here.
     */
    private void ColorTestScreen()
    {
        Intent in = new Intent(this, ColorTouchTestActivity.class);
        startActivity(in);
    }
    private void ScreenTouchScreen()
    {
        Intent in = new Intent(this, FullScreenTouchActivity.class);
        startActivity(in);
    }
    private void ScreenMultitouchScreen()
    {
        Intent in = new Intent(this, MultitouchTestActivity.class);
        startActivity(in);
    }
}
