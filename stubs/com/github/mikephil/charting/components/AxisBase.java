package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

// Stand-in for the chart library's AxisBase: the settings shared by the x and y axes. The chart
// draws only x labels (when enabled); grid and axis lines are recorded but never drawn.
public class AxisBase {
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float granularity = 1f;
    private ValueFormatter valueFormatter = new ValueFormatter() {};

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    // Step between two labels on the axis
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
