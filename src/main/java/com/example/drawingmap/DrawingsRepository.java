/*
 * Wraps DrawingDao for the UI, exposing all drawings, one drawing, per-drawing statistics and the
 * last inserted id as LiveData that is filled later. Each getter queues a query and returns its
 * LiveData field at once, so the value arrives afterwards. Writes queue work and return nothing.
 * insert reports the new id through lastId, and delete refreshes allDrawings.
 */
package com.example.drawingmap;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.drawingmap.Room.AppDatabase;
import com.example.drawingmap.Room.Dao.DrawingDao;
import com.example.drawingmap.Room.Models.Drawing;
import com.example.drawingmap.Room.StatisticsOfDrawing;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every Room call on the repository's one worker thread and publishes results with postValue,
 * so observers get them on the main thread.
 */
public class DrawingsRepository {
    private DrawingDao drawingDao;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MutableLiveData<Drawing> drawing;
    private MutableLiveData<StatisticsOfDrawing> statistics = new MutableLiveData<>();
    private MutableLiveData<List<Drawing>> allDrawings = new MutableLiveData<>();
    private MutableLiveData<Long> lastId = new MutableLiveData<>();

    public DrawingsRepository(Application application){
        AppDatabase appDatabase = AppDatabase.getDataBase(application);
        drawingDao = appDatabase.drawingDao();
    }

    /**
     * Sets -1 synchronously, which LiveData allows only on the main thread. An observer therefore
     * sees -1 until an insert posts a real id.
     */
    public LiveData<Long> observeLastId(){
        lastId.setValue(-1L);
        return lastId;

    }

    public LiveData<List<Drawing>> getAllDrawings(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                allDrawings.postValue(drawingDao.getAll());
            }
        });
        return allDrawings;
    }

    /**
     * Same query as getAllDrawings, for callers that already hold the LiveData.
     */
    public void reloadAllDrawings(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                allDrawings.postValue(drawingDao.getAll());
            }
        });
    }

    /**
     * Only the first call queries. Later calls return the same LiveData whatever id they pass:
     * getDrawing(3) followed by getDrawing(7) both yield drawing 3.
     */
    public LiveData<Drawing> getDrawing(long id){
        if(drawing == null) {
            drawing = new MutableLiveData<>();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    drawing.postValue(drawingDao.getById(id));
                }
            });
        }
        return drawing;
    }

    /**
     * Every call requeries into the one shared statistics LiveData, so observers see the id that
     * was requested last.
     */
    public LiveData<StatisticsOfDrawing> getStatistics(long id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                statistics.postValue(drawingDao.drawingsStatistics(id));
            }
        });
        return statistics;
    }

    public void insert(Drawing drawing){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // getLastId is read right after the insert in the same task and under the same
                // lock as delete, and the id is then posted to lastId.
                synchronized (drawingDao) {
                    drawingDao.insert(drawing);
                    long id = drawingDao.getLastId();
                    lastId.postValue(id);
                }
            }
        });
    }

    public void update(Drawing drawing){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                drawingDao.update(drawing);
            }
        });
    }

    public void delete(long id){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (drawingDao) {
                    drawingDao.deleteById(id);
                    // The list is reloaded in the same task as the deletion, so observers of
                    // allDrawings get it without the removed row.
                    allDrawings.postValue(drawingDao.getAll());
                }
            }
        });
    }
}
