/*
 * Room entity for one row of the "walk_statistics" table, recording a single trip tied to a
 * drawing through drawingId. It holds the trip's date as a long, a time string, the way length,
 * burned calories, duration and a transport type code. All fields are plain values with getters
 * and setters for Room to read and fill.
 */
package com.example.drawingmap.Room.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "walk_statistics")
public class WalkStatistics {
    /**
     * Codes for transportType: 0 means on foot and 1 means by bike; the field itself accepts any
     * int.
     */
    public static final int ON_FOOT = 0;
    public static final int BY_BIKE = 1;

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    private long date;

    /**
     * Because the id is a primitive long, Room treats 0 as not set and assigns a generated id when
     * a new row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * No foreign key is declared, so Room does not check that a drawing with this id exists.
     */
    private long drawingId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDrawingId() {
        return drawingId;
    }

    public void setDrawingId(long drawingId) {
        this.drawingId = drawingId;
    }

    public int getWayLength() {
        return wayLength;
    }

    public void setWayLength(int wayLength) {
        this.wayLength = wayLength;
    }

    public int getBurnedCalories() {
        return burnedCalories;
    }

    public void setBurnedCalories(int burnedCalories) {
        this.burnedCalories = burnedCalories;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    private int wayLength;
    private int burnedCalories;
    private int duration;
    private int transportType;
}
