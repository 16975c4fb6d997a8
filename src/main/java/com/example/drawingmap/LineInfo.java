/*
 * Holds a map line segment as two endpoints, stored as four separate coordinate doubles, plus a
 * color. Any coordinate not yet set holds DEFAULT_VALUE, which lies outside every valid latitude
 * and longitude, so isEmpty and isFull can tell how far the segment has been filled in.
 */
package com.example.drawingmap;

import com.google.android.gms.maps.model.LatLng;

public class LineInfo {

    /**
     * Marks an unset coordinate; 999.0 lies outside ±90 latitude and ±180 longitude, so it cannot
     * come from a real point.
     */
    public final static double DEFAULT_VALUE = 999.0;
    private double startLat = DEFAULT_VALUE, startLng = DEFAULT_VALUE, endLat = DEFAULT_VALUE, endLng = DEFAULT_VALUE;
    private int color;


    /**
     * Leaves all four coordinates at DEFAULT_VALUE, so isEmpty is true until a point is set.
     */
    public LineInfo(int color){
        this.color = color;
    }

    public LineInfo(LatLng start, LatLng end, int color){
        startLat = start.latitude;
        startLng = start.longitude;
        endLat = end.latitude;
        endLng = end.longitude;
        this.color = color;
    }

    @Override
    public String toString() {
        return "LineInfo{" +
                "startLat=" + startLat +
                ", startLng=" + startLng +
                ", endLat=" + endLat +
                ", endLng=" + endLng +
                ", color=" + color +
                '}';
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public int getColor() {
        return color;
    }

    /**
     * LatLng clamps latitude and wraps longitude, so an unset endpoint comes back as a
     * real-looking coordinate rather than 999; check isFull first.
     */
    public LatLng getFirstPoint(){
        return new LatLng(startLat, startLng);
    }

    public LatLng getSecondPoint(){
        return new LatLng(endLat, endLng);
    }

    /**
     * Sets only the start, so the segment is neither empty nor full until setSecondPoint is
     * called.
     */
    public void setFirstPoint(LatLng point){
        startLat = point.latitude;
        startLng = point.longitude;
    }

    public void setSecondPoint(LatLng point){
        endLat = point.latitude;
        endLng = point.longitude;
    }

    public boolean isEmpty(){
        return startLat == DEFAULT_VALUE && startLng == DEFAULT_VALUE && endLng == DEFAULT_VALUE && endLat == DEFAULT_VALUE;
    }

    /**
     * isEmpty and isFull are not opposites: a segment with only its first point set makes both
     * return false.
     */
    public boolean isFull(){
        return startLat != DEFAULT_VALUE && startLng != DEFAULT_VALUE && endLng != DEFAULT_VALUE && endLat != DEFAULT_VALUE;
    }
}
