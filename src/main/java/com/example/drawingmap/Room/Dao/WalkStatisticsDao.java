/*
 * Room access to walk_statistics rows, selected by day number or by the drawing they belong to.
 */
package com.example.drawingmap.Room.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.drawingmap.Room.Models.WalkStatistics;

import java.util.List;

@Dao
public interface WalkStatisticsDao {
    /**
     * Rows from that day number on, oldest first.
     */
    @Query("SELECT * FROM walk_statistics WHERE date >= :date ORDER BY date ASC, id ASC")
    List<WalkStatistics> getStatisticsAfter(long date);

    /**
     * Every walk row recorded for the given drawing id, in no stated order.
     */
    @Query("SELECT * FROM walk_statistics WHERE drawingId = :drawingId")
    List<WalkStatistics> getStatisticsByOwnerId(long drawingId);

    /**
     * Rows whose day number equals date exactly, in no stated order.
     */
    @Query("SELECT * FROM walk_statistics WHERE date = :date")
    List<WalkStatistics> getStatisticsOfDay(long date);

    @Insert
    void insert(WalkStatistics walkStatistics);

    @Update
    void update(WalkStatistics walkStatistics);

    @Delete
    void delete(WalkStatistics walkStatistics);
}
