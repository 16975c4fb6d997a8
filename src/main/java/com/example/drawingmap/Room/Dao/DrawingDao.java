/*
 * Room queries on the drawings table, plus one aggregate over walk_statistics that returns a
 * drawing's totals.
 */
package com.example.drawingmap.Room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.drawingmap.Room.Models.Drawing;
import com.example.drawingmap.Room.StatisticsOfDrawing;

import java.util.List;

@Dao
public interface DrawingDao {
    @Query("SELECT * FROM drawings")
    List<Drawing> getAll();

    @Query("SELECT * FROM drawings WHERE id = :id")
    Drawing getById(long id);

    /**
     * The column aliases match StatisticsOfDrawing's field names, which is how Room fills that
     * object from the single result row.
     */
    @Query("SELECT SUM(wayLength) AS wayLength, SUM(burnedCalories) AS burnedCalories, SUM(duration) AS duration"
            + " FROM walk_statistics WHERE drawingId = :id")
    StatisticsOfDrawing drawingsStatistics(long id);

    @Insert
    void insert(Drawing drawing);

    /**
     * The id of the newest row; ids are generated in increasing order.
     */
    @Query("SELECT MAX(id) FROM drawings")
    long getLastId();

    @Update
    void update(Drawing drawing);

    @Query("DELETE FROM drawings WHERE id = :id")
    void deleteById(long id);
}
