/*
 * Runs as a started Android service that receives fused location fixes and passes each one to the
 * rest of the app as a broadcast. onCreate builds the location client and, on API 26 and later,
 * creates a notification channel and moves the service to the foreground. onStartCommand then
 * registers a high-accuracy request every three seconds. Each fix is sent as a
 * "FUSED_LOCATION_SERVICE" intent limited to this package, with LATITUDE and LONGITUDE doubles.
 * onDestroy unregisters the same callback object that was registered, which stops the updates.
 */
package com.example.drawingmap.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.example.drawingmap.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FusedLocationService extends Service {
    private FusedLocationProviderClient locationProvider;
    LocationRequest locationRequest;
    /**
     * Passed to setInterval, which takes milliseconds, so 3000 asks for a fix about every 3
     * seconds.
     */
    public static final long LOCATION_INTERVAL = 3000;
    /**
     * The same id must be used to create the channel and to build the notification, or the
     * notification has no channel.
     */
    final String NOTIFICATION_CHANNEL_ID = "WORKING_INDICATOR";

    /**
     * Kept as one field so that removeLocationUpdates gets the exact instance that
     * requestLocationUpdates registered.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            // A single result can batch several fixes; each non-null one is broadcast separately,
            // in order.
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    Intent intent = new Intent ("FUSED_LOCATION_SERVICE");
                    // Setting the package limits delivery to receivers inside this app that listen
                    // for this action.
                    intent.setPackage(getPackageName());
                    intent.putExtra("LATITUDE", location.getLatitude());
                    intent.putExtra("LONGITUDE", location.getLongitude());
                    sendBroadcast(intent);

                    Log.i("Location scanner", "Working...");
                }
            }

        }
    };

    public FusedLocationService() {
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationProvider = LocationServices.getFusedLocationProviderClient(this);

        // SDK_INT above N_MR1 means API 26 or later, where notification channels exist; on older
        // versions the service is not made foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.working_indicator))
                    .setSmallIcon(R.drawable.ic_draw);
            // startForeground needs a non-zero notification id; 1 is used here.
            startForeground(1, notification.build());

        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read, so a restart that passes a null intent still just re-registers
        // updates with the same callback.
        startLocationListener();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startLocationListener() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(LOCATION_INTERVAL);
        // Updates are delivered on the main thread; the location permission must already be
        // granted or this call throws a SecurityException.
        locationProvider.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is asynchronous, and its completion is only logged.
        stopLocationListener();
    }

    private void stopLocationListener() {
        locationProvider.removeLocationUpdates(locationCallback).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("Location scanner", "stopped");
            }
        });
    }
}
