/*
 * Drives the app's screens end to end under Robolectric: bottom navigation, the home dashboard
 * built from walk rows, saving a drawing from location fixes, exporting to the gallery, and the
 * saved-drawings list. Each test starts from a reset database and seeds rows through bg, so Room
 * calls run on a worker thread. It then builds an activity, taps its views and waits with the
 * TestUtil idle helpers until asynchronous results appear. db and bg are package-visible so
 * DrawingsRulesTest can reuse them.
 */
package com.example.drawingmap;

import static com.example.drawingmap.TestUtil.idle;
import static com.example.drawingmap.TestUtil.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.drawingmap.Activities.*;
import com.example.drawingmap.Fragments.*;
import com.example.drawingmap.Room.AppDatabase;
import com.example.drawingmap.Room.Models.*;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class DrawingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestUtil.resetDatabase();
    }

    /** Home first (kept on recreation), Paints and Posts swap and back, the choice survives recreation. */
    @Test
    public void navigation() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating before any choice is made must still land on Home.
        c.recreate();
        idle();
        assertTrue(shown(c.get()) instanceof HomeFragment);
        select(c.get(), R.id.action_paints);
        assertTrue(shown(c.get()) instanceof PaintingFragment);
        select(c.get(), R.id.action_posts);
        assertTrue(shown(c.get()) instanceof PostsFragment);
        select(c.get(), R.id.action_home);
        assertTrue(shown(c.get()) instanceof HomeFragment);
        select(c.get(), R.id.action_paints);
        // The Paints choice made just before recreation must come back both as the shown fragment
        // and as the selected navigation item.
        c.recreate();
        idle();
        assertTrue(shown(c.get()) instanceof PaintingFragment);
        assertEquals(R.id.action_paints, nav(c.get()).getSelectedItemId());
    }

    /** Today's totals, seven slots (today last) summing each day's rows, the stored nickname. */
    @Test
    public void homeDashboard() {
        long today = MyDate.getAbsoluteDate();
        // commit writes synchronously, so the name is stored before the activity is built.
        app.getSharedPreferences("userData", 0).edit().putString("username", "Anna").commit();
        bg(() -> {
            // The seven slots run from today-6 to today. today-7 and today+1 fall outside them,
            // today-3 lands in slot 3, and both rows for today land in slot 6, giving way
            // 1534+1000=2534 and calories 2500+1700=4200.
            for (long[] r : new long[][]{{today, 1534, 2500}, {today - 7, 900, 9000}, {today - 3, 700, 1200},
                    {today, 1000, 1700}, {today + 1, 400, 4000}}) {
                WalkStatistics s = new WalkStatistics();
                s.setDate(r[0]);
                s.setWayLength((int) r[1]);
                s.setBurnedCalories((int) r[2]);
                db().walkStatisticsDao().insert(s);
            }
            return null;
        });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LineChart chart = a.findViewById(R.id.activity_chart);
        // The chart's data may not be there when setup returns, so it is awaited before any
        // assert.
        idleUntil(() -> chart.getData() != null);
        assertEquals("Anna", text(a.findViewById(R.id.home_nickname)));
        // 4200 calories for today show as 4, and 2534 way shows as 2.53.
        assertEquals("4", text(a.findViewById(R.id.home_calories)));
        assertEquals("2.53", text(a.findViewById(R.id.home_distance)));
        // The first set's today slot is 3, not 4. That matches 2500/1000 + 1700/1000 taken in
        // integer steps, and today-3's 1200 likewise gives 1.
        assertEquals("[0, 0, 0, 1, 0, 0, 3]", slots(chart.getData().getDataSetByIndex(0)));
        assertEquals("[0, 0, 0, 700, 0, 0, 2534]", slots(chart.getData().getDataSetByIndex(1)));
    }

    /** Area mode and cancel, empty-name warning, insert with thumbnail, update, reopen. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void saveAndReopenDrawing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
        // The first two fixes are dropped, the third is the start, each later one draws a line
        for (int i = 0; i < 5; i++) {
            // Latitudes go from 50.000 to 50.004 at longitude 30. With the first two fixes
            // dropped, the lines run 50.002 to 50.003 and 50.003 to 50.004.
            app.sendBroadcast(new Intent("FUSED_LOCATION_SERVICE").setPackage(app.getPackageName())
                    .putExtra("LATITUDE", 50 + i * 0.001).putExtra("LONGITUDE", 30.0));
            idle();
        }
        TextView save = a.findViewById(R.id.save_map_btn);
        View cancel = a.findViewById(R.id.cancel_save_btn);
        // The first tap only enters area mode, shown by the cancel button. Cancel hides that
        // button and restores the save label.
        save.performClick();
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(a.getString(R.string.save_btn), text(save));
        View dialog = openSaveDialog(a);
        View saveToDb = dialog.findViewById(R.id.save_to_db_btn);
        // With an empty name the tap only raises the warning toast. The later getById(1) returning
        // Walk shows no row was added.
        saveToDb.performClick();
        assertEquals(a.getString(R.string.name_field_empty_warning), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_drawing_name)).setText("Walk");
        saveToDb.performClick();
        // After the reset the first drawing gets id 1, so its thumbnail is 1.jpeg in the files
        // directory. The file appearing marks the save as done.
        idleUntil(new File(app.getFilesDir(), "1.jpeg")::exists);
        Drawing stored = bg(() -> db().drawingDao().getById(1));
        assertEquals("Walk", stored.getName());
        assertEquals(2, stored.getDrawingInfo().size());
        ((EditText) dialog.findViewById(R.id.edit_drawing_name)).setText("Walk 2");
        // Saving again from the same dialog renames the stored row instead of adding one, hence a
        // single row from getAll.
        saveToDb.performClick();
        idleUntil(() -> "Walk 2".equals(bg(() -> db().drawingDao().getById(1).getName())));
        assertEquals(1, bg(() -> db().drawingDao().getAll()).size());

        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class,
                new Intent(app, MapsActivity.class).putExtra("drawing_id", 1L)).setup();
        MapsActivity b = c.get();
        GoogleMap[] map = new GoogleMap[1];
        ((MyMapFragment) b.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        View mapView = b.findViewById(R.id.map);
        // This is the map view's middle in pixels. The wait ends when the projection there reads
        // 50.003, halfway between the lines' ends at 50.002 and 50.004.
        Point middle = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        // The camera aims at the middle of the loaded lines
        idleUntil(() -> map[0] != null && Math.abs(map[0].getProjection().fromScreenLocation(middle).latitude - 50.003) < 1e-4);
        assertEquals(30.0, map[0].getProjection().fromScreenLocation(middle).longitude, 1e-4);

        // A sheet open on rotation comes back and still reports to the new activity
        FeedJobsTest.signIn();
        openSaveDialog(b);
        c.recreate();
        idle();
        // The sheet is looked up again by tag in the recreated activity, since the earlier view
        // belonged to the destroyed one.
        View sheet = c.get().getSupportFragmentManager().findFragmentByTag("save_dialog").getView();
        sheet.findViewById(R.id.share_btn).performClick();
        idleUntil(() -> sheet.findViewById(R.id.save_dialog_progress_bar).getVisibility() == View.GONE);
    }

    /** With the permission the image lands in Pictures/MyMaps, without it a request and the warning. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void saveToGallery() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
        View dialog = openSaveDialog(a);
        ((EditText) dialog.findViewById(R.id.edit_drawing_name)).setText("Walk");
        View toGallery = dialog.findViewById(R.id.save_to_gallery_btn);
        toGallery.performClick();
        // One export must leave exactly one file here, named by digits and ending in .jpg.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyMaps");
        idleUntil(() -> dir.list() != null && dir.list().length == 1);
        assertTrue(dir.list()[0].matches("\\d+\\.jpg"));

        // After the permission is revoked, a second export must request it and warn, and the
        // directory still holds only the first file.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        toGallery.performClick();
        idleUntil(() -> a.getString(R.string.permission_warning).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, dir.list().length);
        // MainActivity asks at start, and not again at once after a refusal for good
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object asked = shadowOf(m).getLastRequestedPermission();
        // A denial for the storage request code is fed back in. assertSame shows that no newer
        // permission request was recorded after it.
        m.onRequestPermissionsResult(MyPermissions.WRITE_STORAGE_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(m).getLastRequestedPermission());
    }

    /** Names and thumbnails listed (a missing thumbnail too), open one, delete one, draw a new one. */
    @Test
    public void savedDrawingsList() throws Exception {
        bg(() -> {
            db().drawingDao().insert(new Drawing("Park"));
            db().drawingDao().insert(new Drawing("River"));
            return null;
        });
        // Only id 1 gets a thumbnail, so Park shows an image and River shows none.
        try (FileOutputStream out = app.openFileOutput("1.jpeg", 0)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(a, R.id.action_paints);
        RecyclerView list = a.findViewById(R.id.drawings_view);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Park", text(list.getChildAt(0).findViewById(R.id.preview_name)));
        assertEquals("River", text(list.getChildAt(1).findViewById(R.id.preview_name)));
        assertNotNull(thumbnail(list.getChildAt(0)));
        assertNull(thumbnail(list.getChildAt(1)));

        list.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), open.getComponent().getClassName());
        // getLongExtra defaults to 0, so a missing extra cannot pass as 2 here or as -1 below.
        assertEquals(2L, open.getLongExtra("drawing_id", 0));
        // The toast appears at once, but the list shrinks only later, hence the wait.
        list.getChildAt(0).findViewById(R.id.preview_delete_btn).performClick();
        assertEquals(a.getString(R.string.drawing_delete), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("River", text(list.getChildAt(0).findViewById(R.id.preview_name)));
        a.findViewById(R.id.draw_new_btn).performClick();
        assertEquals(-1L, shadowOf(a).getNextStartedActivity().getLongExtra("drawing_id", 0));
        // A view made anew shows the list again; a list left before it arrives goes quietly
        Fragment paints = shown(a);
        // Detach then attach destroys and rebuilds the fragment's view while keeping the fragment,
        // so the list must load into the new view.
        a.getSupportFragmentManager().beginTransaction().detach(paints).attach(paints).commitNow();
        idleUntil(() -> ((RecyclerView) a.findViewById(R.id.drawings_view)).getChildCount() == 1);
        // This fresh PaintingFragment is removed before its list can arrive. The test passes only
        // if that late result does not throw.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_content_frame, new PaintingFragment()).commitNow();
        a.getSupportFragmentManager().beginTransaction().remove(shown(a)).commitNow();
    }

    static AppDatabase db() {
        return AppDatabase.getDataBase(RuntimeEnvironment.getApplication());
    }

    /** Runs Room work off the main thread, as the app does. */
    static <T> T bg(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        try {
            // get blocks the test thread until the worker ends and wraps the work's exception in
            // ExecutionException. An interruption is caught too, and AssertionError turns either
            // into a plain test failure.
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Bitmap thumbnail(View row) {
        // The cast of a null drawable would throw. A null result therefore means the row holds a
        // BitmapDrawable without a bitmap, as River's row does.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_menu_content_frame);
    }

    private static BottomNavigationView nav(MainActivity a) {
        return a.findViewById(R.id.menu_bottom_navigation);
    }

    /** Taps a navigation item; on Paints waits for the list. */
    private static void select(MainActivity a, int id) {
        nav(a).setSelectedItemId(id);
        idle();
        if (id == R.id.action_paints) {
            idleUntil(() -> ((RecyclerView) a.findViewById(R.id.drawings_view)).getAdapter() != null);
        }
    }

    private static String slots(ILineDataSet set) {
        List<Integer> values = new ArrayList<>();
        // Y values are floats and are truncated to ints, so 2534.0 prints as 2534.
        for (int i = 0; i < set.getEntryCount(); i++) values.add((int) set.getEntryForIndex(i).getY());
        return values.toString();
    }

    /** Save once for area mode, again for the dialog; returns the dialog's view. */
    private static View openSaveDialog(MapsActivity a) {
        a.findViewById(R.id.save_map_btn).performClick();
        a.findViewById(R.id.save_map_btn).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentByTag("save_dialog").getView();
    }
}
