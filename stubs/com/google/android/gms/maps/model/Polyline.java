package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK Polyline: a line the map keeps in its list and draws until removed.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean clickable;
    private final Cap startCap;
    private final Cap endCap;
    private final List<Polyline> owner;
    private final Runnable redraw;

    /**
     * Made by the map: owner is the map's list of polylines, redraw repaints the map view.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        clickable = options.clickable;
        startCap = options.startCap;
        endCap = options.endCap;
        this.owner = owner;
        this.redraw = redraw;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }
}
