/*
 * Lets Room store a list of LineInfo as a JSON string with Gson and read it back.
 */
package com.example.drawingmap.Room;

import androidx.room.TypeConverter;

import com.example.drawingmap.LineInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores a drawing's lines as one JSON text column.
 */
public class LineInfoConverter {
    private static final Gson gson = new Gson();

    @TypeConverter
    public static String fromLines(ArrayList<LineInfo> lines) {
        return gson.toJson(lines);
    }

    @TypeConverter
    public static ArrayList<LineInfo> toLines(String json) {
        // The TypeToken keeps the element type, so the elements come back as LineInfo objects
        // rather than generic maps.
        return gson.fromJson(json, new TypeToken<ArrayList<LineInfo>>(){}.getType());
    }
}
