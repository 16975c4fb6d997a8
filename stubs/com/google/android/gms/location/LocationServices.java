package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for the fused location LocationServices: the entry point to the provider client.
 */
public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
