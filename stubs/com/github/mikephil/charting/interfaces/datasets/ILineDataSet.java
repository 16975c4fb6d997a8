package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

// Stand-in for the chart library's ILineDataSet: what the chart reads to draw one line.
public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleColor();

    ValueFormatter getValueFormatter();

    float getValueTextSize();

    int getValueTextColor();
}
