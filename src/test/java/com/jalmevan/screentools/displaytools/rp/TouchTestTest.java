/*
 * Opens the touch tests from the home screen and checks each one through its views. open clicks a
 * button, asserts which activity the click started and builds it; touch dispatches a
 * single-pointer MotionEvent; pixel renders a view into a bitmap and reads one colour.
 * TouchLockTest imports touchScreen, touch and pixel, so their behaviour is shared with it.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmevan.screentools.displaytools.rp.TouchTest.ColorTouchTestActivity;
import com.jalmevan.screentools.displaytools.rp.TouchTest.FullScreenTouchActivity;
import com.jalmevan.screentools.displaytools.rp.TouchTest.MultitouchTestActivity;
import com.jalmevan.screentools.displaytools.rp.TouchTest.TouchTestTypesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The touch tests, opened from the home screen's touch-test button. */
@RunWith(RobolectricTestRunner.class)
public class TouchTestTest {

    /** Clicks button on from and builds the activity it starts, which must be of class cls. */
    static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        // Robolectric records a started activity instead of running it, so the Intent is taken
        // from the shadow and built here; it is the click's only if no earlier start is still
        // queued.
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static TouchTestTypesActivity touchScreen() {
        // The notification permission is held before StartActivity is built, so the start screen
        // opens with it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return open(start, R.id.btn_touch_test, TouchTestTypesActivity.class);
    }

    static boolean touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the result is whether the view hierarchy
        // consumed the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static int pixel(View v, int x, int y) {
        // The view must already have non-zero size, as createBitmap rejects a zero width or
        // height; ARGB_8888 keeps alpha so transparent and opaque pixels differ.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void colourTestShowsTheTwelveColoursAndWrapsAfterTheTwelfth() {
        ColorTouchTestActivity a = open(touchScreen(), R.id.btn_color_test, ColorTouchTestActivity.class);
        // The sixth swatch is red, matching the sixth colour of the cycle checked below in
        // seen[5].
        GradientDrawable swatch = (GradientDrawable) a.findViewById(R.id.img_shape6).getBackground();
        assertEquals(Color.RED, swatch.getColor().getDefaultColor());
        View screen = a.findViewById(R.id.main_layout);
        TextView name = a.findViewById(R.id.text_color_name), code = a.findViewById(R.id.text_color_code);
        String[] seen = new String[13];
        // Thirteen taps: the first shows Black, the sixth Red, the twelfth Orange and the
        // thirteenth Black again, so the cycle holds twelve colours and wraps; the background ends
        // black as well.
        for (int i = 0; i < 13; i++) {
            touch(screen, MotionEvent.ACTION_DOWN, 5, 5);
            seen[i] = name.getText() + " " + code.getText();
        }
        assertEquals("Black #000000", seen[0]);
        assertEquals("Red #FF0000", seen[5]);
        assertEquals("Orange #FF8000", seen[11]);
        assertEquals("Black #000000", seen[12]);
        assertEquals(Color.BLACK, ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void fullScreenTestDrawsTheFingersPath() {
        FullScreenTouchActivity a = open(touchScreen(), R.id.btn_screen_Touch, FullScreenTouchActivity.class);
        View decor = a.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, 100, 100);
        touch(decor, MotionEvent.ACTION_MOVE, 300, 400);
        touch(decor, MotionEvent.ACTION_UP, 300, 400);
        RectF bounds = new RectF();
        a.touchView.path.computeBounds(bounds, true);
        // The path runs from the down point (100,100) to the move point (300,400), so its exact
        // bounds are those two corners.
        assertEquals(new RectF(100, 100, 300, 400), bounds);
        // (200,250) is the midpoint of the segment from (100,100) to (300,400), so green there
        // shows the path was stroked along the line.
        assertEquals(Color.GREEN, pixel(a.touchView, 200, 250));
    }

    @Test
    public void multitouchTestCountsTheFingersDown() {
        MultitouchTestActivity a = open(touchScreen(), R.id.btn_multitouch, MultitouchTestActivity.class);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at (100,300) and finger 1 at (250,300).
            at[i].x = 100 + 150 * i;
            at[i].y = 300;
        }
        View decor = a.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Pointer index 1 goes in the action's bits from 8 up, the pointer-index shift, and the
        // event now carries both pointers.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2, a.touchView.pointers.size());
        // A cyan mark under finger 1 at (250,300) while it is down, and black there after it
        // lifts, shows the drawing follows the tracked pointers.
        assertEquals(Color.CYAN, pixel(a.touchView, 250, 300));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(1, a.touchView.pointers.size());
        assertEquals(Color.BLACK, pixel(a.touchView, 250, 300));
    }
}
