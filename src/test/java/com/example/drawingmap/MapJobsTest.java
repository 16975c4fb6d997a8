/*
 * Drives the real map screen end to end under Robolectric. open() grants or withholds location
 * permission, sets the location mode, builds MapsActivity and then starts FusedLocationService
 * from whatever intent the activity sent. fix() and walk() feed GPS fixes through the shadow
 * LocationManager, advancing the shadow clock 3 s before each one so that durations and speeds see
 * real time. Results are read back by reflection from the activity's drawManager and the map's
 * polylines list, and from views, toasts and dialogs. Every test calls open() first, because the
 * helpers read the activity field it sets.
 */
package com.example.drawingmap;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.*;
import android.location.*;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;

import com.example.drawingmap.Activities.MapsActivity;
import com.example.drawingmap.Room.AppDatabase;
import com.example.drawingmap.Room.Models.*;
import com.example.drawingmap.Services.FusedLocationService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** The map screen, MapsActivity; MoveManager and DrawManager run on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.example.drawingmap.MoveManager", "com.example.drawingmap.DrawManager"})
public class MapJobsTest {
    private Application app;
    private LocationManager lm;
    private ActivityController<MapsActivity> controller;
    // Assigned only by startService when the activity had sent a start intent; otherwise it keeps
    // its previous value.
    private ServiceController<?> service;
    private MapsActivity a;

    @Before
    public void setUp() throws Exception {
        // Cleared before the application is fetched, so nothing opened for a previous test's
        // application is reused.
        TestUtil.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        lm = app.getSystemService(LocationManager.class);
    }

    /** Opens the map as PaintingFragment does; starts the service from the sent intent. */
    private void open(long id, boolean allowed, boolean on) {
        // Without this grant the activity asks for permission instead of starting the service,
        // which gpsDialogAndPermission depends on.
        if (allowed) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        // 3 is LOCATION_MODE_HIGH_ACCURACY and 0 is LOCATION_MODE_OFF; the off value is what
        // brings up the GPS dialog.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, on ? 3 : 0);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The tests pass -1 here, or the id of a drawing they have just inserted into the
        // database.
        controller = Robolectric.buildActivity(MapsActivity.class,
                new Intent(app, MapsActivity.class).putExtra("drawing_id", id)).setup();
        a = controller.get();
        // Lets work that was posted back to the main looper during setup finish before the started
        // service is looked up.
        TestUtil.idle();
        startService();
    }

    private void startService() {
        // This is the intent the activity passed to startService. It is null when the activity
        // started no service, for example without permission, and then no service is built.
        Intent intent = shadowOf(a).getNextStartedService();
        // Builds the service around that same intent and delivers onStartCommand with flags 0 and
        // start id 1.
        if (intent != null) service = Robolectric.buildService(FusedLocationService.class, intent).create().startCommand(0, 1);
    }

    /** A GPS fix 3 s after the previous one. */
    private void fix(double lat) {
        // Moving the clock first gives each fix a wall time and an elapsed time 3 s after the
        // previous fix, and the duration and speed figures are taken from these.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(30);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        TestUtil.idle();
    }

    /** Fixes northwards in steps of 11 m; the first two are dropped. */
    private void walk(int from, int to) {
        // Fix i is at latitude 50 + i × 0.0001, longitude 30, about 11 m north of fix i-1. For
        // example, walk(0, 2) sends 50, 50.0001 and 50.0002, and only 50.0002 is accepted.
        for (int i = from; i <= to; i++) fix(50 + i * 0.0001);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<LineInfo> lines() {
        return ((DrawManager) get(a, "drawManager")).getLinesInfo();
    }

    private List<Polyline> polys() {
        // The map object's private list of polylines, in the order they were added.
        return get(get(a, "mMap"), "polylines");
    }

    private List<LatLng> last() {
        // Points of the newest polyline; this throws when no polyline exists.
        return polys().get(polys().size() - 1).getPoints();
    }

    private View click(int id) {
        View v = a.findViewById(id);
        v.performClick();
        TestUtil.idle();
        return v;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private View mapView() {
        return a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private LatLng centre() {
        GoogleMap map = get(a, "mMap");
        // Projects the map view's middle pixel back to a LatLng, which is the point the camera is
        // centred on.
        return map.getProjection().fromScreenLocation(new Point(mapView().getWidth() / 2, mapView().getHeight() / 2));
    }

    /** A touch on MyMapFragment's touch layer, dy px below the centre, 20 ms after the last. */
    private void touch(int action, int dy) {
        // The events carry time 0, so any spacing between them comes from this 20 ms clock
        // advance.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        ((View) mapView().getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                mapView().getWidth() / 2, mapView().getHeight() / 2 + dy, 0));
    }

    private void tap(int dy) {
        touch(MotionEvent.ACTION_DOWN, dy);
        touch(MotionEvent.ACTION_UP, dy);
    }

    private boolean shows(View v, int id) {
        // Matches the exact text of the string resource anywhere in the tree. This is how the
        // tests find a snackbar message without holding a reference to the snackbar.
        if (v instanceof TextView && a.getString(id).equals(((TextView) v).getText().toString())) return true;
        // Searches depth-first through a ViewGroup's children in order and stops at the first
        // match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), id)) return true;
        }
        return false;
    }

    private void answer(String tag, int button) {
        // Finds the dialog fragment by the tag it was shown with and clicks one of its AlertDialog
        // buttons; this throws if no such fragment is showing.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) d.getDialog()).getButton(button).performClick();
        TestUtil.idle();
    }

    static <T> T db(Callable<T> c) {
        try {
            // Room rejects queries on the main thread unless told otherwise, so each call runs on
            // its own single-thread executor and blocks for the result. Any failure comes back
            // wrapped and fails the test.
            return Executors.newSingleThreadExecutor().submit(c).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Segments (past DrawManager's 6 m threshold), indicators, drawing off/on, my-location button. */
    @Test
    public void trackWalk() {
        open(-1, true, true);
        // Fixes 50 and 50.0001 are dropped, and the calibration toast is shown exactly once for
        // them.
        walk(0, 2);
        assertEquals(app.getString(R.string.locationService_calibrating), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Only 50.0002 has been accepted, and a single point makes no line.
        assertTrue(lines().isEmpty());
        // 50.0003 makes the first line, starting from 50.0002. 50.00033 is about 3.3 m past
        // 50.0003, under the 6 m threshold, so it adds no line. 50.0004 is about 11 m from 50.0003
        // and draws the second line from there.
        fix(50.0003);
        fix(50.00033);
        fix(50.0004);
        assertEquals(2, polys().size());
        assertEquals(new LatLng(50.0003, 30), lines().get(1).getFirstPoint());
        // About 22 m of path is shown as "0.02"; these figures follow from the two segments and
        // the 3 s spacing between fixes.
        assertEquals("0.02", text(R.id.path_view));
        assertEquals("2.6", text(R.id.speed_view));
        assertEquals("0.2", text(R.id.time_view));
        // Drawing mode off switches the icon to ic_draw2, and fixes 5 and 6 then add no lines.
        ImageButton draw = (ImageButton) click(R.id.drawing_mode_btn);
        assertEquals(R.drawable.ic_draw2, res(draw.getDrawable()));
        walk(5, 6);
        assertEquals(2, lines().size());
        click(R.id.drawing_mode_btn);
        assertEquals(R.drawable.ic_draw, res(draw.getDrawable()));
        // With drawing back on, the new line starts at 50.0006, the last fix received while
        // drawing was off, not at the last drawn point 50.0004.
        walk(7, 7);
        assertEquals(List.of(new LatLng(50.0006, 30), new LatLng(50.0007, 30)), last());
        // The button centres the camera on the latest fix.
        click(R.id.my_location_btn);
        assertEquals(50.0007, centre().latitude, 1e-5);
        assertEquals(30, centre().longitude, 1e-5);
    }

    /** GPS dialog when location is off; permission asked, the service starts when granted. */
    @Test
    public void gpsDialogAndPermission() {
        // With no permission and location off, the activity requests ACCESS_FINE_LOCATION and
        // shows gps_dialog.
        open(-1, false, false);
        assertTrue(List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(ACCESS_FINE_LOCATION));
        answer("gps_dialog", AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the system location settings, and no service has been started
        // yet.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedService());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        // Robolectric records permission requests but does not answer them, so the result is
        // delivered by hand. With location on and the grant recorded, the activity now sends the
        // start intent.
        a.onRequestPermissionsResult(MyPermissions.LOCATION_REQUEST_CODE, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        startService();
        // Of five fixes, two are dropped; the three accepted points make two lines.
        walk(0, 4);
        assertEquals(2, lines().size());
    }

    /** Radio buttons and the colour picker colour new lines and the picker button. */
    @Test
    public void lineColours() {
        open(-1, true, true);
        // This leaves 50.0002 as the start point, so each later fix adds exactly one line.
        walk(0, 2);
        int[] colours = {R.color.colorRed, R.color.colorOrange, R.color.colorYellow,
                R.color.colorGreen, R.color.colorBlue, R.color.colorPurple};
        ViewGroup group = a.findViewById(R.id.way_color_selector);
        View picker = a.findViewById(R.id.color_picker_btn);
        // Radio button i selects colours[i]. The single fix that follows draws line i in that
        // colour, and the picker button's background shows the same colour.
        for (int i = 0; i < 6; i++) {
            group.getChildAt(i).performClick();
            walk(3 + i, 3 + i);
            assertEquals(a.getColor(colours[i]), ((ColorDrawable) picker.getBackground()).getColor());
            assertEquals(a.getColor(colours[i]), polys().get(i).getColor());
        }
        click(R.id.color_picker_btn);
        // Root layout of the picker dialog: children 1 to 3 are seek bars and child 4 confirms the
        // choice.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Seek bars 1, 2 and 3 are set to 40, 80 and 120, which the assertions below read back as
        // the red, green and blue components.
        for (int i = 1; i <= 3; i++) ((SeekBar) layout.getChildAt(i)).setProgress(i * 40);
        layout.getChildAt(4).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Fix 9 draws the seventh line, index 6, in the picked colour, both on the map and in the
        // stored LineInfo.
        walk(9, 9);
        assertEquals(Color.rgb(40, 80, 120), ((ColorDrawable) picker.getBackground()).getColor());
        assertEquals(Color.rgb(40, 80, 120), polys().get(6).getColor());
        assertEquals(Color.rgb(40, 80, 120), lines().get(6).getColor());
    }

    /** Delete mode on and off (snackbar, icon); a tap removes a line only in that mode. */
    @Test
    public void deleteLines() {
        open(-1, true, true);
        walk(0, 5);
        // Centring on 50.0005 makes a tap at dy 0 land on the end of the last line.
        click(R.id.my_location_btn);
        // Outside delete mode this tap removes nothing, so all three polylines remain.
        tap(0);
        assertEquals(3, polys().size());
        View delete = click(R.id.delete_btn);
        assertEquals(R.drawable.ic_bin, res(delete.getBackground()));
        assertTrue(shows(a.getWindow().getDecorView(), R.string.tap_to_delete));
        // In delete mode the same tap removes the last line, so the remaining second line ends at
        // 50.0004.
        tap(0);
        assertEquals(2, lines().size());
        assertEquals(2, polys().size());
        assertEquals(new LatLng(50.0004, 30), lines().get(1).getSecondPoint());
        click(R.id.delete_btn);
        assertEquals(R.drawable.ic_bin_frame, res(delete.getBackground()));
        // Delete mode is off again, and a tap 30 px below the centre leaves both polylines.
        tap(30);
        assertEquals(2, polys().size());
    }

    /** Sketch mode, touches draw a sketch, "draw on sketch" follows its ends, sketch deleted. */
    @Test
    public void sketchAndFollow() {
        open(-1, true, true);
        walk(0, 4);
        click(R.id.my_location_btn);
        View sketch = click(R.id.sketch_btn);
        assertEquals(R.drawable.ic_blueprint, res(sketch.getBackground()));
        assertTrue(shows(a.getWindow().getDecorView(), R.string.on_sketch_mode));
        View deleteSketch = a.findViewById(R.id.sketch_delete_btn);
        // Touches 50 and 100 px above the centre put the sketch north of 50.0004, ahead of the
        // walk. The delete-sketch button appears on the first touch.
        touch(MotionEvent.ACTION_DOWN, -50);
        assertEquals(View.VISIBLE, deleteSketch.getVisibility());
        touch(MotionEvent.ACTION_MOVE, -100);
        touch(MotionEvent.ACTION_UP, -100);
        // Two path polylines plus the sketch's one.
        assertEquals(3, polys().size());
        List<LatLng> s = last();
        // With draw-on-sketch on: 50.0005 adds no polyline. 50.0007 joins the last drawn point
        // 50.0004 to the sketch's start. 50.0011 then draws a line with the sketch's own points.
        click(R.id.draw_on_sketch_switch);
        fix(50.0005);
        assertEquals(3, polys().size());
        fix(50.0007);
        assertEquals(List.of(new LatLng(50.0004, 30), s.get(0)), last());
        fix(50.0011);
        assertEquals(s, last());
        // Deleting the sketch hides its button. The 4 remaining polylines are 2 path lines, the
        // join and the line drawn along the sketch, which is last.
        click(R.id.sketch_delete_btn);
        assertEquals(View.GONE, deleteSketch.getVisibility());
        assertEquals(4, polys().size());
        assertEquals(s, last());
        // Sketch mode off shows the frame icon; touches then draw nothing and the delete button
        // stays hidden.
        click(R.id.sketch_btn);
        assertEquals(R.drawable.ic_blueprint_frame, res(sketch.getBackground()));
        touch(MotionEvent.ACTION_DOWN, -50);
        touch(MotionEvent.ACTION_MOVE, -100);
        assertEquals(View.GONE, deleteSketch.getVisibility());
        assertEquals(4, polys().size());
    }

    private void backKey() {
        // Sends a down and an up event so that the back press completes and the exit dialog is
        // shown.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestUtil.idle();
    }

    /** Back asks; 10 s or less stores nothing, cancel stays, a longer walk stores walk_statistics. */
    @Test
    public void leaveWithStatistics() {
        // The calorie figure asserted below is computed from weight 70 and height 175.
        app.getSharedPreferences("userData", 0).edit().putInt("weight", 70).putInt("height", 175).commit();
        open(-1, true, true);
        // The accepted fixes 2 to 4 span only 6 s, which is 10 s or less, so leaving stores no
        // statistics row; this is why exactly one row is found later.
        walk(0, 4);
        backKey();
        answer("confirm_exit_dialog", AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Tears down the first activity and service so that the second open() starts fresh.
        controller.pause().stop().destroy();
        service.destroy();
        AppDatabase base = AppDatabase.getDataBase(app);
        // A stored drawing with no lines; the statistics row must refer to its new id.
        Drawing drawing = new Drawing("walk");
        drawing.setDrawingInfo(new ArrayList<>());
        long id = db(() -> {
            base.drawingDao().insert(drawing);
            return base.drawingDao().getLastId();
        });
        open(id, true, true);
        // The activity loads the drawing in the background, so this waits until the name is set
        // before walking.
        TestUtil.idleUntil(() -> get(a, "selfName") != null);
        // The accepted fixes 2 to 6 give 4 intervals of 3 s, hence duration 12, and 4 steps of
        // about 11.1 m, hence way length 44.
        walk(0, 6);
        backKey();
        // Cancel keeps the activity open, and the layout's back button asks the same question.
        answer("confirm_exit_dialog", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        click(R.id.maps_back_btn);
        answer("confirm_exit_dialog", AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // The row is written in the background, so this polls until it exists.
        TestUtil.idleUntil(() -> !db(() -> base.walkStatisticsDao().getStatisticsAfter(0)).isEmpty());
        List<WalkStatistics> rows = db(() -> base.walkStatisticsDao().getStatisticsAfter(0));
        assertEquals(1, rows.size());
        WalkStatistics row = rows.get(0);
        assertEquals(MyDate.getAbsoluteDate(), row.getDate());
        assertTrue(row.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(12, row.getDuration());
        assertEquals(44, row.getWayLength());
        assertEquals(((MoveManager) get(a, "moveManager")).getBurnedCalories(70, 175), row.getBurnedCalories());
        assertEquals(id, row.getDrawingId());
    }
}
