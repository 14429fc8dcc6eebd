/*
 * Gets a location fix and stores it as the working station's position, which later install steps
 * send to the server. onCreate builds the Play services client and asks for the map. onStart
 * connects the client, and onConnected checks the fine-location permission, asking for it if
 * needed, before doLocationSetup. doLocationSetup checks the device location settings and either
 * shows the system dialog to turn location on, whose result comes back to onActivityResult, or
 * starts updates at once. Each update goes through onLocationChanged into the station and then
 * into showPosition. Next runs the validate step, and an accepted code opens the description
 * screen.
 */
package com.solderex.cleanmobile.activities.installation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Where the station stands: the device's location fix, shown with a marker on the map, goes into
 * the working station's latitude and longitude. Next stays disabled until there is a fix.
 */
public class InstallationLocationActivity extends InstallFragmentActivityBase implements OnMapReadyCallback,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the location-settings dialog; onActivityResult matches it.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 98;
    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult matches it.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Both permissions are asked for together. Only fine location is checked in onConnected, and
     * only the first result, which is fine location, is read in onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private GoogleMap mMap;
    private Marker stationMarker;
    /**
     * Set after the first camera move, so later fixes move the marker but not the view.
     */
    private boolean cameraPlaced;
    private Button nextb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_location);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        nextb = (Button) findViewById(R.id.install_location_next_button);
        // Runs before the map exists: it sets the button and text from any position the station
        // already has, and skips the map part while mMap is null. nextb must be found first,
        // because showPosition uses it.
        showPosition();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.install_location_mapview);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        // Connection completes asynchronously in onConnected.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The fused API needs a connected client to remove updates. After the next onStart,
        // onConnected asks for updates again.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.install_location_linear_layout);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showPosition();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Granted permission goes straight to setup; otherwise the setup waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            doLocationSetup();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves no updates running, so Next stays disabled unless the station already
        // had a position.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doLocationSetup();
        }
    }

    /**
     * Asks for location updates, after the user has been offered to turn location on.
     */
    private void doLocationSetup() {
        // A permission or settings result can arrive after onStop has disconnected the client.
        if (!mGoogleApiClient.isConnected()) {
            return;
        }
        mLocationRequest = new LocationRequest();
        // Updates about every 10 s, and never faster than every 5 s even when other apps get fixes
        // more often.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                // RESOLUTION_REQUIRED shows the system prompt, and updates start only in
                // onActivityResult. Every other status, including one that can't be resolved, asks
                // for updates directly.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(InstallationLocationActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                } else {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, InstallationLocationActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt starts no updates. mLocationRequest is set here, because this code is
        // only sent from doLocationSetup.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Each fix moves the station; the map is centred on the first one only, so the user can look
     * around.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Writes into the loader's shared working station, so the validate step and later screens
        // see the new coordinates.
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        station.latitude = location.getLatitude();
        station.longitude = location.getLongitude();
        showPosition();
    }

    private void showPosition() {
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        // 0 means no position yet (the loader sends it as none).
        boolean hasPosition = station.latitude != 0 || station.longitude != 0;
        // Re-evaluated on every call, so Next enables itself on the first fix.
        nextb.setEnabled(hasPosition);
        nextb.setBackgroundColor(ContextCompat.getColor(this, hasPosition ? R.color.button_orange : R.color.button_orange_disabled));
        TextView positionText = (TextView) findViewById(R.id.install_location_text);
        // Locale.US keeps a decimal point in the coordinates whatever the device locale. Example:
        // 48.1, 11.5 prints with dots.
        positionText.setText(hasPosition
                ? String.format(Locale.US, getString(R.string.station_position), station.latitude, station.longitude)
                : getString(R.string.waiting_for_location));
        // The text and button are already updated, so only the map work is skipped when there is
        // no map yet or no fix.
        if (mMap == null || !hasPosition) {
            return;
        }
        LatLng position = new LatLng(station.latitude, station.longitude);
        // One marker is created and then moved, so fixes never stack markers.
        if (stationMarker == null) {
            stationMarker = mMap.addMarker(new MarkerOptions().position(position));
        } else {
            stationMarker.setPosition(position);
        }
        if (!cameraPlaced) {
            // Zoom 17 is close to street level. Recentring happens once, so the user's later
            // panning isn't undone.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
            cameraPlaced = true;
        }
    }

    /**
     * The Next button (android:onClick).
     */
    public void showNextDescriptionActivity(View view) {
        // true sends a validation step; the helper then accepts STATUS_OK or CHOOSE_CONNECTIVITY.
        shouldGoNext(true);
    }

    @Override
    public void shouldProceed(String action) {
        // The action is ignored, so both accepted codes lead to the description screen.
        startActivity(new Intent(this, StationDescriptionActivity.class));
    }
}
