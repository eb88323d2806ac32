/*
 * Full-size overlay that draws the lock1 bitmap centred under the finger while it is down and
 * clears itself when the finger lifts. onTouchEvent updates point and touched, then invalidate
 * triggers onDraw, which reads them. Returning true for every event makes this view keep each
 * gesture it receives.
 */
package com.jalmevan.screentools.displaytools.rp.TouchLock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalmevan.screentools.displaytools.rp.R;

public class MyView extends View {

    Paint paint = new Paint();
    Bitmap lock_Image;
    /**
     * This holds the bitmap's top-left corner in view coordinates, not the raw touch position.
     */
    Point point = new Point();
    boolean touched = false;

    public MyView(Context context) {
        super(context);

        // The bitmap is decoded once here and reused on every draw.
        lock_Image = BitmapFactory.decodeResource(getResources(), R.drawable.lock1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw the lock image at the touch point while touched,
        // otherwise clear the canvas
        if (touched) {
            canvas.drawBitmap(lock_Image, point.x, point.y, paint);
        }
        else {
            // CLEAR mode erases the canvas to transparent rather than painting a colour over it.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // compare the value of X and Y when we
        // touch the screen and according to
        // that change the location of photo
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                // Half the bitmap size is subtracted to centre it. Example: a bitmap 200 wide
                // touched at x=500 gives point.x=400.
                point.x = event.getX() - lock_Image.getWidth()/2;
                point.y = event.getY() - lock_Image.getHeight()/2;
                Log.e("Touch Down:","xValue:"+point.x+"yValue:"+point.y);
                break;
            case MotionEvent.ACTION_MOVE:
                touched = true;
                point.x = event.getX() - lock_Image.getWidth()/2;
                point.y = event.getY() - lock_Image.getHeight()/2;
                break;
            case MotionEvent.ACTION_UP:
                touched = false;
                Log.e("Touch up:","xValue:"+point.x+"yValue:"+point.y);
                break;
            default:
                break;
        }
        // The view is invalidated after every event, so each down, move or up is redrawn.
        invalidate();
        return true;
    }

}
