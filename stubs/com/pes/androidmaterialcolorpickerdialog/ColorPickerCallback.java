package com.pes.androidmaterialcolorpickerdialog;

// Stand-in for the colour picker dialog library's callback: receives the chosen colour.
public interface ColorPickerCallback {
    void onColorChosen(int color);
}
