/*
 * Runs the full-screen lock itself. onCreate makes the window full screen, registers a
 * HomeReceiver for Home presses and stacks the views: the touch overlay at the bottom, then the
 * lock icon, then a hint bubble that hides after 5000 ms. Touches on the lock icon go first to a
 * GestureDetector. Touches it does not handle show the bubble again. The immersive flags are
 * reapplied whenever focus returns or the system bars change. The static lockActivity reference
 * lets the gesture listener and UnlockActivity finish this screen from outside. Back sets
 * EUGeneralHelper.is_show_open_ad before finishing.
 */
package com.jalmevan.screentools.displaytools.rp.TouchLock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.daasuu.bl.BubbleLayout;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen lock screen. A MyView overlay takes the touches, the status bar is collapsed every
 * TIME_INTERVAL ms while it is resumed, and a double tap on img_lock opens UnlockActivity.
 */
public class LockActivity extends AppCompatActivity {

    BubbleLayout bubble_layout;
    ImageView image,img_lock;
    /**
     * Set in onCreate. GestureListener and UnlockActivity call finish() through it.
     */
    public static LockActivity lockActivity;
    /**
     * These are static, so they are shared by every instance. HideStatusbar replaces both on each
     * resume, and onPause and onDestroy cancel whichever timer is current.
     */
    private static Timer timer;
    private static TimerTask task;
    /**
     * A 50 ms period gives about 20 collapse attempts per second.
     */
    private static int TIME_INTERVAL = 50;
    /**
     * The width and height stay 0 until the post in onCreate runs after layout. isOut and the drag
     * listener measure against them.
     */
    int windowwidth ;
    int windowheight;
    RelativeLayout main_layout;
    /**
     * This is the offset from the finger to the view's top-left corner, taken at ACTION_DOWN so
     * the view does not jump to the finger on the first move.
     */
    private int xDelta;
    private int yDelta;

    private GestureDetector mGestureDetector;

    /**
     * Every bubble-hide runnable is posted here, so removeCallbacksAndMessages(null) drops all
     * pending hides at once.
     */
    final Handler handler = new Handler();
    HomeReceiver homeReceiver=new HomeReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature must come before setContentView, which is why the order here is
            // fixed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_lock);
            lockActivity = this;
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // From TIRAMISU the call takes an export flag, and RECEIVER_EXPORTED lets the system
            // broadcast reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(homeReceiver,filter, RECEIVER_EXPORTED );
            }
            else{
                registerReceiver(homeReceiver,filter);
            }
            mGestureDetector = new GestureDetector(this, new GestureListener());

            img_lock = findViewById(R.id.img_lock);
            main_layout = findViewById(R.id.main_layout);
            bubble_layout=findViewById(R.id.bubble_layout);
            image = findViewById(R.id.image);

            // Sizes read directly in onCreate would be 0, so they are read in a runnable that runs
            // after the first layout pass.
            main_layout.post(new Runnable() {
                @Override
                public void run() {
                    windowwidth = main_layout.getWidth();
                    windowheight = main_layout.getHeight();

                }
            });
            // The overlay is added last, so it would draw over everything. The two bringToFront
            // calls put the lock icon and the bubble back on top of it.
            main_layout.addView(new MyView(this));
            img_lock.bringToFront();
            bubble_layout.bringToFront();
            bubble_layout.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubble_layout.setVisibility(View.GONE);
                }
            }, 5000);
            // Both branches return true, so the icon consumes every event and the detector sees
            // complete down/up sequences to recognize a double tap.
            img_lock.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (mGestureDetector.onTouchEvent(motionEvent)) {
                        return true;
                    } else {
                        bubble_layout.setVisibility(View.VISIBLE);
                        // An earlier hide would cut the new 5000 ms short, so it is dropped first.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bubble_layout.setVisibility(View.GONE);
                            }
                        }, 5000);
                        return true;
                    }

                }
            });

            // When the system bars reappear, for example after an edge swipe, they are hidden
            // again straight away.
            main_layout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideSystemUI();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Builds a drag listener that moves a view inside a RelativeLayout by rewriting its margins.
     * It also keeps isOutReported in step with isOut.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                if(isOut(view)) {
                    if(! isOutReported) {
                        isOutReported = true;
                        // you can invoke a callback for an event 'out of allowed move range'
                    }
                }else {
                    isOutReported = false;
                }
                // Masking strips the pointer index, so second-finger down and up events match the
                // POINTER cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        xDelta = X - view.getLeft();
                        yDelta = Y - view.getTop();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Centring rules would override the margins, so they are cleared first.
                        // Before JELLY_BEAN_MR1 there is no removeRule, so the rules are cleared
                        // by setting them to 0.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                        }else{
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        }

                        // Example: a down at raw X=300 on a view whose left is 200 gives
                        // xDelta=100, and a move to X=350 then sets leftMargin=250.
                        layoutParams.leftMargin = X - xDelta;
                        layoutParams.topMargin = Y - yDelta;
                        // Example: width 100, leftMargin 250 and windowwidth 1080 give rightMargin
                        // = 100-250-1080 = -1230. The right margin is kept negative in the same
                        // way the bottom one is.
                        layoutParams.rightMargin = view.getWidth() - layoutParams.leftMargin - windowwidth;
                        layoutParams.bottomMargin = view.getHeight() - layoutParams.topMargin - windowheight;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                return  true;
            }

        };
    }

    /**
     * A view counts as out once more than half of it has left the window on any side. Example:
     * width 100 gives marginLeft 50, so a left of -50 is out (50 >= 50), while a right of 1120
     * with windowwidth 1080 is not (40 > 50 fails).
     */
    private boolean isOut(final View view) {
        final int marginLeft = (int) (view.getWidth() * 0.50f);
        final int marginTop = (int) (view.getHeight() * 0.50f);
        final boolean isOutX = -view.getLeft() >= marginLeft || view.getRight() - windowwidth > marginLeft;
        final boolean isOutY = -view.getTop() >= marginTop || view.getBottom() - windowheight > marginTop;
        return isOutX || isOutY;
    }



    /**
     * Set the first time the view goes out and cleared when it comes back, so each excursion is
     * reported once.
     */
    private boolean isOutReported;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancels the collapse task, so each resume starts a new one.
        HideStatusbar();
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cancelling stops the collapse task for good. onResume starts a new one.
            if (timer != null){
                timer.cancel();
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (timer != null){
                timer.cancel();
            }
            unregisterReceiver(homeReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * IMMERSIVE keeps the bars hidden until the user swipes from an edge. That swipe fires the
     * visibility listener set in onCreate, which calls this method again.
     */
    private void hideSystemUI() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps the layout flags but drops the hide flags, so the bars show without the content being
     * resized.
     */
    private void showSystemUI() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        catch (Exception e){
            e.printStackTrace();
        }
    }
    // Repeatedly collapses the status bar panels while the lock is shown
    private void HideStatusbar(){
        try {
            // Each call creates a new Timer and overwrites the static field.
            timer = new Timer();
            task = new TimerTask() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    try {
                        // This goes through reflection to reach StatusBarManager's collapse
                        // method, which is named collapsePanels from JELLY_BEAN_MR1 and collapse
                        // before it. It runs on the Timer thread, and any failure is swallowed, so
                        // a failed tick is silent and the next tick tries again.
                        Object statusBarService = getSystemService("statusbar");
                        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                        Method method = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            method = statusbarManager.getMethod("collapsePanels");
                        } else {
                            method = statusbarManager.getMethod("collapse");
                        }
                        method.invoke(statusBarService);
                    } catch (Exception e) {

                    }
                }
            };
            // The first collapse runs at once, and then one runs every TIME_INTERVAL ms until the
            // timer is cancelled.
            timer.scheduleAtFixedRate(task, 0, TIME_INTERVAL);
        }
        catch (Exception e){}

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        // This flag is set before finishing, as it is in UnlockActivity.
        EUGeneralHelper.is_show_open_ad=true;
        finish();

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The screen found through the static reference is finished before UnlockActivity
            // starts, and FLAG_ACTIVITY_NEW_TASK starts it in a new task.
            if(lockActivity != null){
                lockActivity.finish();
            }
            Intent intent = new Intent(LockActivity.this, UnlockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return super.onDoubleTap(e);
        }
    }


}
