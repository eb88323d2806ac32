// Stand-in for daasuu's BubbleLayout: a FrameLayout with a plain rounded bubble background
// (no arrow), used when the XML gives it no background of its own.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            float dp = getResources().getDisplayMetrics().density;
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(Color.WHITE);
            bubble.setCornerRadius(12 * dp);
            bubble.setStroke(Math.round(dp), Color.LTGRAY);
            setBackground(bubble);
        }
    }
}
