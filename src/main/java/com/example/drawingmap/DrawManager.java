/*
 * Draws line segments on a GoogleMap and records each one as a LineInfo. drawLocation extends the
 * user's track from drawedPosition in color. drawSketch turns touch input into sketch segments in
 * sketchColor. While drawOnlyOnSketch is set, drawLocation stops drawing freely. Instead,
 * aimToSketch snaps the track onto the first or last sketch segment when the location comes near
 * one of its points, and uses up sketch segments as they are reached. setMap must be called before
 * anything is drawn.
 */
package com.example.drawingmap;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.List;

public class DrawManager {
    /**
     * Minimum distance, as measured by MoveManager.calculateDistance, between a new segment's
     * start and the end of the previous sketch segment. A closer touch is skipped and leaves the
     * open segment empty.
     */
    private static final int SKETCH_LINES_DISTANCE = 5;

    /**
     * paintFlag gates only drawLocation. deleteFlag is only stored and returned here.
     */
    private boolean paintFlag = true;
    private boolean deleteFlag = false;
    private boolean drawOnlyOnSketch = false;
    /**
     * linesInfo holds track segments from drawLocation and aimToSketch. sketchInfo holds sketch
     * segments, and its last entry is normally the open one that drawSketch is filling.
     */
    private ArrayList<LineInfo> linesInfo = new ArrayList<>();
    private ArrayList<LineInfo> sketchInfo = new ArrayList<>();
    /**
     * Time of the last accepted touch, used by drawSketch to throttle input.
     */
    private long lastDrawTime = 0;
    /**
     * End of the track so far. Each new track segment starts here.
     */
    private LatLng drawedPosition;
    private GoogleMap mMap;
    int color;
    int sketchColor;

    public void drawLocation(LatLng loc){
        // Updates are dropped without moving drawedPosition. After painting resumes, the first
        // segment is drawn from the last point painted before the pause.
        if (!paintFlag) return;

        if (drawedPosition != null) {
            if (drawOnlyOnSketch) {
                if (sketchInfo.size() != 0) {
                    // drawSketch keeps an open segment last, so the last drawn one is at size - 2.
                    aimToSketch(sketchInfo.get(0), sketchInfo.get(Math.max(sketchInfo.size() - 2, 0)), loc);
                }
                return;
            }

            // Updates within 6 of the last drawn point are dropped and drawedPosition stays put.
            // Small moves therefore add up until the total passes 6, and then one segment is
            // drawn. With no map set, the point is skipped in the same way.
            if (MoveManager.calculateDistance(loc, drawedPosition) > 6) {
                if (mMap != null) {
                    mMap.addPolyline(new PolylineOptions().add(drawedPosition, loc).color(color)
                            .clickable(true).width(15).endCap(new RoundCap()).startCap(new RoundCap()));
                    linesInfo.add(new LineInfo(drawedPosition, loc, color));
                    drawedPosition = loc;
                }
            }
        } else {
            // The first fix only sets the start point; nothing is drawn yet.
            drawedPosition = loc;
        }
    }

    /**
     * Tries the first sketch segment, then the last. The first target within 15 of loc gets a
     * track segment drawn from drawedPosition to that point, drawedPosition moves there, and the
     * method returns true. It returns false if neither target is near. When isFull is true the
     * target is the segment's start, which is then overwritten with DEFAULT_VALUE. Otherwise the
     * target is its end, and reaching it removes the segment. Example: a distance of 10 snaps; a
     * distance of 20 does not. With one sketch segment, first and last are the same object.
     */
    public boolean aimToSketch(LineInfo firstSketchInfo, LineInfo lastSketchInfo, LatLng loc) {
        //первая линия эскиза не прорисована
        if (sketchInfo.get(0).isFull()) {
            if (MoveManager.calculateDistance(loc, firstSketchInfo.getFirstPoint()) < 15) {
                mMap.addPolyline(new PolylineOptions().add(drawedPosition, firstSketchInfo.getFirstPoint()).color(color)
                        .clickable(true).width(15).endCap(new RoundCap()).startCap(new RoundCap()));
                linesInfo.add(new LineInfo(drawedPosition, firstSketchInfo.getFirstPoint(), color));
                drawedPosition = firstSketchInfo.getFirstPoint();

                // Writing DEFAULT_VALUE into the start marks it as reached; drawSketch also will not
                // close a segment whose start latitude is DEFAULT_VALUE.
                firstSketchInfo.setStartLat(LineInfo.DEFAULT_VALUE);
                firstSketchInfo.setStartLng(LineInfo.DEFAULT_VALUE);
                return true;
            }
        } else {
            if (MoveManager.calculateDistance(loc, firstSketchInfo.getSecondPoint()) < 15)
            {
                mMap.addPolyline(new PolylineOptions().add(drawedPosition, firstSketchInfo.getSecondPoint()).color(color)
                        .clickable(true).width(15).endCap(new RoundCap()).startCap(new RoundCap()));
                linesInfo.add(new LineInfo(drawedPosition, firstSketchInfo.getSecondPoint(), color));
                drawedPosition = firstSketchInfo.getSecondPoint();
                // Removing index 0 shifts the list, so the next call treats the following segment
                // as the first.
                sketchInfo.remove(0);
                return true;
            }
        }

        if (lastSketchInfo.isFull()) {
            if (MoveManager.calculateDistance(loc, lastSketchInfo.getFirstPoint()) < 15) {
                mMap.addPolyline(new PolylineOptions().add(drawedPosition, lastSketchInfo.getFirstPoint()).color(color)
                        .clickable(true).width(15).endCap(new RoundCap()).startCap(new RoundCap()));
                linesInfo.add(new LineInfo(drawedPosition, lastSketchInfo.getFirstPoint(), color));
                drawedPosition = lastSketchInfo.getFirstPoint();

                lastSketchInfo.setStartLat(LineInfo.DEFAULT_VALUE);
                lastSketchInfo.setStartLng(LineInfo.DEFAULT_VALUE);
                return true;
            }
        } else {
            if (MoveManager.calculateDistance(loc, lastSketchInfo.getSecondPoint()) < 15) {
                mMap.addPolyline(new PolylineOptions().add(drawedPosition, lastSketchInfo.getSecondPoint()).color(color)
                        .clickable(true).width(15).endCap(new RoundCap()).startCap(new RoundCap()));
                linesInfo.add(new LineInfo(drawedPosition, lastSketchInfo.getSecondPoint(), color));
                drawedPosition = lastSketchInfo.getSecondPoint();

                sketchInfo.remove(lastSketchInfo);

                return true;
            }
        }
        return false;
    }

    public void drawLine(LineInfo lineInfo){
        // Segments for which isFull is false are skipped, so a half-set segment is never drawn.
        if(!lineInfo.isFull()) return;
        PolylineOptions options = new PolylineOptions().add(lineInfo.getFirstPoint(), lineInfo.getSecondPoint());
        options.color(lineInfo.getColor());
        options.clickable(true);
        options.width(15);
        options.endCap(new RoundCap()).startCap(new RoundCap());
        mMap.addPolyline(options);
    }

    public void drawFromList(List<LineInfo> list){
        for(LineInfo line : list){
            // Each endpoint is logged before drawing. Lines are not added to linesInfo or
            // sketchInfo, so loaded lines exist only on the map.
            Log.i("LOADED_DATA", String.valueOf(line.getFirstPoint()));
            Log.i("LOADED_DATA", String.valueOf(line.getSecondPoint()));
            drawLine(line);
        }
    }

    /**
     * Converts the touch's screen pixel position to a LatLng through the map projection. A segment
     * for which isEmpty is true takes the point as its start. Otherwise the segment's end is set,
     * the segment is drawn, and a fresh segment is appended. Each segment therefore ends at one
     * accepted point, and the next one starts at a later accepted point.
     */
    public void drawSketch(MotionEvent event){
        if(mMap == null) return;
        Point pointOnScreen = new Point((int)event.getX(), (int)event.getY());
        Log.i("TOUCH LISTENER", String.valueOf(event.getAction()));
        // Throttle: if the last touch was accepted at 1000 ms, events at 1010 and 1015 are ignored
        // and one at 1016 is taken.
        if(System.currentTimeMillis() > lastDrawTime + 15) {
            //первая точка эскиза в любом случае
            if (sketchInfo.size() == 0) {
                sketchInfo.add(new LineInfo(sketchColor));
            }
            LatLng drawPosition = mMap.getProjection().fromScreenLocation(pointOnScreen);
            lastDrawTime = System.currentTimeMillis();
            Log.i("TOUCH LISTENER", sketchInfo.toString());
            LineInfo lastDrawLineInfo = sketchInfo.get(sketchInfo.size() - 1);
            // A segment left with only a start is closed onto itself as a dot, so the new stroke
            // does not join the previous one.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if(lastDrawLineInfo.getStartLat() != LineInfo.DEFAULT_VALUE && !lastDrawLineInfo.isFull()){
                    lastDrawLineInfo.setSecondPoint(lastDrawLineInfo.getFirstPoint());
                    drawLine(lastDrawLineInfo);
                    sketchInfo.add(new LineInfo(sketchColor));
                    lastDrawLineInfo = sketchInfo.get(sketchInfo.size() - 1);
                }
            }
            if(lastDrawLineInfo.isEmpty()) {
                // With fewer than two segments there is no previous end to compare, so the point
                // is always taken. Otherwise a point within SKETCH_LINES_DISTANCE of the previous
                // segment's end is ignored until the touch moves farther.
                if(sketchInfo.size() < 2 || MoveManager.calculateDistance(drawPosition, sketchInfo.get(sketchInfo.size()-2).getSecondPoint()) > SKETCH_LINES_DISTANCE) {
                    lastDrawLineInfo.setFirstPoint(drawPosition);
                }
            } else {
                // The segment is closed only while its end is unset, meaning either end coordinate
                // equals DEFAULT_VALUE.
                if (lastDrawLineInfo.getEndLat() == LineInfo.DEFAULT_VALUE || lastDrawLineInfo.getEndLng() == LineInfo.DEFAULT_VALUE) {
                    lastDrawLineInfo.setSecondPoint(drawPosition);
                    drawLine(lastDrawLineInfo);
                    sketchInfo.add(new LineInfo(sketchColor));
                }
            }
        }
    }

    public boolean isPaintFlag() {
        return paintFlag;
    }

    public void setPaintFlag(boolean paintFlag) {
        this.paintFlag = paintFlag;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setDrawOnlyOnSketch(boolean drawOnlyOnSketch) {
        this.drawOnlyOnSketch = drawOnlyOnSketch;
    }

    /**
     * Returns the list object itself, so a caller's changes show up in later drawing.
     */
    public ArrayList<LineInfo> getLinesInfo() {
        return linesInfo;
    }

    /**
     * Later track segments are appended to the list passed in here.
     */
    public void setLinesInfo(ArrayList<LineInfo> linesInfo) {
        this.linesInfo = linesInfo;
    }

    /**
     * Returns the live list that drawSketch and aimToSketch change.
     */
    public ArrayList<LineInfo> getSketchInfo() {
        return sketchInfo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public LatLng getDrawedPosition() {
        return drawedPosition;
    }

    /**
     * Setting null restarts the track: the next drawLocation only records its position and draws
     * nothing.
     */
    public void setDrawedPosition(LatLng currentPosition) {
        this.drawedPosition = currentPosition;
    }

    public void setMap(GoogleMap mMap) {
        this.mMap = mMap;
    }

    public void setSketchColor(int sketchColor) {
        this.sketchColor = sketchColor;
    }
}
