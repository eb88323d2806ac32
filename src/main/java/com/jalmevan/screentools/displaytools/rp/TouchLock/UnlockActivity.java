package com.jalmevan.screentools.displaytools.rp.TouchLock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;

/**
 * Shown after a double tap. It closes itself and any LockActivity 5000 ms after creation, or
 * sooner on Back, which also drops the timed close.
 */
public class UnlockActivity extends Activity {
    public  static Activity activity;
    // Uses the main looper so BackScreen runs on the UI thread.
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BackScreen();
            }
        }, 5000);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending close would otherwise finish a lock screen opened after this one.
        handler.removeCallbacksAndMessages(null);
    }
    private void BackScreen() {
        if(LockActivity.lockActivity != null){
            LockActivity.lockActivity.finish();
        }
        EUGeneralHelper.is_show_open_ad=true;
        finish();
    }
}
