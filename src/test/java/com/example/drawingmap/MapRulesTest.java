/*
 * Tests the rules under the map one at a time. Fixes go straight into MoveManager's receiver as
 * the broadcast FusedLocationService sends, with a callback that records drawn points and
 * warnings. DrawManager is driven directly on the map of a built MapsActivity. MapsActivity's
 * private round is reached by reflection, and aimCamera is tested through the activity's own
 * drawManager. openMap must run before any DrawManager call that draws, because it hands over the
 * map.
 */
package com.example.drawingmap;

import static com.example.drawingmap.MapJobsTest.get;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Point;
import android.view.*;

import com.example.drawingmap.Activities.MapsActivity;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

/** Rules under the map jobs: MoveManager, DrawManager, MapsActivity's helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.example.drawingmap.MoveManager", "com.example.drawingmap.DrawManager"})
public class MapRulesTest {
    private final List<LatLng> drawn = new ArrayList<>();
    // Counts calls to showAttention.
    private int attention;
    private final MoveManager move = new MoveManager(new MoveManager.LocationCallback() {
        public void drawLocation(LatLng p) { drawn.add(p); }
        public void showAttention() { attention++; }
        // Returns the first drawn point, or null before any point has been drawn.
        public LatLng getDrewPos() { return drawn.isEmpty() ? null : drawn.get(0); }
    });
    private MapsActivity a;
    private GoogleMap map;
    // Has no map until openMap runs; tests that need the activity's own manager replace this one.
    private DrawManager draw = new DrawManager();

    @Before
    public void setUp() throws Exception {
        TestUtil.resetDatabase();
    }

    private void openMap() {
        a = Robolectric.buildActivity(MapsActivity.class).setup().get();
        TestUtil.idle();
        map = get(a, "mMap");
        draw.setMap(map);
    }

    private List<Polyline> polys() {
        return get(map, "polylines");
    }

    /** A fix as FusedLocationService broadcasts it, 3 s after the last. */
    private void fix(double lat, double lng) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Skips the service: the receiver gets the same action and extras the service broadcasts,
        // with the clock 3 s later.
        move.getReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("FUSED_LOCATION_SERVICE").putExtra("LATITUDE", lat).putExtra("LONGITUDE", lng));
    }

    private static LatLng p(double lat) {
        return new LatLng(lat, 30);
    }

    private LatLng at(int x, int y) {
        return map.getProjection().fromScreenLocation(new Point(x, y));
    }

    /** MoveManager: two fixes dropped, one warning; a jump is held, replaced, drawn when the next fix is near. */
    @Test
    public void fixFilter() {
        // Of three fixes at 50, 30, only the third is drawn.
        for (int i = 0; i < 3; i++) fix(50, 30);
        assertEquals(List.of(p(50)), drawn);
        fix(50.0001, 30);
        // 50.0011 is about 111 m from 50.0001 and is held back. 50.0021, as far again, replaces it
        // and is held too.
        fix(50.0011, 30);
        fix(50.0021, 30);
        assertEquals(2, drawn.size());
        // 50.0023 is about 22 m from the held 50.0021, so both are drawn. The way is 11.13 + 222.6
        // (from 50.0001 to 50.0021) + 22.3 = about 255.9 m.
        fix(50.0023, 30);
        assertEquals(List.of(p(50), p(50.0001), p(50.0021), p(50.0023)), drawn);
        assertEquals(11.13 + 244.9, move.getFullWay(), 0.1);
        assertEquals(1, attention);
    }

    /** MoveManager: distance in metres, way, time, speed, calories (0 before time passes). */
    @Test
    public void distanceAndCalories() {
        // 0.001° of longitude at latitude 50 is 111.32 km × 0.001 × cos 50° ≈ 71.55 m.
        assertEquals(71.55, MoveManager.calculateDistance(p(50), new LatLng(50, 30.001)), 0.01);
        // Three fixes at 0, 0: two are dropped and the third is the start, so no time has passed
        // yet.
        for (int i = 0; i < 3; i++) fix(0, 0);
        assertEquals(0, move.getBurnedCalories(70, 175));
        // 20 steps of 0.0001° along the equator give 20 × 11.132 m = 222.64 m in 20 × 3 s = 60 s,
        // which is 3.71 m/s.
        for (int i = 1; i <= 20; i++) fix(0, i * 0.0001);
        assertEquals(222.64, move.getFullWay(), 0.01);
        assertEquals(60, move.getFullTime(), 0);
        assertEquals(3.71, move.getVelocity(), 0.01);
        assertEquals(2609, move.getBurnedCalories(70, 175));
    }

    /** DrawManager.aimToSketch through drawLocation, on a sketch as drawSketch leaves it: the path joins the first end, then the last, start then end. */
    @Test
    public void aimToSketch() {
        openMap();
        List<LineInfo> sketch = draw.getSketchInfo();
        LineInfo middle = new LineInfo(p(50.003), p(50.004), 0);
        LineInfo last = new LineInfo(p(50.005), p(50.006), 0);
        LineInfo open = new LineInfo(0);
        // These sketch lines are added to the list only, so they never get polylines.
        sketch.addAll(List.of(new LineInfo(p(50.001), p(50.002), 0), middle, last, open));
        draw.setDrawOnlyOnSketch(true);
        // Neither 50 nor 50.0005 reaches a sketch end, so no line is drawn.
        draw.drawLocation(p(50));
        draw.drawLocation(p(50.0005));
        assertTrue(draw.getLinesInfo().isEmpty());
        // Reaching the first line's start draws the path to its exact point 50.001. 50.00201 then
        // draws that sketch line and removes it from the sketch.
        draw.drawLocation(p(50.00101));
        draw.drawLocation(p(50.00201));
        assertEquals(List.of(middle, last, open), sketch);
        // 50.0045 is past both ends of middle, so no line is added.
        draw.drawLocation(p(50.0045));
        assertEquals(2, draw.getLinesInfo().size());
        // Reaching last's start joins 50.002 to 50.005 before last itself is drawn; middle was
        // passed by and stays in the sketch.
        draw.drawLocation(p(50.00501));
        draw.drawLocation(p(50.00601));
        assertEquals(List.of(middle, open), sketch);
        List<LatLng> path = new ArrayList<>();
        for (LineInfo l : draw.getLinesInfo()) path.addAll(List.of(l.getFirstPoint(), l.getSecondPoint()));
        assertEquals(List.of(p(50), p(50.001), p(50.001), p(50.002), p(50.002), p(50.005), p(50.005), p(50.006)), path);
        // Four polylines, one for each path line.
        assertEquals(4, polys().size());
    }

    private void touch(int action, int x, int y, int afterMs) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMs));
        // The event times are 0, so only the clock advance separates the samples.
        draw.drawSketch(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** DrawManager.drawSketch: samples 15 ms apart pair up, a start within 5 m waits, a new stroke closes a lone start. */
    @Test
    public void drawSketch() {
        openMap();
        // Zoom 20 at the equator is about 0.15 m per pixel, so 10 px is about 1.5 m and 100 px
        // about 15 m.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(p(0), 20));
        touch(MotionEvent.ACTION_DOWN, 100, 100, 20);
        // The 110 sample comes 10 ms after the down and is skipped; 200 comes 20 ms after it and
        // ends the first line. 210 is about 1.5 m from there, within 5 m, so it starts nothing;
        // 300 is about 15 m away and starts the second line.
        touch(MotionEvent.ACTION_MOVE, 110, 100, 10);
        touch(MotionEvent.ACTION_MOVE, 200, 100, 10);
        touch(MotionEvent.ACTION_MOVE, 210, 100, 20);
        touch(MotionEvent.ACTION_MOVE, 300, 100, 20);
        // The new stroke closes the lone start at 300 on itself and opens a third line at (100,
        // 300), which stays not full.
        touch(MotionEvent.ACTION_DOWN, 100, 300, 20);
        List<LatLng> points = new ArrayList<>();
        for (LineInfo l : draw.getSketchInfo()) points.addAll(List.of(l.getFirstPoint(), l.getSecondPoint()));
        assertEquals(List.of(at(100, 100), at(200, 100), at(300, 100), at(300, 100), at(100, 300)), points.subList(0, 5));
        assertFalse(draw.getSketchInfo().get(2).isFull());
        // Only the two full lines have polylines.
        assertEquals(2, polys().size());
    }

    /** MapsActivity.round: "###." and one '#' a digit, precision at least 1. */
    @Test
    public void round() throws Exception {
        // round is private and static, so it is invoked reflectively with a null target.
        Method round = MapsActivity.class.getDeclaredMethod("round", float.class, int.class);
        round.setAccessible(true);
        // 1.534 to 2 digits gives "1.53". 2 gives "2" because the pattern drops a zero fraction.
        // Precision 0 is raised to 1, so 1.26 gives "1.3".
        assertEquals("1.53", round.invoke(null, 1.534f, 2));
        assertEquals("2", round.invoke(null, 2f, 2));
        assertEquals("1.3", round.invoke(null, 1.26f, 0));
    }

    /** MapsActivity.aimCamera: with over one line, the camera goes to the middle of the extremes. */
    @Test
    public void aimCamera() {
        openMap();
        View v = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        draw = get(a, "drawManager");
        draw.getLinesInfo().add(new LineInfo(new LatLng(-10.0, -70.0), new LatLng(-10.2, -70.3), 0));
        a.aimCamera();
        // With a single line the camera is not moved, so the centre stays at latitude 0.
        assertEquals(0, at(v.getWidth() / 2, v.getHeight() / 2).latitude, 1e-6);
        draw.getLinesInfo().add(new LineInfo(new LatLng(-10.2, -70.3), new LatLng(-10.4, -70.1), 0));
        // The extremes over both lines are latitudes -10 to -10.4 and longitudes -70 to -70.3, so
        // the centre is -10.2, -70.15.
        a.aimCamera();
        LatLng centre = at(v.getWidth() / 2, v.getHeight() / 2);
        assertEquals(-10.2, centre.latitude, 1e-3);
        assertEquals(-70.15, centre.longitude, 1e-3);
    }

    /** Delete: a tapped polyline removes the first line with its two points; others stay. */
    @Test
    public void polylineMatch() {
        openMap();
        draw = get(a, "drawManager");
        // Turns delete mode on.
        a.findViewById(R.id.delete_btn).performClick();
        LineInfo ab = new LineInfo(p(1), p(2), 0);
        LineInfo again = new LineInfo(p(1), p(3), 0);
        // Two distinct lines share the points 1–3. drawFromList makes polylines 0 to 2, and
        // drawLine adds polyline 3 (points 4–5), which has no entry in the list.
        draw.getLinesInfo().addAll(List.of(ab, new LineInfo(p(1), p(3), 0), again));
        draw.drawFromList(draw.getLinesInfo());
        draw.drawLine(new LineInfo(p(4), p(5), 0));
        GoogleMap.OnPolylineClickListener tap = get(map, "polylineClickListener");
        // Tapping polyline 2 (points 1–3) removes the first line with those points, the one at
        // index 1, together with the tapped polyline. Polyline 1 keeps the points 1–3, and the 4–5
        // polyline becomes index 2.
        tap.onPolylineClick(polys().get(2));
        assertEquals(List.of(ab, again), draw.getLinesInfo());
        assertEquals(List.of(p(1), p(3)), polys().get(1).getPoints());
        // A polyline with no matching line removes nothing. After delete mode is turned off, a tap
        // on polyline 0 removes nothing either.
        tap.onPolylineClick(polys().get(2));
        a.findViewById(R.id.delete_btn).performClick();
        tap.onPolylineClick(polys().get(0));
        assertEquals(3, polys().size());
        assertEquals(2, draw.getLinesInfo().size());
    }
}
