/*
 * Declares the Room database holding the drawings and walk_statistics tables. Drawing lines are
 * stored through LineInfoConverter. getDataBase builds one shared instance on first use and
 * returns that same instance afterwards.
 */
package com.example.drawingmap.Room;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.example.drawingmap.Room.Dao.DrawingDao;
import com.example.drawingmap.Room.Dao.WalkStatisticsDao;
import com.example.drawingmap.Room.Models.Drawing;
import com.example.drawingmap.Room.Models.WalkStatistics;

@Database(entities = {Drawing.class, WalkStatistics.class}, version = 1, exportSchema = false)
@TypeConverters(LineInfoConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract DrawingDao drawingDao();

    public abstract WalkStatisticsDao walkStatisticsDao();

    /**
     * One database for the whole application; the repositories query it off the main thread.
     */
    public static AppDatabase getDataBase(Application application) {
        // The volatile field and the second check inside the lock make sure two threads calling
        // this first still build only one database.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(application, AppDatabase.class, "drawing_map_db").build();
                }
            }
        }
        return instance;
    }
}
