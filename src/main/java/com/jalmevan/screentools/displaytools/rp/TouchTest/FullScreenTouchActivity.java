/*
 * Full-screen touch test whose one view records each touch into a single Path and redraws it in
 * green on black. The activity hides the system bars and lays content under them, so the view gets
 * touches across the whole display. Strokes pile up in the same path for as long as the view
 * lives.
 */
package com.jalmevan.screentools.displaytools.rp.TouchTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.jalmevan.screentools.displaytools.rp.BaseActivity;

/** Full-screen touch test: the finger's path is drawn wherever touches register. */
public class FullScreenTouchActivity extends BaseActivity {

    public TouchPathView touchView;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        touchView = new TouchPathView(this);
        setContentView(touchView);
        hideSystemBars(this);
    }

    /** Hides the system bars; an edge swipe shows them for a while. */
    static void hideSystemBars(Activity activity) {
        // Lets the content lay out under the bar areas, so hidden bars leave no inset around the
        // view.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (controller != null) {
            // Bars shown by a swipe appear over the content instead of resizing it, so the view
            // keeps its full size.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /** Draws one Path: each ACTION_DOWN starts a stroke, each ACTION_MOVE extends it. */
    public static class TouchPathView extends View {
        public final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TouchPathView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Converts 6 dp to pixels, for example 18 px at a density of 3.0.
            paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo starts a new contour without a line from the last stroke, so separate
                    // touches stay apart.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Samples batched between frames arrive as history. Adding them before the
                    // current point keeps fast strokes following the finger instead of cutting
                    // straight to the latest position.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Up, cancel and extra-pointer actions add nothing but are still consumed.
                    // Because getX and getY read pointer index 0, only that pointer is drawn.
                    return true;
            }
            invalidate();
            // Returning true for ACTION_DOWN is what makes the view receive the later moves of the
            // same gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
