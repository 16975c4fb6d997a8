package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK RoundCap: a rounded polyline end.
 */
public final class RoundCap extends Cap {
}
