/*
 * Filters location fixes that arrive as broadcasts with LATITUDE and LONGITUDE extras, and builds
 * up distance, speed and elapsed time for a route. The caller registers the receiver from
 * getReceiver. Each fix goes through isLocationNormal, which drops the first two fixes and holds
 * back jumps too large for the last speed. Accepted fixes then go to calculateWayParams and are
 * drawn through the callback. The callback's getDrewPos tells whether a route has started: while
 * it returns null, each accepted fix resets the origin and the timer.
 */
package com.example.drawingmap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.drawingmap.Services.FusedLocationService;
import com.google.android.gms.maps.model.LatLng;

public class MoveManager {

    public interface LocationCallback{
        void drawLocation(LatLng newPosition);
        void showAttention();
        LatLng getDrewPos();
    }

    private long startTime;
    private LatLng lastPosition;
    private LatLng wrongPosition;
    private float velocity;
    private float fullTime;
    private float fullWay = 0;
    private LocationCallback myCallback;
    /**
     * Counts the fixes discarded at start-up; it rises from 0 to 2 and then stays at 2.
     */
    private int gettingLocationCount = 0;

    public MoveManager(LocationCallback callback){
        myCallback = callback;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                LatLng newPosition = new LatLng(intent.getDoubleExtra("LATITUDE", 0.0), intent.getDoubleExtra("LONGITUDE", 0.0));

                if(isLocationNormal(newPosition)){
                    calculateWayParams(newPosition);
                    myCallback.drawLocation(newPosition);
                }
                else {
                    if(gettingLocationCount > 3)
                        Toast.makeText(context, R.string.problems_with_gps, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e){
                Log.e("Receiving error", String.valueOf(e));
            }
        }
    };

    /**
     * The first two fixes are always rejected. After that, the jump test runs only once both
     * lastPosition and a non-zero velocity exist. With the 3000 ms interval at 5 m/s, the limit is
     * 5*3*2+10 = 40 m from the last accepted fix.
     */
    private boolean isLocationNormal(LatLng newPosition){
        if(gettingLocationCount == 0)
            myCallback.showAttention();

        if(gettingLocationCount < 2){
            gettingLocationCount++;
            return false;
        }

        if(lastPosition != null && velocity != 0){
            float distance = calculateDistance(newPosition, lastPosition);
            Log.i("Distance", String.valueOf(distance));

            // A fix that jumps too far is held in wrongPosition and rejected. If the next fix
            // lands within velocity*6+5 m of the held one (35 m at 5 m/s), both are taken as real
            // movement: the held fix is drawn and the new fix is accepted.
            if(distance > velocity * FusedLocationService.LOCATION_INTERVAL / 1000 * 2 + 10){
                // When nothing is held, wrongPosition is (0,0), so the distance is huge and the
                // new fix becomes the held one.
                if(calculateDistance(wrongPosition, newPosition) > velocity * FusedLocationService.LOCATION_INTERVAL / 1000 * 2 + 5){
                    wrongPosition = newPosition;
                    return false;
                } else {
                    myCallback.drawLocation(wrongPosition);
                    wrongPosition = new LatLng(0,0);
                }
            }
            else
                wrongPosition = new LatLng(0.0,0.0);
        }

        return true;
    }

    /**
     * When nothing is drawn yet, the fix becomes the origin and the timer restarts. Otherwise
     * speed assumes fixes LOCATION_INTERVAL (3000 ms) apart, so 15 m gives 5 m/s.
     */
    private void calculateWayParams(LatLng newPosition){
        if(myCallback.getDrewPos() == null){
            wrongPosition = new LatLng(0.0,0.0);
            lastPosition = newPosition;
            startTime = System.currentTimeMillis()/1000;
        }
        else{
            // lastPosition moves only on accepted fixes, so rejected jumps never add to fullWay.
            float distance = calculateDistance(newPosition, lastPosition);
            fullWay += distance;
            velocity = distance / FusedLocationService.LOCATION_INTERVAL * 1000;
            fullTime = System.currentTimeMillis()/1000 - startTime;
            lastPosition = newPosition;
        }
    }

    /**
     * Haversine great-circle distance using the equatorial radius in km, scaled to metres; for
     * example 0.001° of latitude gives about 111.3 m.
     */
    public static float calculateDistance(LatLng point1, LatLng point2){
        final double R = 6378.137;

        double lat1 = point1.latitude*Math.PI/180;
        double lat2 = point2.latitude*Math.PI/180;
        double lon1 = point1.longitude*Math.PI/180;
        double lon2 = point2.longitude*Math.PI/180;
        double difX = lon2 - lon1;
        double difY = lat2 - lat1;

        double a = Math.sin(difY/2)*Math.sin(difY/2) + Math.cos(lat1)*Math.cos(lat2)*Math.sin(difX/2)*Math.sin(difX/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return (float) (R * c) * 1000;
    }

    /**
     * Uses the average speed fullWay/fullTime rather than the last velocity. For example, weight
     * 70, height 175, 1500 m in 600 s gives v=2.5 and (2.45 + 2.03*6.25/175)*10*1000 ≈ 25225.
     * fullTime is 0 until a second accepted fix, so call this only after a route has run.
     */
    public int getBurnedCalories(int weight, int height){
        double CM = 0.035 * weight;
        double HD = 0.029 * weight;

        float velocity = fullWay / fullTime;

        return (int) (((CM + HD * (velocity*velocity) / height) * fullTime/60) *1000);
    }

    public float getFullWay() {
        return fullWay;
    }

    public float getFullTime() {
        return fullTime;
    }

    public float getVelocity() {
        return velocity;
    }

    public long getStartTime() {
        return startTime;
    }

    public LatLng getLastPosition() {
        return lastPosition;
    }

    public LatLng getWrongPosition() {
        return wrongPosition;
    }

    public int getGettingLocationCount() {
        return gettingLocationCount;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }
}
