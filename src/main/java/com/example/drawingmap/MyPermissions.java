/*
 * Checks at construction whether precise location, background location and external storage write
 * have been granted, and requests missing ones with fixed request codes. Results return to the
 * Activity's onRequestPermissionsResult. The stored flags are never refreshed, so a new instance
 * is needed to see a later grant.
 */
package com.example.drawingmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class MyPermissions {

    public static final int LOCATION_REQUEST_CODE = 1000;
    public static final int WRITE_STORAGE_REQUEST_CODE = 2000;
    private boolean locPerm;
    private boolean backgrLocPerm;
    private boolean writePerm;
    private Activity activity;

    public MyPermissions(Context context, Activity act){
        activity = act;
        locPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Before Android 10 there is no separate background-location permission, so it counts as
        // granted.
        if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // If SDK < Android 10
            backgrLocPerm = true;
        } else{
            backgrLocPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        writePerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Leaves every flag false, so the has methods return false and both request methods always
     * ask.
     */
    public MyPermissions(Activity act){
        activity = act;
    }

    public void getLocationPermission(){//запрос на получение геолокации
        // With both missing, fine, coarse and background are requested together; with only fine
        // missing, only the foreground pair is asked. If only background is missing, nothing is
        // requested.
        if(!locPerm && !backgrLocPerm){
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},LOCATION_REQUEST_CODE);
        } else if(!locPerm){
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},LOCATION_REQUEST_CODE);
        }
    }

    public void getWriteStoragePermissions(){
        if(!writePerm){
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
        }
    }

    public boolean haveWritePerm(){
        return writePerm;
    }

    /**
     * True only with both foreground and background location; haveMinLocationPermission needs
     * foreground only.
     */
    public boolean haveLocationPermission(){
        return locPerm && backgrLocPerm;
    }

    public boolean haveMinLocationPermission(){
        return locPerm;
    }
}
