/*
 * Stand-in for the colour picker library's ColorPickerView, which no registry here serves:
 * only the wheel type that the configure screen names.
 */
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        CIRCLE
    }
}
