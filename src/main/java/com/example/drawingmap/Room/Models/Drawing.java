/*
 * Room entity stored in the "drawings" table, pairing a user-given name with the list of LineInfo
 * items that make up the drawing.
 */
package com.example.drawingmap.Room.Models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.example.drawingmap.LineInfo;

import java.util.ArrayList;

@Entity(tableName = "drawings")
public class Drawing {
    /**
     * The boxed Long lets Room treat a null id as not set on insert and generate one.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private ArrayList<LineInfo> drawingInfo;

    /**
     * Only the name is set here, so drawingInfo stays null until setDrawingInfo is called.
     */
    public Drawing(String name){
        this.name = name;
    }

    public ArrayList<LineInfo> getDrawingInfo() {
        return drawingInfo;
    }

    public void setDrawingInfo(ArrayList<LineInfo> drawingInfo) {
        this.drawingInfo = drawingInfo;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
