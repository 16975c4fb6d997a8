/*
 * Each bar change repaints the preview from getColor, and the Select button passes the current
 * colour to the callback, then dismisses the dialog only if enableAutoClose was called before the
 * click.
 */
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

// Stand-in for the colour picker dialog library's ColorPicker: a colour preview, one 0-255 SeekBar
// each for red, green and blue, and a "Select" button that hands the colour to the callback. The
// views are built in code.
public class ColorPicker extends Dialog {
    private final View preview;
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;
    private ColorPickerCallback callback;
    private boolean autoClose;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // 16 dp of padding, converted to pixels by screen density; at density 2 that is 32 px.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        preview = new View(activity);
        preview.setBackgroundColor(Color.rgb(red, green, blue));
        layout.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (80 * density)));

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redBar = addBar(layout, red, barListener);
        greenBar = addBar(layout, green, barListener);
        blueBar = addBar(layout, blue, barListener);

        Button selectButton = new Button(activity);
        selectButton.setText("Select");
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callback and auto close are read here, as the caller sets them after show()
                if (callback != null) callback.onColorChosen(getColor());
                if (autoClose) dismiss();
            }
        });
        layout.addView(selectButton);

        setContentView(layout);
    }

    private SeekBar addBar(LinearLayout layout, int value,
                           SeekBar.OnSeekBarChangeListener listener) {
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(listener);
        layout.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private int getColor() {
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    public void enableAutoClose() {
        autoClose = true;
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }
}
