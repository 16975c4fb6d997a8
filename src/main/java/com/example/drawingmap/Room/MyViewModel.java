/*
 * Gives screens one DrawingsRepository and one WalkRepository, created together with the
 * application and kept for as long as this ViewModel lives.
 */
package com.example.drawingmap.Room;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.example.drawingmap.DrawingsRepository;
import com.example.drawingmap.WalkRepository;

public class MyViewModel extends AndroidViewModel {
    private DrawingsRepository drawingRep;
    private WalkRepository walkRep;

    public MyViewModel(@NonNull Application application) {
        super(application);
        drawingRep = new DrawingsRepository(application);
        walkRep = new WalkRepository(application);
    }

    public DrawingsRepository getDrawingRep() {
        return drawingRep;
    }

    public WalkRepository getWalkRep() {
        return walkRep;
    }
}
