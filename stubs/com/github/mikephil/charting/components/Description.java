package com.github.mikephil.charting.components;

// Stand-in for the chart library's Description. The app only passes null (no description text),
// so it has no members.
public class Description {
}
