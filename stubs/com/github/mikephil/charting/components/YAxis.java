package com.github.mikephil.charting.components;

// Stand-in for the chart library's YAxis. The chart draws no y labels.
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
