package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK Cap: the base of the shapes drawn at a polyline's ends.
 */
public class Cap {
}
