/*
 * Repaints from the map's polyline list and current projection on each invalidate, and turns a
 * touch that ends within the touch slop into a hit test from the top polyline down.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.RoundCap;

import java.util.List;

/**
 * Part of the Maps SDK stand-in: the view a GoogleMap draws in. A light background with each
 * polyline on top; a tap near a clickable polyline goes to the map's click listener.
 */
@SuppressLint("ViewConstructor")
class MapCanvasView extends View {
    private static final int BACKGROUND = 0xfff2efe9;
    /** Extra reach of a tap beyond half the line width, in dp. */
    private static final float TAP_TOLERANCE_DP = 8;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean tapping = false;
    private float downX;
    private float downY;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Polyline polyline : map.polylines) {
            List<LatLng> points = polyline.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF point = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            // Both ends share one cap here: a polyline whose two caps differ is drawn with butt
            // caps at both ends, while the library draws each end's own cap.
            boolean round = polyline.getStartCap() instanceof RoundCap && polyline.getEndCap() instanceof RoundCap;
            paint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapping = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Gestures are used only for taps: unlike the library's map, dragging or pinching
                // never moves the camera.
                if (tapping && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    tap(event.getX(), event.getY());
                }
                tapping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapping = false;
                break;
        }
        // Taking the whole gesture, so the ACTION_UP comes here too.
        return true;
    }

    /**
     * Hands the topmost clickable polyline within reach of (x, y) to the listener.
     */
    private void tap(float x, float y) {
        GoogleMap.OnPolylineClickListener listener = map.polylineClickListener;
        if (listener == null) return;
        Projection projection = map.getProjection();
        float tolerance = TAP_TOLERANCE_DP * getResources().getDisplayMetrics().density;
        for (int i = map.polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = map.polylines.get(i);
            if (polyline.isClickable() && isNear(polyline, projection, x, y, polyline.getWidth() / 2 + tolerance)) {
                listener.onPolylineClick(polyline);
                return;
            }
        }
    }

    private static boolean isNear(Polyline polyline, Projection projection, float x, float y, float reach) {
        List<LatLng> points = polyline.getPoints();
        for (int i = 0; i + 1 < points.size(); i++) {
            PointF a = projection.toScreenLocation(points.get(i));
            PointF b = projection.toScreenLocation(points.get(i + 1));
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double lengthSquared = dx * dx + dy * dy;
            // t is the nearest spot on the segment, 0 at a and 1 at b.
            double t = lengthSquared == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            if (Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy)) <= reach) {
                return true;
            }
        }
        return false;
    }
}
