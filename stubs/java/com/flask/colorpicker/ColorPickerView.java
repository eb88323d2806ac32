// Stand-in for QuadFlask's ColorPickerView: the colour wheel is not rebuilt; only its wheel-type
// names remain, and ColorPickerDialogBuilder shows swatches instead.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER
    }
}
