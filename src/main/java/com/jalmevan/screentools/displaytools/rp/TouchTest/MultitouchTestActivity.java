/*
 * Draws a cyan circle under each finger on the screen and a white finger count, in a full-screen
 * view. onCreation installs a MultitouchView as the content and then calls
 * FullScreenTouchActivity.hideSystemBars. The view's onTouchEvent rebuilds the pointers map from
 * each event and invalidates. onDraw paints straight from that map, so the map is the only state
 * the two methods share.
 */
package com.jalmevan.screentools.displaytools.rp.TouchTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.jalmevan.screentools.displaytools.rp.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Multitouch test: a circle under each finger that is down, and how many are down.
 */
public class MultitouchTestActivity extends BaseActivity {

    public MultitouchView touchView;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        touchView = new MultitouchView(this);
        setContentView(touchView);
        FullScreenTouchActivity.hideSystemBars(this);
    }

    public static class MultitouchView extends View {
        /** Position of each finger down, by pointer id. Its size is the count drawn on screen. */
        public final Map<Integer, PointF> pointers = new LinkedHashMap<>();
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        public MultitouchView(Context context) {
            super(context);
            // Sizes below are dp times density: at density 3 the circle radius of 40 becomes 120
            // px and the text size of 28 becomes 84 px.
            density = getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.BLACK);
            circlePaint.setColor(Color.CYAN);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(28 * density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // The map is rebuilt from scratch on every event rather than updated, so it mirrors
            // exactly the pointers the latest event reports. After ACTION_UP or ACTION_CANCEL it
            // stays empty and the count reads 0.
            pointers.clear();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    pointers.put(event.getPointerId(i), new PointF(event.getX(i), event.getY(i)));
                }
                // The lifting finger is still in this event; it is no longer down.
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    // Example: with two fingers down, one lifts. The event carries 2 pointers and
                    // both are put, then the one at the action index is removed, leaving 1.
                    pointers.remove(event.getPointerId(event.getActionIndex()));
                }
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps receiving the later move and up
            // events after ACTION_DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (PointF p : pointers.values()) {
                canvas.drawCircle(p.x, p.y, 40 * density, circlePaint);
            }
            canvas.drawText("Fingers: " + pointers.size(), 24 * density, 64 * density, textPaint);
        }
    }
}
