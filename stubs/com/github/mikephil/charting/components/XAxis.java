package com.github.mikephil.charting.components;

// Stand-in for the chart library's XAxis. Its labels are always drawn under the chart.
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
