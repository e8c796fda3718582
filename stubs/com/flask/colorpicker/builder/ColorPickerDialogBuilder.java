/*
 * Stand-in for the colour picker library's dialog builder (the library is not served here).
 * build() gives a plain AlertDialog with the title and a list of colours: the initial colour,
 * pre-selected, then `density` colours round the hue wheel, all with the initial colour's alpha.
 * Picking one tells the OnColorSelectedListener; the positive button hands the picked colour to
 * its ColorPickerClickListener; the negative button calls its own listener.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 10;
    private OnColorSelectedListener onColorSelectedListener;
    private CharSequence positiveText, negativeText;
    private ColorPickerClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private int selectedColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** The stand-in draws every wheel type as the same list. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener onClickListener) {
        positiveText = text;
        positiveListener = onClickListener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        negativeText = text;
        negativeListener = onClickListener;
        return this;
    }

    public AlertDialog build() {
        // The library's own builder puts a colour wheel view in the dialog. Here, density only
        // sets how many hue rows follow the initial colour: the default of 10 gives 11 rows, with
        // hues 0, 36 and so on up to 324 degrees.
        final Integer[] colors = new Integer[density + 1];
        CharSequence[] labels = new CharSequence[colors.length];
        colors[0] = initialColor;
        for (int i = 1; i < colors.length; i++) {
            float[] hsv = {360f * (i - 1) / density, 1f, 1f};
            colors[i] = Color.HSVToColor(Color.alpha(initialColor), hsv);
        }
        for (int i = 0; i < colors.length; i++) {
            SpannableString label = new SpannableString("\u25A0 " + String.format("#%08X", colors[i]));
            label.setSpan(new ForegroundColorSpan(colors[i] | 0xFF000000), 0, 1, 0);
            labels[i] = label;
        }
        selectedColor = initialColor;
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedColor = colors[which];
                        if (onColorSelectedListener != null) {
                            onColorSelectedListener.onColorSelected(selectedColor);
                        }
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The library passes the colours of its preview slots as allColors. This
                        // stub passes every row of the list instead.
                        positiveListener.onClick(dialog, selectedColor, colors);
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
