/*
 * Checks data rules below the screens: Room DAO queries against a freshly reset database, and
 * MyDate's day numbering. Both DAOs come from DrawingsJobsTest.db, and every call goes through its
 * bg helper, so each query runs on a worker thread and its result is read back on the test thread.
 */
package com.example.drawingmap;

import static com.example.drawingmap.DrawingsJobsTest.bg;
import static com.example.drawingmap.DrawingsJobsTest.db;
import static org.junit.Assert.*;

import com.example.drawingmap.Room.Dao.DrawingDao;
import com.example.drawingmap.Room.Dao.WalkStatisticsDao;
import com.example.drawingmap.Room.Models.Drawing;
import com.example.drawingmap.Room.Models.WalkStatistics;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingsRulesTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.resetDatabase();
    }

    /** DAO: rows from a day on in date order, by drawing, of one day, a drawing's sums, last id, lines and back. */
    @Test
    public void daoQueries() {
        WalkStatisticsDao walks = db().walkStatisticsDao();
        DrawingDao drawings = db().drawingDao();
        Drawing first = new Drawing("Park");
        first.setDrawingInfo(new ArrayList<>(Arrays.asList(new LineInfo(new LatLng(50, 30), new LatLng(50.1, 30.2), -16776961),
                new LineInfo(-65536))));
        bg(() -> {
            // date, drawing, way
            for (int[] r : new int[][]{{12, 5, 300}, {10, 5, 100}, {11, 6, 200}, {10, 6, 400}, {9, 5, 50}}) {
                WalkStatistics s = new WalkStatistics();
                s.setDate(r[0]);
                s.setDrawingId(r[1]);
                s.setWayLength(r[2]);
                s.setDuration(r[2] / 10);
                walks.insert(s);
            }
            drawings.insert(first);
            drawings.insert(new Drawing("River"));
            return null;
        });
        // Day 10 itself is included, and rows with equal dates keep insertion order, so 100 comes
        // before 400.
        assertEquals("[100, 400, 200, 300]", ways(bg(() -> walks.getStatisticsAfter(10))));
        assertEquals("[300, 100, 50]", ways(bg(() -> walks.getStatisticsByOwnerId(5))));
        assertEquals("[100, 400]", ways(bg(() -> walks.getStatisticsOfDay(10))));
        // For drawing 5, duration sums to 30+10+5=45 and way to 300+100+50=450.
        assertEquals(45, bg(() -> drawings.drawingsStatistics(5)).duration);
        assertEquals(450, bg(() -> drawings.drawingsStatistics(5)).wayLength);
        assertEquals(2, (long) bg(drawings::getLastId));
        Drawing back = bg(() -> drawings.getById(1));
        assertEquals("Park", back.getName());
        // The lines are compared by toString after the round trip through storage, covering both
        // points and colour.
        assertEquals(first.getDrawingInfo().toString(), back.getDrawingInfo().toString());
        bg(() -> {
            drawings.deleteById(2);
            drawings.insert(new Drawing("Lake"));
            return null;
        });
        // After id 2 is deleted the next insert gets 3, so freed ids are not handed out again.
        assertEquals(3, (long) bg(drawings::getLastId));
    }

    /** MyDate: one number a day, counted without gaps from 1 January of year 0 (719531 on 1 January 1970), so a year end adds 1. */
    @Test
    public void dayNumbers() {
        long before = LocalDate.now().toEpochDay();
        long day = MyDate.getAbsoluteDate();
        // The day may roll over between the two readings, so a match against either one passes.
        assertTrue(day == before + 719531 || day == LocalDate.now().toEpochDay() + 719531);
    }

    private static String ways(List<WalkStatistics> rows) {
        List<Integer> ways = new ArrayList<>();
        for (WalkStatistics s : rows) ways.add(s.getWayLength());
        return ways.toString();
    }
}
