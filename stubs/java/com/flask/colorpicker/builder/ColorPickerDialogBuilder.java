// Stand-in for QuadFlask's ColorPickerDialogBuilder: a small replacement. The dialog opens at the
// initial colour and offers a row of swatches and, with showColorEdit(true), a hex box; the
// positive button hands the chosen colour on. Wheel type and density have no wheel to shape.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private static final int[] SWATCHES = {0xFFFFEB3B, 0xFFFF9800, 0xFFFF5722, 0xFFF44336,
            0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF4CAF50};

    private final AlertDialog.Builder dialog;
    private final Context context;
    private int color = Color.WHITE;
    private boolean showEdit;
    private int editTextColor = Color.BLACK;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;
    private View preview;
    private EditText edit;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        color = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        dialog.setPositiveButton(text, (d, which) -> listener.onClick(d, color, new Integer[]{color}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setNegativeButton(text, listener);
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        showEdit = show;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int textColor) {
        editTextColor = textColor;
        return this;
    }

    /**
     * Unlike the library's dialog, which holds a colour wheel, this one builds a preview strip, a
     * row of eight fixed swatches and, if asked, the hex box.
     */
    public AlertDialog build() {
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(16 * dp, 8 * dp, 16 * dp, 0);
        preview = new View(context);
        preview.setBackgroundColor(color);
        root.addView(preview, new LinearLayout.LayoutParams(-1, 48 * dp));
        LinearLayout row = new LinearLayout(context);
        for (int swatch : SWATCHES) {
            View v = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(swatch);
            v.setBackground(dot);
            v.setOnClickListener(x -> pick(swatch, true));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 32 * dp, 1);
            lp.setMargins(2 * dp, 8 * dp, 2 * dp, 8 * dp);
            row.addView(v, lp);
        }
        root.addView(row);
        if (showEdit) {
            edit = new EditText(context);
            edit.setSingleLine(true);
            edit.setTextColor(editTextColor);
            edit.setText(hex(color));
            edit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                }

                public void onTextChanged(CharSequence s, int a, int b, int c) {
                }

                public void afterTextChanged(Editable s) {
                    try {
                        String text = s.toString().trim();
                        pick(Color.parseColor(text.startsWith("#") ? text : "#" + text), false);
                    } catch (IllegalArgumentException notAColourYet) {
                        // Half-typed: keep the last colour.
                    }
                }
            });
            root.addView(edit);
        }
        return dialog.setView(root).create();
    }

    /**
     * Each new colour goes to both listeners at once, whereas the library's wheel calls the
     * changed listener while dragging and the selected listener on release. Picking the colour
     * already held calls neither listener.
     */
    private void pick(int picked, boolean fromSwatch) {
        if (picked == color) {
            return;
        }
        color = picked;
        preview.setBackgroundColor(picked);
        if (fromSwatch && edit != null) {
            edit.setText(hex(picked));
        }
        if (changedListener != null) {
            changedListener.onColorChanged(picked);
        }
        if (selectedListener != null) {
            selectedListener.onColorSelected(picked);
        }
    }

    private static String hex(int c) {
        return String.format("#%08X", c);
    }
}
