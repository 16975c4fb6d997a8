/*
 * Wraps the walk statistics DAO: reads return LiveData that a background task fills later with
 * postValue, and writes return without waiting. Each read method returns one LiveData field that
 * every call to that method shares.
 */
package com.example.drawingmap;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.drawingmap.Room.AppDatabase;
import com.example.drawingmap.Room.Dao.WalkStatisticsDao;
import com.example.drawingmap.Room.Models.WalkStatistics;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call runs its DAO work on the repository's one worker thread, so queries and writes stay off
 * the main thread and run in the order they were called.
 */
public class WalkRepository {

    private WalkStatisticsDao dao;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created lazily by the first getAfterDate call and then returned as is. Only the first call's
     * date is queried; later calls with another date get the same object and start no new query.
     */
    private MutableLiveData<List<WalkStatistics>> statisticsAfterDate;
    /**
     * Shared by all getByDrawingId calls, so each call reposts into the same LiveData, and
     * observers see the list for whichever id was queried last.
     */
    private MutableLiveData<List<WalkStatistics>> statisticsOfDrawing = new MutableLiveData<>();
    /**
     * Shared the same way by all getByDate calls.
     */
    private MutableLiveData<List<WalkStatistics>> statisticsOfDate = new MutableLiveData<>();

    public WalkRepository(Application application){
        // The DAO is fetched once per repository and used by every task on the executor.
        dao = AppDatabase.getDataBase(application).walkStatisticsDao();
    }

    public LiveData<List<WalkStatistics>> getAfterDate(final long date){
        if(statisticsAfterDate == null){
            statisticsAfterDate = new MutableLiveData<>();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // postValue is required here because the query runs on the worker thread, not
                    // the main thread.
                    statisticsAfterDate.postValue(dao.getStatisticsAfter(date));
                }
            });
        }
        return statisticsAfterDate;
    }

    public LiveData<List<WalkStatistics>> getByDrawingId(long id){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                statisticsOfDrawing.postValue(dao.getStatisticsByOwnerId(id));

            }
        });
        // Returned at once, so it is empty or still holds the previous result until the queued
        // query posts its list.
        return statisticsOfDrawing;
    }

    public LiveData<List<WalkStatistics>> getByDate(final long date){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                statisticsOfDate.postValue(dao.getStatisticsOfDay(date));
            }
        });
        return statisticsOfDate;
    }

    public void insert(final WalkStatistics walkStatistics){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued on the same worker as the reads, so a read called after this insert sees
                // the new row.
                dao.insert(walkStatistics);
            }
        });
    }

    public void update(final WalkStatistics walkStatistics){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dao.update(walkStatistics);
            }
        });
    }

    public void delete(final WalkStatistics walkStatistics){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(walkStatistics);
            }
        });
    }
}
