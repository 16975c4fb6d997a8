/*
 * Runs a map screen where lines are drawn on a Google map, either from live position updates or by
 * finger sketching, and saved to a local database, the gallery or a shared feed. onCreate wires
 * the views and asks for the map. onMapReady then loads a stored drawing if the intent carries its
 * id. onResume checks permission and GPS and starts the location service plus a receiver for its
 * "FUSED_LOCATION_SERVICE" broadcasts, and position updates come back through locationCallback.
 * Saving takes two presses: the first enters an area mode, and the second opens a
 * SaveDialogFragment whose answers return through saveToDb, saveToGallery, share and destroy.
 * selfId, saveMode and isMapReady are the state these paths share.
 */
package com.example.drawingmap.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.drawingmap.CustomDialog;
import com.example.drawingmap.DrawManager;
import com.example.drawingmap.Feed;
import com.example.drawingmap.Fragments.MyMapFragment;
import com.example.drawingmap.Fragments.SaveDialogFragment;
import com.example.drawingmap.LineInfo;
import com.example.drawingmap.MoveManager;
import com.example.drawingmap.MyDate;
import com.example.drawingmap.MyPermissions;
import com.example.drawingmap.MyPreferences;
import com.example.drawingmap.R;
import com.example.drawingmap.Room.Models.Drawing;
import com.example.drawingmap.Room.Models.WalkStatistics;
import com.example.drawingmap.Room.MyViewModel;
import com.example.drawingmap.Services.FusedLocationService;
import com.example.drawingmap.ShareManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the map-ready callback, the save dialog's answer listener and the feed's result
 * callback, so the map, the dialog and Feed all report back into this one object.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, SaveDialogFragment.OnAnswerListener, Feed.MyCallback {

    private GoogleMap mMap;
    private MoveManager moveManager;

    private SaveDialogFragment dialogFragment;

    private DrawManager drawManager;

    private ImageButton drawingModeBtn;
    private Button saveButton;
    private Button deleteSketchBtn;
    private Button cancelButton;
    private Button colorPickerBtn;

    private TextView wayIndicator;
    private TextView speedIndicator;
    private TextView timeIndicator;

    private MyMapFragment mapFragment;

    private Intent locationService;
    /**
     * Set in startLocationService so onDestroy unregisters the receiver only after it was
     * registered; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean isReceiverWorking = false;

    private String selfName; //name of saved map
    /**
     * -1 means the drawing has no database row yet. It is read from the intent in onMapReady and
     * replaced by the id reported after an insert.
     */
    private long selfId; //id of saved map in database
    /**
     * True between the first and second press of the save button; cancelBtnListener and destroy
     * set it back to false.
     */
    private boolean saveMode = false;

    /**
     * Stays false until onMapReady, so aimCamera and the save button do nothing before mMap
     * exists.
     */
    private boolean isMapReady = false;

    private MyViewModel viewModel;

    /**
     * Set on the map fragment in onCreate; each touch event the fragment reports is passed to
     * drawManager.drawSketch.
     */
    private MyMapFragment.OnTouchListener mapTouchListener = new MyMapFragment.OnTouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            //show sketch_delete_btn when the first sketch point is drawn
            if (drawManager.getSketchInfo().size() == 0){
                deleteSketchBtn.setVisibility(View.VISIBLE);
            }
            drawManager.drawSketch(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_coordinator);

        mapFragment =
                (MyMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // A save sheet restored after a rotation is the one that reports back here.
        dialogFragment = (SaveDialogFragment) getSupportFragmentManager().findFragmentByTag("save_dialog");

        // Without the fragment no map is requested, so onMapReady never runs and mMap stays null.
        if (mapFragment != null) {
            mapFragment.setListener(mapTouchListener);
            mapFragment.getMapAsync(this);
        }

        // ViewModelProviders keeps the same MyViewModel across configuration changes of this
        // activity.
        viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        // locationCallback is a field initializer further down, but all field initializers run at
        // construction, before onCreate, so it is already non-null here.
        moveManager = new MoveManager(locationCallback);
        drawManager = new DrawManager();
        //we set standard color to blue
        drawManager.setColor(getResources().getColor(R.color.colorBlue));
        // Sketch strokes have their own colour, separate from the line colour set just above.
        drawManager.setSketchColor(getResources().getColor(R.color.colorForSketch));

        FloatingActionButton location_btn = findViewById(R.id.my_location_btn);
        location_btn.setOnClickListener(location_btn_listener);
        //drawing button
        drawingModeBtn = findViewById(R.id.drawing_mode_btn);
        drawingModeBtn.setOnClickListener(drawingModeBtnListener);
        //color change
        RadioGroup radioWayColorSelector = findViewById(R.id.way_color_selector);
        radioWayColorSelector.setOnCheckedChangeListener(radioBtnsListener);
        //delete way button
        Button deleteWay = findViewById(R.id.delete_btn);
        deleteWay.setOnClickListener(deleteBtnListener);
        //save button
        saveButton = findViewById(R.id.save_map_btn);
        saveButton.setOnClickListener(saveBtnListener);
        //cancel button
        cancelButton = findViewById(R.id.cancel_save_btn);
        cancelButton.setOnClickListener(cancelBtnListener);
        //color picker btn
        colorPickerBtn = findViewById(R.id.color_picker_btn);
        colorPickerBtn.setOnClickListener(colorPickerBtnListener);

        Button back_btn = findViewById(R.id.maps_back_btn);
        back_btn.setOnClickListener(backListener);

        //sketch button
        Button sketchBtn = findViewById(R.id.sketch_btn);
        sketchBtn.setOnClickListener(sketchModeListener);
        //sketch delete button
        deleteSketchBtn = findViewById(R.id.sketch_delete_btn);
        deleteSketchBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSketch(true);
                    }
                }
        );
        //draw on sketch switch
        Switch drawOnSketchSwitch = findViewById(R.id.draw_on_sketch_switch);
        drawOnSketchSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        drawManager.setDrawOnlyOnSketch(b);
                    }
                }
        );

        wayIndicator = findViewById(R.id.path_view);
        speedIndicator = findViewById(R.id.speed_view);
        timeIndicator = findViewById(R.id.time_view);

        // Each Long other than -1 is taken as the id of the drawing just saved. selfId takes that
        // id, so the next saveToDb updates rather than inserts, and a map screenshot is stored
        // under it. Example: a new drawing with selfId -1 is inserted, 7 arrives here, selfId
        // becomes 7, and the next save goes through updateData.
        viewModel.getDrawingRep().observeLastId().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long screenshotTag) {
                if (screenshotTag != -1) {
                    selfId = screenshotTag;
                    new ShareManager(MapsActivity.this).screenShotMap(mMap, ShareManager.INTERNAL_MODE, screenshotTag);
                    Log.i("SAVE_IMAGE_ID", String.valueOf(screenshotTag));
                }
            }
        });
    }

    /**
     * Back goes through the same exit confirmation as the back button instead of finishing at
     * once.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("Application state", "paused");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // locationService is non-null only after startLocationService ran, so a service this
        // activity never started is not stopped.
        if (locationService != null) {
            stopService(locationService);
        }
        if (isReceiverWorking) {
            unregisterReceiver(moveManager.getReceiver());
        }

        Log.i("Application state", "destroyed");
    }

    /**
     * Runs on every return to the screen, so permission, GPS and service start are all checked
     * again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean isGPSEnabled = isLocationEnabled(this);

        MyPermissions permissions = new MyPermissions(this, this);

        if (!permissions.haveLocationPermission()) {
            // The answer arrives in onRequestPermissionsResult, which starts the service itself if
            // location is on.
            permissions.getLocationPermission();
        }

        if (!isGPSEnabled) {
            CustomDialog dialog = new CustomDialog(this, CustomDialog.GPS_ENABLE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            dialog.show(getSupportFragmentManager(), "gps_dialog");
        }

        // The locationService == null test keeps repeated resumes from starting the service and
        // registering the receiver a second time.
        if (isGPSEnabled && permissions.haveMinLocationPermission() && locationService == null) {
            startLocationService();
        }

        // mMap is null until onMapReady, which enables the location layer itself, so whichever
        // runs later switches it on.
        if (permissions.haveMinLocationPermission() && mMap != null) {
            mMap.setMyLocationEnabled(true);
        }

        Log.i("Application state", "resumed");
    }

    /**
     * Shows an exit confirmation. Statistics are saved only if MoveManager's full way and full
     * time both exceed 10; for example way 5 and time 300 finish without saving anything.
     */
    private void close() {
        CustomDialog exitDialog = new CustomDialog(this, CustomDialog.CONFIRM_EXIT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (moveManager.getFullWay() > 10 && moveManager.getFullTime() > 10) {
                    saveStatistics(selfId);
                }

                finish();
            }
        });

        exitDialog.show(getSupportFragmentManager(), "confirm_exit_dialog");
    }

    /**
     * Centres the camera on the bounding box of every line's start and end points. It needs at
     * least two lines, so an empty list or a single line leaves the camera where it is. Example:
     * points spanning latitude 50.0 to 50.2 and longitude 30.0 to 30.4 give the centre (50.1,
     * 30.2). The corner-to-corner distance is only logged, and the zoom stays 14 whatever the
     * span.
     */
    public void aimCamera() {
        if (!isMapReady) return;
        if (drawManager.getLinesInfo().size() > 1) {
            // The start values 1000 and -1000 lie outside any valid latitude or longitude, so the
            // first point always replaces them.
            double minLat = 1000;
            double maxLat = -1000;
            double maxLng = -1000;
            double minLng = 1000;

            for (LineInfo element : drawManager.getLinesInfo()) {
                if (element.getStartLat() < minLat) {
                    minLat = element.getStartLat();
                }
                if (element.getStartLat() > maxLat) {
                    maxLat = element.getStartLat();
                }

                if (element.getStartLng() < minLng) {
                    minLng = element.getStartLng();
                }
                if (element.getStartLng() > maxLng) {
                    maxLng = element.getStartLng();
                }

                if (element.getEndLat() < minLat) {
                    minLat = element.getEndLat();
                }
                if (element.getEndLat() > maxLat) {
                    maxLat = element.getEndLat();
                }

                if (element.getEndLng() < minLng) {
                    minLng = element.getEndLng();
                }
                if (element.getEndLng() > maxLng) {
                    maxLng = element.getEndLng();
                }
            }

            LatLng minPoint = new LatLng(minLat, minLng);
            LatLng maxPoint = new LatLng(maxLat, maxLng);

            Log.i("Distance fromMinToMax", String.valueOf(MoveManager.calculateDistance(minPoint, maxPoint)));
            // Midpoint of the box; maxPoint.longitude holds the same value as maxLng.
            LatLng centerCameraPoint = new LatLng((maxLat + minLat) / 2.0, (maxPoint.longitude + minLng) / 2.0);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerCameraPoint, 14));
        }
    }

    /**
     * The flag is set and the receiver is registered before the service starts, so no broadcast
     * from it is sent while nothing is listening.
     */
    private void startLocationService() {
        isReceiverWorking = true;

        registerReceiver(moveManager.getReceiver(), new IntentFilter("FUSED_LOCATION_SERVICE"));

        locationService = new Intent(this, FusedLocationService.class);

        // From API 26 (above N_MR1) background apps may not start services freely, so the
        // foreground variant is used there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startForegroundService(locationService);
        } else {
            startService(locationService);
        }
    }

    /**
     * drawManager gets the map before loadData so stored lines can be drawn as soon as they load.
     * A missing style resource only logs an error, and the map keeps its default look.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        drawManager.setMap(mMap);

        isMapReady = true;
        try {
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_retro_style));
        } catch (Resources.NotFoundException e) {
            Log.e("Map", "Style not found!");
        }

        // An intent without "drawing_id" yields -1, meaning a new, unsaved drawing.
        selfId = getIntent().getLongExtra("drawing_id", -1);

        Log.i("LOADED_DATA_ID", String.valueOf(selfId));

        if (selfId != -1) {
            loadData();
        }

        // The map's own location button is hidden because the floating button does the zooming
        // through zoomLastLocation.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        MyPermissions permissions = new MyPermissions(this, this);

        if (permissions.haveMinLocationPermission()) {
            mMap.setMyLocationEnabled(true);
        }

        System.out.println("MAP IS READY");

        // Polyline taps are routed to polylineClickListener, which deletes lines only while delete
        // mode is on.
        mMap.setOnPolylineClickListener(polylineClickListener);
    }

    /**
     * Picks insert or update from selfId. The toast appears as soon as the repository call
     * returns, not after the write has finished.
     */
    @Override
    public void saveToDb(String drawingName) {
        if (selfId == -1) {
            saveData(drawingName);
        } else {
            updateData(drawingName);
        }

        Toast.makeText(this, R.string.succesfully_saved, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds one statistics row for the exit path. Duration and way length are cast to int, which
     * truncates (125.9 becomes 125). The drawing id is set only for a saved drawing, and the
     * transport type is always ON_FOOT. Calories come from the weight and height stored in the
     * "userData" preferences.
     */
    private void saveStatistics(long drawingId) {
        Log.i("SAVE", "STATISTICS");
        WalkStatistics statistics = new WalkStatistics();

        statistics.setDate(MyDate.getAbsoluteDate());

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        statistics.setTime(timeFormat.format(new Date()));
        statistics.setDuration((int) moveManager.getFullTime());

        if (drawingId != -1) {
            statistics.setDrawingId(drawingId);
        }

        statistics.setTransportType(WalkStatistics.ON_FOOT);

        MyPreferences preferences = new MyPreferences(getSharedPreferences("userData", MODE_PRIVATE));

        int userWeight = preferences.getUserWeight();
        int userHeight = preferences.getUserHeight();

        statistics.setBurnedCalories(moveManager.getBurnedCalories(userWeight, userHeight));
        statistics.setWayLength((int) moveManager.getFullWay());

        viewModel.getWalkRep().insert(statistics);
    }

    /**
     * Writes a new Drawing object carrying the existing id, so the row is replaced by name and
     * lines. The screenshot is taken here because the id is already known.
     */
    private void updateData(String drawingName) {
        Drawing newDrawing = new Drawing(drawingName);
        newDrawing.setId(selfId);
        newDrawing.setDrawingInfo(drawManager.getLinesInfo());

        viewModel.getDrawingRep().update(newDrawing);

        new ShareManager(this).screenShotMap(mMap, ShareManager.INTERNAL_MODE, selfId);
    }

    /**
     * LiveData delivers the row now and again after each change to it. Each delivery replaces the
     * lines in drawManager, draws them and recentres the camera. selfName is kept as the name the
     * save dialog shows.
     */
    private void loadData() {
        LiveData<Drawing> liveData = viewModel.getDrawingRep().getDrawing(selfId);

        liveData.observe(this, new Observer<Drawing>() {
            @Override
            public void onChanged(Drawing drawing) {
                drawManager.setLinesInfo(drawing.getDrawingInfo());
                selfName = drawing.getName();

                drawManager.drawFromList(drawManager.getLinesInfo());
                aimCamera();

                Log.i("LOADED_DATA_SIZE", String.valueOf(drawManager.getLinesInfo().size()));
            }
        });
    }

    /**
     * mMap.clear removes every overlay, so the lines are drawn again from the list and only the
     * sketch stays off the map. With false the sketch points are kept so they can be drawn back
     * later; with true they are discarded and the delete button hides.
     */
    private void removeSketch(boolean deleteSketchInfo) {
        mMap.clear();
        drawManager.drawFromList(drawManager.getLinesInfo());

        //hide sketch_delete_btn and clear sketch points
        if (deleteSketchInfo) {
            deleteSketchBtn.setVisibility(View.GONE);
            drawManager.getSketchInfo().clear();
        }
    }

    /**
     * Builds a DecimalFormat pattern of "###." followed by one '#' per decimal place, with
     * precision below 1 raised to 1. Example: precision 2 gives "###.##", so 3.14159 becomes
     * "3.14" and 2.50 becomes "2.5", because '#' drops trailing zeros. DecimalFormat rounds
     * HALF_EVEN by default.
     */
    private static String round(float value, int precision) {
        int scale = precision < 1 ? 1 : precision;
        StringBuilder resultString = new StringBuilder("###.");

        // The loop body is empty; each '#' is appended in the update clause.
        for (int i = 0; i < scale; i++, resultString.append("#")) ;

        DecimalFormat format = new DecimalFormat(resultString.toString());
        return format.format(value);
    }

    /**
     * Does nothing until MoveManager has a first position; otherwise it zooms to level 17 on it.
     */
    private void zoomLastLocation() {
        if (moveManager.getLastPosition() != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(moveManager.getLastPosition(), 17));
    }

    /**
     * Called when drawing mode is switched on, so drawManager gets the current position as its
     * drawn position before painting starts.
     */
    private void updateDrewLocation() {
        if (moveManager.getLastPosition() != null) {
            drawManager.setDrawedPosition(moveManager.getLastPosition());
        }
    }

    /**
     * LOCATION_MODE 0 means location is off. If the setting cannot be read, locationMode stays 0
     * and location is treated as off.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationMode != 0;
    }

    /**
     * Passed to MoveManager in onCreate. drawLocation refreshes the indicators and then draws the
     * point. Example: a full way of 1534 shows "1.53", and a full time of 95 shows "1.6" after
     * dividing by 60.
     */
    private MoveManager.LocationCallback locationCallback = new MoveManager.LocationCallback() {
        @Override
        public void drawLocation(LatLng point) {
            wayIndicator.setText(round(moveManager.getFullWay() / 1000.0f, 2));
            speedIndicator.setText(round(moveManager.getVelocity(), 1));
            timeIndicator.setText(round(moveManager.getFullTime() / 60.0f, 1));
            drawManager.drawLocation(point);
        }

        @Override
        public LatLng getDrewPos() {
            // Gives MoveManager the position drawManager last drew.
            return drawManager.getDrawedPosition();
        }

        @Override
        public void showAttention() {
            Toast.makeText(MapsActivity.this, R.string.locationService_calibrating, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request code is handled, and only the first grant result is checked.
        if (requestCode == MyPermissions.LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "permissions allowed");
                // With location off, the service is not started here; it starts on a later
                // onResume once GPS is enabled.
                if (isLocationEnabled(this)) {
                    startLocationService();
                }
            }
        }
    }

    //listeners of view elements
    private View.OnClickListener sketchModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In sketch mode the fragment takes touches and map scrolling is turned off, so finger
            // drags draw sketch points instead of panning the map.
            if (!mapFragment.isTouchable()) {
                mapFragment.setTouchable(true);
                view.setBackgroundResource(R.drawable.ic_blueprint);
                mMap.getUiSettings().setScrollGesturesEnabled(false);
                Snackbar.make(view, R.string.on_sketch_mode, Snackbar.LENGTH_SHORT).show();
            } else {
                mapFragment.setTouchable(false);
                view.setBackgroundResource(R.drawable.ic_blueprint_frame);
                mMap.getUiSettings().setScrollGesturesEnabled(true);
                Snackbar.make(view, R.string.off_sketch_mode, Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            close();
        }
    };

    private View.OnClickListener colorPickerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens at RGB 0,0,0; a chosen colour becomes the line colour and the
            // picker button's background.
            ColorPicker colorPicker = new ColorPicker(MapsActivity.this, 0, 0, 0);

            colorPicker.show();
            colorPicker.enableAutoClose();

            colorPicker.setCallback(new ColorPickerCallback() {
                @Override
                public void onColorChosen(int color) {
                    drawManager.setColor(color);
                    colorPickerBtn.setBackgroundColor(color);
                }
            });
        }
    };

    private View.OnClickListener cancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveButton.setText(getString(R.string.save_btn));
            mMap.setBuildingsEnabled(true);
            // Location, buildings and the sketch were hidden on entering area mode and come back
            // here; location only with its permission.
            mMap.setMyLocationEnabled(new MyPermissions(MapsActivity.this, MapsActivity.this).haveMinLocationPermission());

            // The sketch was hidden but kept by removeSketch(false) on entering area mode, so its
            // points can be drawn back here.
            drawManager.drawFromList(drawManager.getSketchInfo());
            saveMode = false;

            cancelButton.setVisibility(View.GONE);
            drawingModeBtn.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener saveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //if map is not loaded yet
            if (!isMapReady) return;

            //if we not in "setting area to save"
            if (!saveMode) {
                //change interface for "setting area" mode
                saveMode = true;
                saveButton.setText(getString(R.string.confirmation));

                Snackbar.make(view, getString(R.string.select_area_to_share), Snackbar.LENGTH_LONG).show();

                // Hides the sketch while the area is framed but keeps its points for the next step
                // or for cancel.
                removeSketch(false);
                mMap.setMyLocationEnabled(false);
                mMap.setBuildingsEnabled(false);

                drawingModeBtn.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                aimCamera();
            }
            //if we already in "setting area to save"
            else {
                // Puts the sketch back on the map before the dialog opens.
                drawManager.drawFromList(drawManager.getSketchInfo());
                // selfName is null unless a stored drawing was loaded in loadData.
                dialogFragment = new SaveDialogFragment(MapsActivity.this, selfName);
                //showing custom alert dialog
                dialogFragment.show(getSupportFragmentManager(), "save_dialog");
            }
        }
    };

    /**
     * Toggles delete mode. While it is on, polylineClickListener removes tapped lines, and the
     * icon shows which mode is active.
     */
    private View.OnClickListener deleteBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!drawManager.isDeleteFlag()) {
                drawManager.setDeleteFlag(true);
                Snackbar.make(view, getString(R.string.tap_to_delete), Snackbar.LENGTH_LONG).show();
                view.setBackgroundResource(R.drawable.ic_bin);
            } else {
                drawManager.setDeleteFlag(false);
                view.setBackgroundResource(R.drawable.ic_bin_frame);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener radioBtnsListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // An id outside these six leaves the colour unchanged; the button below is synced with
            // drawManager's colour either way.
            switch (i) {
                case R.id.color_selector_1:
                    drawManager.setColor(getResources().getColor(R.color.colorRed));
                    break;
                case R.id.color_selector_2:
                    drawManager.setColor(getResources().getColor(R.color.colorOrange));
                    break;
                case R.id.color_selector_3:
                    drawManager.setColor(getResources().getColor(R.color.colorYellow));
                    break;
                case R.id.color_selector_4:
                    drawManager.setColor(getResources().getColor(R.color.colorGreen));
                    break;
                case R.id.color_selector_5:
                    drawManager.setColor(getResources().getColor(R.color.colorBlue));
                    break;
                case R.id.color_selector_6:
                    drawManager.setColor(getResources().getColor(R.color.colorPurple));
                    break;
            }

            colorPickerBtn.setBackgroundColor(drawManager.getColor());
        }
    };

    private View.OnClickListener location_btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            zoomLastLocation();
        }
    };

    private View.OnClickListener drawingModeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles painting. Turning it on first hands the last known position to drawManager
            // through updateDrewLocation; the icon shows the new state.
            if (drawManager.isPaintFlag()) {
                drawManager.setPaintFlag(false);
                drawingModeBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_draw2));
            } else {
                drawManager.setPaintFlag(true);
                updateDrewLocation();
                drawingModeBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_draw));
            }
        }
    };

    private GoogleMap.OnPolylineClickListener polylineClickListener = new GoogleMap.OnPolylineClickListener() {
        @Override
        public void onPolylineClick(Polyline polyline) {
            // Matches the tapped polyline to a LineInfo by its first two points and removes the
            // first match from both the list and the map. Each clicked polyline must have at least
            // two points, because get(1) is read. If nothing matches, the line stays.
            if (drawManager.isDeleteFlag()) {
                List<LatLng> polylinePoints = polyline.getPoints();
                LineInfo lineToDelete = null;

                for (LineInfo element : drawManager.getLinesInfo()) {
                    if (element.getFirstPoint().equals(polylinePoints.get(0)) && element.getSecondPoint().equals(polylinePoints.get(1))) {
                        lineToDelete = element;
                        break;
                    }
                }

                if (lineToDelete != null) {
                    drawManager.getLinesInfo().remove(lineToDelete);
                    polyline.remove();
                }
            }
        }
    };

    @Override
    public void saveToGallery(String mapName) {
        // Same screenshot call as for internal saves, but in EXTERNAL_MODE, stored under selfId.
        new ShareManager(this).screenShotMap(mMap, ShareManager.EXTERNAL_MODE, selfId);
        Toast.makeText(MapsActivity.this, "Successfully saved", Toast.LENGTH_LONG).show();
    }

    @Override
    public void share(final String mapName, final String mapDescription) {
        // Read before the snapshot so the user name can be used inside the callback.
        MyPreferences myPreferences = new MyPreferences(getSharedPreferences("userData", MODE_PRIVATE));

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap mapSnapshot) {
                Log.i("SNAPSHOT", "READY");

                Feed feed = new Feed(MapsActivity.this);

                feed.addPost(mapName, myPreferences.getUserName(), mapDescription, mapSnapshot);
            }
        };

        // The snapshot arrives asynchronously. Feed then posts it with this activity as its
        // callback, and the outcome comes back in onPostComplete.
        mMap.snapshot(callback);
    }

    @Override
    public void onPostComplete(boolean isCompleted) {
        // Hides the save dialog's progress bar; the toast then depends on whether the post
        // succeeded.
        dialogFragment.setProgressBarVisibility(false);

        if (isCompleted) {
            Toast.makeText(this, R.string.sharing_to_feed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.havent_internet_warning, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostsDataGot(List<DocumentSnapshot> postsData) {

    }

    @Override
    public void onLikeComplete(boolean success, String postId, int likesCount, int type) {

    }

    @Override
    public void onPostImageGot(Bitmap image, String postId) {

    }

    /**
     * Called by the save dialog to leave area mode. It resets the same UI state as cancel but does
     * not redraw the sketch, which the second save press already put back.
     */
    @Override
    public void destroy() {
        saveButton.setText(getString(R.string.save_btn));
        cancelButton.setVisibility(View.GONE);

        drawingModeBtn.setVisibility(View.VISIBLE);

        mMap.setBuildingsEnabled(true);
        mMap.setMyLocationEnabled(new MyPermissions(this, this).haveMinLocationPermission());

        saveMode = false;
    }

    /**
     * Inserts a row without an id; the new id is reported to the observeLastId observer set up in
     * onCreate, which then sets selfId and stores the screenshot.
     */
    private void saveData(String drawingName) {

        Drawing newDrawing = new Drawing(drawingName);
        newDrawing.setDrawingInfo(drawManager.getLinesInfo());

        viewModel.getDrawingRep().insert(newDrawing);
    }
}
