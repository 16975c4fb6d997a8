package com.example.drawingmap.RecyclerView;

import android.graphics.Bitmap;

/**
 * One row of the saved drawings list: the thumbnail (null when none was stored), id and name.
 */
public class DrawingPreview {
    private Bitmap image;
    private long id;
    private String name;

    public DrawingPreview(Bitmap image, long id, String name) {
        this.image = image;
        this.id = id;
        this.name = name;
    }

    public Bitmap getImage() {
        return image;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
