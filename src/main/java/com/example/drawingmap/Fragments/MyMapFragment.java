/*
 * Wraps the map view in a TouchLayout so touches can be watched without taking them from the map.
 * Each event first reaches the map; while touchable is true and a listener is set, the listener
 * also gets it and the event counts as handled. getView returns the inner map view rather than the
 * wrapper.
 */
package com.example.drawingmap.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.SupportMapFragment;

public class MyMapFragment extends SupportMapFragment {
    private View mapView;
    /**
     * False by default, so until setTouchable(true) touches only go to the map.
     */
    private boolean touchable = false;
    private OnTouchListener listener;

    public boolean isTouchable() {return touchable;}
    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mapView = super.onCreateView(inflater, parent, savedInstanceState);
        TouchLayout touchable = new TouchLayout(getActivity());
        touchable.addView(mapView);
        return touchable;
    }

    @Override
    public View getView() {
        // Returns the inner map view, not the TouchLayout that onCreateView hands to the
        // framework.
        return mapView;
    }

    public interface OnTouchListener {
        void onTouch(MotionEvent ev);
    }

    public class TouchLayout extends FrameLayout {
        public TouchLayout(@NonNull Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The map receives each event once, before the listener.
            boolean handled = super.dispatchTouchEvent(ev);
            // While touchable, touches are also handed to the listener and consumed
            if(touchable && listener != null) {
                listener.onTouch(ev);
                return true;
            }
            return handled;
        }
    }
}
