package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

// Stand-in for the chart library's ValueFormatter: turns point values and axis values into label
// text. Subclasses override the label they need.
public abstract class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("0.#");

    public String getPointLabel(Entry entry) {
        return format.format(entry.getY());
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return format.format(value);
    }
}
