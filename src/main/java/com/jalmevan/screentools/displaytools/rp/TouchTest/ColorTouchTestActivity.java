/*
 * Steps the whole screen through a fixed palette of colours, one per tap, so the user can check
 * each colour and see that touches register. onCreate first tints twelve swatch views with colour
 * resources, then loads two parallel arrays from resources: colour values and their names. The
 * touch listener on the root layout reads the shared index count, paints the background, shows the
 * name and hex code, then advances the index and wraps it back to zero. Back sets a static helper
 * flag and closes the screen.
 */
package com.jalmevan.screentools.displaytools.rp.TouchTest;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;

public class ColorTouchTestActivity extends AppCompatActivity
{
    /**
     * Root layout: it receives every tap, and its background shows the current colour.
     */
    RelativeLayout main_layout;
    TextView text_color_name,text_color_code;

    /**
     * Twelve swatch views. Each one is tinted once in onCreate and not changed afterwards.
     */
    ImageView img_shape1,img_shape2,img_shape3,img_shape4,img_shape5,img_shape6,img_shape7,img_shape8,img_shape9,img_shape10,img_shape11,img_shape12;

    /**
     * Index into both colorarray and colorname for the next tap. It runs from 0 to 11, then wraps
     * to 0. It is not saved, so a recreated activity starts again at 0.
     */
    int count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colortest);

        main_layout = findViewById(R.id.main_layout);
        text_color_name = findViewById(R.id.text_color_name);
        text_color_code = findViewById(R.id.text_color_code);

        img_shape1 = findViewById(R.id.img_shape1);
        img_shape2 = findViewById(R.id.img_shape2);
        img_shape3 = findViewById(R.id.img_shape3);
        img_shape4 = findViewById(R.id.img_shape4);
        img_shape5 = findViewById(R.id.img_shape5);
        img_shape6 = findViewById(R.id.img_shape6);
        img_shape7 = findViewById(R.id.img_shape7);
        img_shape8 = findViewById(R.id.img_shape8);
        img_shape9 = findViewById(R.id.img_shape9);
        img_shape10 = findViewById(R.id.img_shape10);
        img_shape11 = findViewById(R.id.img_shape11);
        img_shape12 = findViewById(R.id.img_shape12);

        // mutate gives this view its own drawable state, so setColor does not recolour other views
        // that share the same background resource. The cast requires the background to be a
        // GradientDrawable; any other type throws ClassCastException. The same three steps repeat
        // for each swatch below.
        GradientDrawable shape_col_black = (GradientDrawable) img_shape1.getBackground().mutate();
        shape_col_black.setColor(ContextCompat.getColor(this, R.color.black));
        shape_col_black.invalidateSelf();

        GradientDrawable shape_col_dkgray = (GradientDrawable) img_shape2.getBackground().mutate();
        shape_col_dkgray.setColor(ContextCompat.getColor(this, R.color.dkgray));
        shape_col_dkgray.invalidateSelf();

        GradientDrawable shape_col_gray = (GradientDrawable) img_shape3.getBackground().mutate();
        shape_col_gray.setColor(ContextCompat.getColor(this, R.color.gray));
        shape_col_gray.invalidateSelf();

        GradientDrawable shape_col_ltgray = (GradientDrawable) img_shape4.getBackground().mutate();
        shape_col_ltgray.setColor(ContextCompat.getColor(this, R.color.ltgray));
        shape_col_ltgray.invalidateSelf();

        GradientDrawable shape_col_white = (GradientDrawable) img_shape5.getBackground().mutate();
        shape_col_white.setColor(ContextCompat.getColor(this, R.color.white));
        shape_col_white.invalidateSelf();

        GradientDrawable shape_col_red = (GradientDrawable) img_shape6.getBackground().mutate();
        shape_col_red.setColor(ContextCompat.getColor(this, R.color.red));
        shape_col_red.invalidateSelf();

        GradientDrawable shape_col_green = (GradientDrawable) img_shape7.getBackground().mutate();
        shape_col_green.setColor(ContextCompat.getColor(this, R.color.green));
        shape_col_green.invalidateSelf();

        GradientDrawable shape_col_blue = (GradientDrawable) img_shape8.getBackground().mutate();
        shape_col_blue.setColor(ContextCompat.getColor(this, R.color.blue));
        shape_col_blue.invalidateSelf();

        GradientDrawable shape_col_yellow = (GradientDrawable) img_shape9.getBackground().mutate();
        shape_col_yellow.setColor(ContextCompat.getColor(this, R.color.yellow));
        shape_col_yellow.invalidateSelf();

        GradientDrawable shape_col_cyan = (GradientDrawable) img_shape10.getBackground().mutate();
        shape_col_cyan.setColor(ContextCompat.getColor(this, R.color.cyan));
        shape_col_cyan.invalidateSelf();

        GradientDrawable shape_col_magenta = (GradientDrawable) img_shape11.getBackground().mutate();
        shape_col_magenta.setColor(ContextCompat.getColor(this, R.color.magenta));
        shape_col_magenta.invalidateSelf();

        GradientDrawable shape_col_orange = (GradientDrawable) img_shape12.getBackground().mutate();
        shape_col_orange.setColor(ContextCompat.getColor(this, R.color.orange));
        shape_col_orange.invalidateSelf();

        // The two arrays are read by position together, so name i must describe colour i. The tap
        // handler indexes both with count, up to 11.
        final int[] colorarray = getResources().getIntArray(R.array.ingr_color_arr);
        final String[] colorname = getResources().getStringArray(R.array.ingr_color_name);


        main_layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // Only ACTION_DOWN is handled, so each press advances the colour exactly once,
                // however the finger moves or lifts.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        // Masking with 0xFFFFFF drops the alpha byte, so the code always has six
                        // hex digits. For example, 0xFFFF0000 becomes #FF0000.
                        String colorCode = String.format("#%06X", (0xFFFFFF & colorarray[count]));
                        main_layout.setBackgroundColor(colorarray[count]);
                        text_color_name.setText(colorname[count]);
                        text_color_code.setText(colorCode);
                        // The index advances only while it is at most 10, so the last index shown
                        // is 11, and the next tap shows entry 0 again: 12 steps per cycle.
                        if (count <= 10)
                        {
                            count += 1;
                        } else
                        {
                            count = 0;
                        }

                        break;
                }


                // Returning false leaves the event unconsumed. Only the down action matters here.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // BackScreen runs after the default back handling. It sets the static
        // EUGeneralHelper.is_show_open_ad flag, then finishes.
        BackScreen();
    }

    private void BackScreen()
    {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
