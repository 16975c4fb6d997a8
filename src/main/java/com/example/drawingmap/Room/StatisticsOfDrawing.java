package com.example.drawingmap.Room;

/**
 * Totals of the walk_statistics rows that belong to one drawing.
 */
public class StatisticsOfDrawing {
    public long wayLength;
    public long burnedCalories;
    public long duration;
}
