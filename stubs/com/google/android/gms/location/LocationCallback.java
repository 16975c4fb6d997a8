package com.google.android.gms.location;

/**
 * Stand-in for the fused location LocationCallback: receives the fixes of a location request.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
