/*
 * Displays either collection points or alerts as map markers, switching between the two on
 * CleanMobileApplication.showFullness, and supports text search, a detail dialog per marker and
 * centering on the device location. Data flows from CleanMobileLoader into the application-wide
 * lists. Each load registers its Disposable in compositeDisposable, and its result callback copies
 * the list into filteredCPs or filteredAlerts before displayData redraws every marker. doSearch
 * rebuilds those filtered copies on each edit of the search field. Centering needs the
 * GoogleApiClient connected between onStart and onStop, then a permission check, a settings check
 * in doLocationSetup, and a single fix in onLocationChanged.
 */
package com.solderex.cleanmobile.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;
import com.solderex.cleanmobile.adapters.CollectionPointListAdapter;
import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.SettingsDialog;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Component;
import com.solderex.cleanmobile.models.Station;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.types.StreamType;
import com.solderex.cleanmobile.utils.Log;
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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, marker, map-ready, location and Play services callback target, and as the
 * delegate for the settings and accounts dialogs, so those dialogs and services call back into the
 * methods below.
 */
public class CompactorMapActivity extends FragmentActivity implements OnClickListener, LocationListener, SettingsDialog.SettingsDelegate, GoogleApiClient.ConnectionCallbacks,
        AccountsDialog.AccountsDelegate, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = CompactorMapActivity.class.getName();

    /**
     * Null until onMapReady delivers the map; the my-location button, doSearch and onMapReady
     * check it before drawing, and displayData skips marker work without it.
     */
    private GoogleMap mMap;
    protected LocationManager locationManager = null;
    /**
     * Holds the markers added by the latest displayData pass; it is cleared together with the map
     * so it matches what is drawn.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Copy of the collection points that pass the current search; displayData draws a master-list
     * entry only if it is contained here, so the master list's order is kept on the map.
     */
    private List<CollectionPoint> filteredCPs = new ArrayList<CollectionPoint>();
    /**
     * Plays the same role as filteredCPs for alert mode, filled by doSearch and by the alert load
     * callback.
     */
    private List<AlertItem> filteredAlerts = new ArrayList<AlertItem>();
    private EditText searchField;
    protected static final int MAX_MAP_ITEMS = 250;

    /**
     * Taken from the launching intent's title extra, shown in the header and passed on unchanged
     * when switching to the list screen.
     */
    private String viewTitle;

    /**
     * Replaced on each collection-point marker tap with an adapter for that point's components.
     */
    private CollectionPointListAdapter mListAdapter = null;

    /**
     * Tracks in-flight network loads; hideLoadingIfNecessary treats an empty set as all loads
     * finished, and onDestroy disposes it so no subscription outlives the screen.
     */
    CompositeDisposable compositeDisposable;
    /**
     * Kept so the matching callback can remove its own subscription from compositeDisposable once
     * it has finished.
     */
    Disposable collectionsDisposable;
    Disposable alertsDisposable;

    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    /**
     * Request code for the location settings resolution dialog, handled in onActivityResult; the
     * filter screen uses 99 and the permission request uses REQUEST_LOCATION, so the three results
     * stay distinct.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 98;

    private static final int REQUEST_LOCATION = 1;
    /**
     * Both permissions are requested together, while verifyLocationPermissions checks only the
     * coarse one; onRequestPermissionsResult looks at grantResults[0], which is the coarse entry
     * because it comes first here.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private Handler mapHandler;

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(LOG_TAG, "CompactorMapActivity onCreate");

        // call the base class
        super.onCreate(savedInstanceState);

        // get intent info
        Intent intent = getIntent();

        this.viewTitle = intent.getStringExtra("title");

        // Runs the enter animation for this screen; onPause applies the matching exit animation.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);

        // set the layout
        setContentView(R.layout.compactor_map);

        // Created before any load starts so every load callback can add its subscription to it.
        compositeDisposable = new CompositeDisposable();

        // The client is built once here, connected in onStart and disconnected in onStop;
        // doLocationSetup does nothing until it reports connected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // set the title
        TextView headerTitle = (TextView) findViewById(R.id.header_Full_or_Alert_Title);
        if (headerTitle != null) {
            headerTitle.setText(this.viewTitle);
        }

        // set the listeners for the header buttons
        ImageButton refreshButton = (ImageButton) findViewById(R.id.header_refreshButton);
        refreshButton.setOnClickListener(this);
        ImageButton settingsButton = (ImageButton) findViewById(R.id.header_settingsButton);
        settingsButton.setOnClickListener(this);

        // set the station count display
        TextView stationTextView = (TextView) findViewById(R.id.compactorMap_station_count);
        if (stationTextView != null) {
            // The station count label only appears in collection-point mode, where displayData
            // fills it with the number of collectable components.
            if (CleanMobileApplication.showFullness) {
                stationTextView.setVisibility(View.VISIBLE);
            }
            else {
                stationTextView.setVisibility(View.INVISIBLE);
            }
        }

        // The list button is drawn unselected with black text and the map button selected with
        // white text and the inverted icon, marking the map as the current view; both route their
        // clicks to onClick.
        int color = 0;
        Button button = (Button) findViewById(R.id.footer_listButton);
        button.setOnClickListener(this);
        button.setBackgroundResource(R.drawable.footer_button_unselected);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_icon, 0, 0, 0);
        color = ContextCompat.getColor(button.getContext(), R.color.black);
        button.setTextColor(color);

        Button mapButton = (Button) findViewById(R.id.footer_map_button);
        mapButton.setOnClickListener(this);
        mapButton.setBackgroundResource(R.drawable.footer_button_selected);
        mapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_icon_invert, 0, 0, 0);
        color = ContextCompat.getColor(mapButton.getContext(), R.color.white);
        mapButton.setTextColor(color);

        // register for the filter button clicks
        button = (Button) findViewById(R.id.footer_filterButton);
        button.setOnClickListener(this);

        // show the loading layout
        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
        // The overlay stays visible until a load completes or fails, and onClick ignores every tap
        // while it is showing.
        loadingLayout.setVisibility(View.VISIBLE);

        // register for the my-location button clicks
        ImageView imgMyLocation = (ImageView) findViewById(R.id.imgMyLocation);
        if (imgMyLocation != null) {
            // Centering needs a ready map; the location manager is only checked for null here, and
            // the real work goes through the permission check and then doLocationSetup.
            imgMyLocation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CompactorMapActivity.this.mMap != null) {
                        CompactorMapActivity.this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (CompactorMapActivity.this.locationManager != null) {
                            // When permission is missing this asks for it and still returns the
                            // denied value, so on a first tap doLocationSetup runs later from
                            // onRequestPermissionsResult instead of here.
                            int permission = verifyLocationPermissions(CompactorMapActivity.this);
                            if (permission == PackageManager.PERMISSION_GRANTED) {
                                doLocationSetup();
                            }
                        }
                    }
                }
            });
        }

        // The map arrives asynchronously in onMapReady, which may come before or after the data
        // below has loaded; displayData is called from both sides so whichever finishes last draws
        // the markers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.compactorMap_mapview);
        mapFragment.getMapAsync(this);

        // The filtered copy starts as the full cached list; an empty cache triggers a fresh load,
        // whose callback replaces the copy again.
        if (CleanMobileApplication.showFullness) {
            filteredCPs = new ArrayList<CollectionPoint>(CleanMobileApplication.collectionPointList);
            if (CleanMobileApplication.collectionPointList.size() == 0) {
                refreshData();
            }
        }
        else {
            filteredAlerts = new ArrayList<AlertItem>(CleanMobileApplication.alertList);
            if (CleanMobileApplication.alertList.size() == 0) {
                refreshData();
            }
        }

        searchField = (EditText) findViewById(R.id.search_map_edit_field);
        if (searchField != null) {
            // Cleared before the watcher is attached, so this reset does not run a search.
            searchField.setText("");
            // Every later edit reruns doSearch, including the setText("") calls in the load
            // callbacks, so clearing the field also redraws the full list.
            searchField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    doSearch();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    /**
     * Starts location work only when the Play services client is connected; otherwise it just
     * logs, so a tap before the connection completes has no effect. It checks the device settings
     * against a high-accuracy request, and on success or when settings cannot be changed it starts
     * updates and turns on the map's my-location layer. When the settings need a user dialog, the
     * outcome comes back through onActivityResult with REQUEST_CHECK_SETTINGS.
     */
    private void doLocationSetup() {

        // Check if the GoogleApiClient is connected.
        if (mGoogleApiClient.isConnected()) {

            mLocationRequest = new LocationRequest();
            // Intervals are in milliseconds: one update every 10 seconds, and never faster than
            // every 5 seconds.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

            // The settings check runs asynchronously, and the callback below picks how to proceed
            // from its status code.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {

                    final Status status = result.getStatus();
                    final LocationSettingsStates locationSettingsStates = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, CompactorMapActivity.this);
                            mMap.setMyLocationEnabled(true);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(CompactorMapActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied and cannot be fixed by a dialog;
                            // request updates anyway.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, CompactorMapActivity.this);
                            mMap.setMyLocationEnabled(true);
                            break;
                    }
                }
            });
        } else {
            // No retry is scheduled; the user has to tap the my-location button again once the
            // client is connected.
            Log.i(LOG_TAG, "CompactorMapActivity GoogleApiClient is not connected yet");
        }
    }

    /**
     * Rebuilds the filtered list for the current mode from the application-wide list, then redraws
     * if the map exists. The query is trimmed and lowercased. A field holding only spaces passes
     * the length check but trims to an empty string, which every contains call accepts, so all
     * items match; an empty field copies the whole list back.
     */
    private void doSearch() {
        if (searchField.length() > 0) {
            String text = searchField.getText().toString().trim().toLowerCase();
            String searchItemText;
            if (CleanMobileApplication.showFullness) {
                List<CollectionPoint> temp =new ArrayList<CollectionPoint>();
                // A collection point matches on its lowercased description first; only when that
                // fails are its stations and their components searched by serial string.
                for (CollectionPoint compactor : CleanMobileApplication.collectionPointList) {
                    searchItemText = compactor.getDescription();
                    searchItemText = (searchItemText != null) ? searchItemText.toLowerCase() : "";
                    if (searchItemText.contains(text)) {
                        temp.add(compactor);
                    }
                    else {
                        List<Station> stations = compactor.getStations();
                        for (Station station : stations) {
                            if (station != null) {
                                // Station serial strings are tested with contains against the
                                // lowercased query, as returned by getSerialNumberString.
                                if (station.getSerialNumberString().contains(text)) {
                                    if (!temp.contains(compactor)) {
                                        temp.add(compactor);
                                    }
                                    // This break leaves the station loop, so no further stations
                                    // of this point are checked.
                                    break;
                                }
                                List<Component> cans = station.getComponents();
                                if (cans != null) {
                                    for (Component can : cans) {
                                        if (can != null) {
                                            if (can.getSerialNumberString().contains(text)) {
                                                if (!temp.contains(compactor)) {
                                                    temp.add(compactor);
                                                }
                                                // This break only leaves the component loop; the
                                                // outer loop moves on to the next station, and the
                                                // temp.contains check keeps the point from being
                                                // added twice. Example: with two stations whose
                                                // components both match, the point is added at the
                                                // first station and skipped at the second.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

                // The result replaces filteredCPs only after the full scan; without a map the list
                // is stored and drawn later by onMapReady.
                filteredCPs = new ArrayList<CollectionPoint>(temp);
                if (mMap != null) {
                    displayData();
                }
            }
            else {
                List<AlertItem> temp =new ArrayList<AlertItem>();
                for (AlertItem compactor : CleanMobileApplication.alertList) {
                    searchItemText = compactor.getDescription();
                    searchItemText = (searchItemText != null) ? searchItemText.toLowerCase() : "";
                    if (searchItemText.contains(text)) {
                        temp.add(compactor);
                    }
                    else {
                        // Alerts whose description fails fall back to two station identifiers: the
                        // lowercased display serial string and the numeric serial number written
                        // in decimal, so typing digits finds either form.
                        searchItemText = compactor.getDisplayStationSerialNumberString().toLowerCase();
                        String searchItemText2 = String.valueOf(compactor.getStationSerialNumber());
                        if (searchItemText.contains(text) || searchItemText2.contains(text)) {
                            temp.add(compactor);
                        }
                    }
                }
                filteredAlerts = new ArrayList<AlertItem>(temp);
                if (mMap != null) {
                    displayData();
                }
            }
        }
        else {
            if (CleanMobileApplication.showFullness) {
                filteredCPs = new ArrayList<CollectionPoint>(CleanMobileApplication.collectionPointList);
            }
            else {
                filteredAlerts = new ArrayList<AlertItem>(CleanMobileApplication.alertList);
            }
            // Without a map the restored copy is only stored; onMapReady draws it once the map
            // arrives.
            if (mMap != null) {
                displayData();
            }
        }
    }

    /**
     * Turns off the on-screen zoom buttons but keeps pinch zoom, routes marker taps to
     * onMarkerClick and draws whatever data is cached; displayData returns at once while the
     * current mode's data-loaded flag is still false.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.setOnMarkerClickListener(this);
            // Clears markers from an earlier map session before redrawing, since onRestart
            // requests the map again.
            mMap.clear();
            displayData();
        }
        else {
            mapHandler = new Handler();
            mapHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapHandler.postDelayed(this, 500);
                }
            }, 500);
        }
    }


    /**
     * onRestart
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Requesting the map again on restart leads back to onMapReady, which clears and redraws
        // the markers from the current lists.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.compactorMap_mapview);
        mapFragment.getMapAsync(this);
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        // Plays the exit animation that pairs with the enter animation set in onCreate.
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_left);
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop, so location setup can only succeed
        // while the screen is started.
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
        // Hides the overlay that the list button shows before switching screens, so it is gone if
        // this screen comes back.
        RelativeLayout inactiveLayout = (RelativeLayout) findViewById(R.id.compactorMap_inactiveLayout);
        inactiveLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy(){
        Log.i(LOG_TAG, "CompactorMapActivity onDestroy");
        // Disposing the whole set ends every subscription still registered, so pending loads stop
        // with the screen.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * onClick (OnClickListener)
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Every button is ignored while a load is running, which keeps a second refresh, a dialog
        // or a screen switch from starting on top of it.
        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (v.getId() == R.id.header_refreshButton) {
            // Both cached lists are dropped before reloading, so only freshly loaded data can be
            // drawn afterwards.
            CleanMobileApplication.collectionPointList.clear();
            CleanMobileApplication.alertList.clear();
            loadData();
        }
        else if (v.getId() == R.id.header_settingsButton) {
            SettingsDialog dialog = new SettingsDialog(this);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.drawable.transparent);
            // The full-alert display mode and a null install object are what the settings dialog
            // receives from this screen.
            dialog.currentDisplayMode = SettingsDialog.SETTINGS_MODE_FULL_ALERT;
            dialog.setInstallObject(null);
            dialog.show();
        }
        else if (v.getId() == R.id.footer_listButton) {
            // The inactive overlay covers this screen during the switch; the list screen replaces
            // this one and receives the same title.
            RelativeLayout inactiveLayout = (RelativeLayout) findViewById(R.id.compactorMap_inactiveLayout);
            inactiveLayout.setVisibility(View.VISIBLE);
            Intent i = new Intent(this, CompactorListActivity.class);
            i.putExtra("title", this.viewTitle);
            startActivity(i);
            finish();
        }
        else if (v.getId() == R.id.footer_filterButton) {
            Intent intent = new Intent(this, CompactorFilterActivity.class);
            // Request code 99 comes back in onActivityResult, where RESULT_OK triggers a full
            // refresh.
            startActivityForResult(intent, 99);
        }
    }

    /**
     * Reloads with the cached lists left in place, unlike refreshData, which clears them first.
     */
    public void resetCompactorFilter() {
        loadData();
    }

    /**
     * loadData
     */
    public void loadData() {
        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);

        // With no account selected (index -1) the accounts dialog opens instead of a load, and the
        // overlay shown above stays visible until a later load or error hides it.
        if (CleanMobileApplication.selectedAccountIndex == -1) {
            showAccountsDialog();
        }
        else if (CleanMobileApplication.showFullness) {
            loadRTCInfo();
        }
        else {
            loadAlertInfo();
        }
    }

    public void loadRTCInfo() {
        // No accounts or no selection is reported as code "-3", which getServiceInfoFailed shows
        // as an operation error whose OK button closes this screen.
        if (CleanMobileApplication.accountList.size() <= 0 || CleanMobileApplication.selectedAccountIndex == -1) {
            getServiceInfoFailed("-3");
            return;
        }

        // Each subscription reported through returnDisposable is counted in compositeDisposable
        // until the result or error callback removes it, which is what hideLoadingIfNecessary
        // relies on.
        CleanMobileLoader.getInstance().loadCollectionPoints(this, new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                // The fresh filtered copy is taken from the application-wide list, so the search
                // result is reset together with the field below.
                filteredCPs = new ArrayList<CollectionPoint>(CleanMobileApplication.collectionPointList);
                if (searchField != null) {
                    // Clearing the field fires the text watcher, which runs doSearch and its
                    // displayData once before the explicit call below.
                    searchField.setText("");
                }
                if (collectionsDisposable != null) {
                    // CompositeDisposable.remove also disposes the subscription; removing it first
                    // lets hideLoadingIfNecessary see zero pending loads and hide the overlay.
                    compositeDisposable.remove(collectionsDisposable);
                }
                hideLoadingIfNecessary();
                displayData();
            }

            @Override
            public void returnError(String error) {
                // On failure the overlay is hidden by showAuthAlert rather than by
                // hideLoadingIfNecessary.
                showAuthAlert(error);
                if (collectionsDisposable != null) {
                    compositeDisposable.remove(collectionsDisposable);
                }
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                collectionsDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });
    }

    public void loadAlertInfo() {
        // Returns silently with no account selected; loadData only calls this after checking the
        // same index.
        if (CleanMobileApplication.selectedAccountIndex == -1) {
            return;
        }

        CleanMobileLoader.getInstance().loadAlerts(this, "", new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                // Follows the same order as the collection-point callback: reset the filtered copy
                // and search field, drop the subscription, then hide the overlay and redraw.
                filteredAlerts = new ArrayList<AlertItem>(CleanMobileApplication.alertList);
                if (searchField != null) {
                    searchField.setText("");
                }
                if (alertsDisposable != null) {
                    compositeDisposable.remove(alertsDisposable);
                }
                hideLoadingIfNecessary();
                displayData();
            }

            @Override
            public void returnError(String error) {
                showAuthAlert(error);
                if (alertsDisposable != null) {
                    compositeDisposable.remove(alertsDisposable);
                }
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                alertsDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });
    }

    /**
     * The overlay is hidden only when no tracked load remains; while one of several loads is still
     * pending it stays visible.
     */
    public void hideLoadingIfNecessary() {
        if (compositeDisposable.size() == 0) {
            RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * displayData - place map markers for the compactors or alerts
     */
    public void displayData() {
        // Nothing is drawn until the current mode's data-loaded flag is set, and the early return
        // also leaves the loading overlay in place, so an early onMapReady cannot show an empty
        // map as finished.
        if ((CleanMobileApplication.showFullness && !CleanMobileApplication.compactorDataLoaded) || (!CleanMobileApplication.showFullness && !CleanMobileApplication.alertDataLoaded)) {
            return;
        }

        if (mMap != null) {
            // Map markers and markerList are cleared together so the list mirrors what is on the
            // map.
            mMap.clear();
            markerList.clear();

            // Only collection-point mode adds to this count; in alert mode the label ends up
            // showing 0.
            int stationCount = 0;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (CleanMobileApplication.showFullness) {
                LatLng position;

                // Iterating the master list and skipping entries absent from the filtered copy
                // keeps the master order; contains relies on CollectionPoint equality.
                for (CollectionPoint cp : CleanMobileApplication.collectionPointList) {
                    if (!filteredCPs.contains(cp)) {
                        continue;
                    }
                    try {
                        // The count is added before the marker is built, so a point whose marker
                        // later fails still adds its components to the total.
                        stationCount += cp.countOfCollectableComponentsAtCollectionPoint();
                        double lat = cp.getLatitude();
                        double lng = cp.getLongitude();
                        position = new LatLng(lat, lng);
                        // A position at exactly 0,0 is treated as having no location: the marker
                        // is still added there but left out of the camera bounds. Example: points
                        // at 10,20 and 0,0 frame only 10,20.
                        if (lat != 0 || lng != 0) {
                            builder.include(position);
                        }

                        // The plain marker applies when no reason is set, and a fullness reason
                        // keeps it unless the value is 10.
                        BitmapDescriptor mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);

                        String reason = cp.getReasonForCollection();
                        if (reason != null) {
                            if (reason.equalsIgnoreCase(CleanMobileApplication.FULLNESS_CHANGED_REASON)) {
                                // Full compactors get the exclamation marker
                                if (cp.getFullnessPercent() == 10) {
                                    // The fullness value is in tenths, since the marker dialog
                                    // shows it times ten, so 10 here is the 100% case.
                                    mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_exclamation);
                                }
                            }
                            else if (reason.equalsIgnoreCase(CleanMobileApplication.ALERT_CHANGED_REASON)) {
                                mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_alert);
                            }
                            else if (reason.equalsIgnoreCase(CleanMobileApplication.AGE_CHANGED_REASON)) {
                                mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_timer);
                            }
                            else {
                                // Any other non-null reason gets the grey marker.
                                mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey);
                            }
                        }

                        // The z-index decides which marker draws on top where markers overlap.
                        float z = cp.getMapZIndex();
                        // The title is a fixed string; the snippet carries the ID string that
                        // onMarkerClick uses to find the item again.
                        Marker marker = mMap.addMarker(new MarkerOptions().position(position)
                                .title("a compactor")
                                .zIndex(z)
                                .snippet(cp.getCollectionPointIdString())
                                .icon(mapMarkerIcon)
                        );
                        markerList.add(marker);
                    } catch (Exception ex) {
                        Log.i(LOG_TAG, "Compactor not mapped", ex);
                    }
                }
            }
            else {
                LatLng position;

                // Alert mode uses one icon for every alert and the alert's sort order as z-index;
                // the snippet holds the alert ID string for onMarkerClick.
                for (AlertItem alert : CleanMobileApplication.alertList) {
                    if (!filteredAlerts.contains(alert)) {
                        continue;
                    }
                    try {
                        double lat = alert.getLatitude();
                        double lng = alert.getLongitude();
                        position = new LatLng(lat, lng);
                        if (lat != 0 || lng != 0) {
                            builder.include(position);
                        }

                        BitmapDescriptor mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_alert);

                        float z = alert.getSortOrder();
                        Marker marker = mMap.addMarker(new MarkerOptions().position(position)
                                .title("a compactor")
                                .zIndex(z)
                                .snippet(alert.getAlertIdString())
                                .icon(mapMarkerIcon)
                        );
                        markerList.add(marker);
                    } catch (Exception ex) {
                        Log.i(LOG_TAG, "alert not mapped", ex);
                    }
                }
            }

            try {
                // LatLngBounds.Builder.build throws when no position was included, for instance
                // when the search matched nothing or every item sits at 0,0; 40 is the padding in
                // pixels around the framed bounds.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 40);
                mMap.animateCamera(cu);
            } catch (Exception ex) {
                // The camera is left unchanged if the bounds cannot be applied
            }

            TextView stationTextView = (TextView) findViewById(R.id.compactorMap_station_count);
            if (stationTextView != null) {
                // Locale.US keeps the count in ASCII digits whatever the device locale is.
                stationTextView.setText(String.format(Locale.US, "%d", stationCount));
            }

        }

        // Reached whenever the data flag is set, even without a map, so the overlay is hidden once
        // loaded data reaches this method.
        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * refreshData - clears the cached data and reloads it
     */
    public void refreshData() {
        // Clear current data before refreshing
        CleanMobileApplication.collectionPointList.clear();
        CleanMobileApplication.alertList.clear();
        Log.i(LOG_TAG, "Refreshing Map Data");
        loadData();
    }

    /**
     * logout (SettingsDelegate)
     */
    @Override
    public void logout() {
        // Opens the login screen with autoLogin set to false and closes this one;
        // gotoLoginActivity does the same without the extra.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("autoLogin", false);
        this.startActivity(intent);
        finish();
    }

    /**
     * showAccountsDialog (SettingsDelegate interface)
     */
    @Override
    public void showAccountsDialog() {
        // The dialog fills the screen over a transparent background, the same window treatment
        // used for the settings dialog in onClick.
        AccountsDialog dialog = new AccountsDialog(this);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.drawable.transparent);
        dialog.show();
    }

    /**
     * exitInstall (SettingsDelegate interface)
     */
    @Override
    public void exitInstall() {}

    /**
     * resetAccountInfo (AccountsDelegate interface)
     */
    @Override
    public void resetAccountInfo(){
        // Groups and ordered routes belong to the previous account, so they are dropped before
        // refreshData clears and reloads the lists.
        CleanMobileApplication.allGroups.clear();
        CleanMobileApplication.orderedRoutes.clear();

        refreshData();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Fixes are ignored until the current mode's data has loaded; updates stay active in that
        // case, so a later fix can still recenter.
        if ((!CleanMobileApplication.showFullness && !CleanMobileApplication.alertDataLoaded) || (CleanMobileApplication.showFullness && !CleanMobileApplication.compactorDataLoaded)) {
            return;
        }

        double longitude = loc.getLongitude();
        double latitude = loc.getLatitude();

        LatLng position = new LatLng(latitude, longitude);
        // Moves straight to the fix at zoom 17, then removing updates makes centering a one-shot
        // per doLocationSetup call.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * Nothing starts on connect; location setup waits for the my-location button.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i(LOG_TAG, "CompactorMapActivity " + " finalize");
        super.finalize();
    }

    /**
     * Hides the overlay, then builds and shows the error dialog on the UI thread; its OK button
     * returns RESULT_OK and closes this screen.
     */
    public void getServiceInfoFailed(final String errorStr) {

        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView title = new TextView(CompactorMapActivity.this);
                title.setText(R.string.error);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder alert = new AlertDialog.Builder(CompactorMapActivity.this);
                alert.setCustomTitle(title);
                // OK sets RESULT_OK for the caller and closes this screen with the
                // slide-in-from-right animation.
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });

                // A code that is not a number falls back to -3. Example: "-1" gives the network
                // message, "abc" gives the cannot-complete message, and "-7" sets no message at
                // all.
                int error = -3;
                try {
                    error = Integer.parseInt(errorStr);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

                if (error == -1) {
                    alert.setMessage(R.string.network_unavailable);
                }
                else if (error == -2) {
                    alert.setMessage(R.string.serial_number_invalid);
                }
                else if (error == -3) {
                    alert.setMessage(R.string.cant_complete_operation);
                }
                else if (error == -4) {
                    alert.setMessage(R.string.serial_invalid_cant_switch);
                }

                AlertDialog dialog = alert.create();
                dialog.show();

                // The message view only exists after show, so its centering has to come after
                // dialog.show().
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Hides the overlay and shows a dialog chosen by CleanMobileApplication.needToLoginAgain: when
     * set, OK leads to the login screen; otherwise OK just closes the dialog and this screen
     * stays.
     */
    public void showAuthAlert(final String errCode) {

        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.compactorMap_loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView title = new TextView(CompactorMapActivity.this);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder alert = new AlertDialog.Builder(CompactorMapActivity.this);

                if (CleanMobileApplication.needToLoginAgain) {
                    title.setText(R.string.auth_error);
                    alert.setMessage(R.string.auth_login_again);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            gotoLoginActivity();
                        }
                    });
                }
                else {
                    title.setText(R.string.error);
                    alert.setMessage(R.string.failed_to_complete);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                }
                alert.setCustomTitle(title);
                AlertDialog dialog = alert.create();
                dialog.show();

                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Opens the login screen without the autoLogin extra and closes this one.
     */
    public void gotoLoginActivity() {

        Intent intent = new Intent(this, LoginActivity.class);
        this.startActivity(intent);
        finish();
    }


    /**
     * Builds a custom dialog for the tapped marker by matching its snippet against the ID strings
     * of the current mode's list. Returning true tells the map the tap is handled, so its default
     * info window and camera move do not happen.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        int layoutToInflate;
        CollectionPoint compactorToUse = null;
        AlertItem alertToUse = null;
        String searchItem;
        ImageView checkCloseBox = null;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View menuItemView;

        if (CleanMobileApplication.showFullness) {
            layoutToInflate = R.layout.compactor_map_item_alert;
            menuItemView = getLayoutInflater().inflate(layoutToInflate, null);

            searchItem = marker.getSnippet();
            for (CollectionPoint cp : CleanMobileApplication.collectionPointList) {

                String id = cp.getCollectionPointIdString();
                // IDs compare case-insensitively and the first match wins; a marker whose item is
                // no longer in the list finds nothing.
                if (id != null && id.equalsIgnoreCase(searchItem)) {
                    compactorToUse = cp;
                    break;
                }
            }

            if (compactorToUse != null) {

                TextView orderNumberTextView = (TextView) menuItemView.findViewById(R.id.compactorMapItem_order_number);
                if (orderNumberTextView != null) {
                    // An empty route number hides the label rather than showing a blank one.
                    String orderNumber = compactorToUse.getOrderedRouteNumberForCollectionPoint();
                    if (orderNumber.length() > 0) {
                        orderNumberTextView.setVisibility(View.VISIBLE);
                        orderNumberTextView.setText(orderNumber);
                    } else {
                        orderNumberTextView.setVisibility(View.GONE);
                        orderNumberTextView.setText("");
                    }
                }

                ImageButton compassButton = (ImageButton) menuItemView.findViewById(R.id.compactorMapItem_compass);
                if (compassButton != null) {
                    compassButton.setVisibility(View.VISIBLE);
                    // Copied into a final local so the click listener can capture it.
                    final CollectionPoint compassCP = compactorToUse;
                    compassButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayInMaps(compassCP, null);
                        }
                    });
                }

                TextView descTextView = (TextView) menuItemView.findViewById(R.id.compactorMapItem_description);
                descTextView.setText(compactorToUse.getDescription());

                ImageView fullnessIconView = (ImageView) menuItemView.findViewById(R.id.compactorMapItem_fullnessIcon);
                TextView percentTextView = (TextView) menuItemView.findViewById(R.id.compactorMapItem_percentText);
                int color;

                // The reason picks the header: fullness shows the value times ten on red, so 7
                // becomes 70%; alert and age reasons show an icon; any other reason shows the
                // percentage on blue; no reason shows neither.
                String reason = compactorToUse.getReasonForCollection();
                if (reason != null) {
                    if (reason.equalsIgnoreCase(CleanMobileApplication.FULLNESS_CHANGED_REASON)) {
                        fullnessIconView.setVisibility(View.INVISIBLE);
                        percentTextView.setVisibility(View.VISIBLE);
                        percentTextView.setText((compactorToUse.getFullnessPercent() * 10) + "%");
                        color = ContextCompat.getColor(percentTextView.getContext(), R.color.fullness_red);
                        percentTextView.setBackgroundColor(color);
                    }
                    else if (reason.equalsIgnoreCase(CleanMobileApplication.ALERT_CHANGED_REASON)) {
                        fullnessIconView.setVisibility(View.VISIBLE);
                        fullnessIconView.setImageResource(R.drawable.collectionmap_alert_icon);
                        percentTextView.setVisibility(View.INVISIBLE);
                    }
                    else if (reason.equalsIgnoreCase(CleanMobileApplication.AGE_CHANGED_REASON)) {
                        fullnessIconView.setVisibility(View.VISIBLE);
                        fullnessIconView.setImageResource(R.drawable.collectionmap_timer_icon);
                        percentTextView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        fullnessIconView.setVisibility(View.INVISIBLE);
                        percentTextView.setVisibility(View.VISIBLE);
                        percentTextView.setText((compactorToUse.getFullnessPercent() * 10) + "%");
                        color = ContextCompat.getColor(percentTextView.getContext(), R.color.fullness_blue);
                        percentTextView.setBackgroundColor(color);
                    }
                }
                else {
                    fullnessIconView.setVisibility(View.INVISIBLE);
                    percentTextView.setVisibility(View.INVISIBLE);
                }

                ListView listView = (ListView) menuItemView.findViewById(R.id.compactorMapItem_list);
                // The adapter lists the point's components, sized by
                // countOfComponentsAtCollectionPoint, and is kept in mListAdapter.
                mListAdapter = new CollectionPointListAdapter(this, listView.getContext(), compactorToUse, compactorToUse.countOfComponentsAtCollectionPoint());
                listView.setAdapter(mListAdapter);

                // Looked up only when a point matched; otherwise the dialog shows the bare layout
                // with no close handler.
                checkCloseBox = (ImageView) menuItemView.findViewById(R.id.compactorMapItem_close_box);
            }
        }
        else {
            // Alert mode inflates its own layout and matches the snippet against alert ID strings
            // instead.
            layoutToInflate = R.layout.compactor_map_item_alert_alert;
            menuItemView = getLayoutInflater().inflate(layoutToInflate, null);

            searchItem = marker.getSnippet();
            for (AlertItem ai : CleanMobileApplication.alertList) {
                String id = ai.getAlertIdString();
                if (id != null && id.equalsIgnoreCase(searchItem)) {
                    alertToUse = ai;
                    break;
                }
            }

            if (alertToUse != null) {
                TextView orderNumberTextView = (TextView) menuItemView.findViewById(R.id.compactorMapItem_order_number);
                if (orderNumberTextView != null) {
                    String orderNumber = alertToUse.getOrderedRouteNumberForAlert();
                    if (orderNumber.length() > 0) {
                        orderNumberTextView.setVisibility(View.VISIBLE);
                        orderNumberTextView.setText(orderNumber);
                    } else {
                        orderNumberTextView.setVisibility(View.GONE);
                        orderNumberTextView.setText("");
                    }
                }

                ImageButton compassButton = (ImageButton) menuItemView.findViewById(R.id.compactorMapItem_compass);
                if (compassButton != null) {
                    compassButton.setVisibility(View.VISIBLE);
                    final AlertItem compassAlert = alertToUse;
                    compassButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayInMaps(null, compassAlert);
                        }
                    });
                }

                TextView descTextView = (TextView) menuItemView.findViewById(R.id.compactorMapItem_description);
                descTextView.setText(alertToUse.getDescription());

                ImageView fullnessIconView = (ImageView) menuItemView.findViewById(R.id.compactorMapItem_fullnessIcon);
                TextView percentTextView = (TextView) menuItemView.findViewById(R.id.compactorMapItem_percentText);

                // Alert dialogs always show the alert icon and hide the percentage text.
                fullnessIconView.setVisibility(View.VISIBLE);
                fullnessIconView.setImageResource(R.drawable.collectionmap_alert_icon);
                percentTextView.setVisibility(View.INVISIBLE);

                ImageView alertIcon = (ImageView) menuItemView.findViewById(R.id.alert_list_row_type_icon);
                if (alertIcon != null) {
                    // Stream types map to icons, with classic recycler and single stream sharing
                    // one icon and none and trash sharing another; an unmatched type keeps the
                    // layout's default image.
                    if (alertToUse.getStreamType() == StreamType.BOTTLES_CANS.value()) {
                        alertIcon.setImageResource(R.drawable.bottles_waste_stream_icon);
                    }
                    else if (alertToUse.getStreamType() == StreamType.CLASSIC_RECYCLER.value()) {
                        alertIcon.setImageResource(R.drawable.single_waste_stream_icon);
                    }
                    else if (alertToUse.getStreamType() == StreamType.NONE.value()) {
                        alertIcon.setImageResource(R.drawable.trash_waste_stream_icon);
                    }
                    else if (alertToUse.getStreamType() == StreamType.ORGANICS.value()) {
                        alertIcon.setImageResource(R.drawable.compost_waste_stream_icon);
                    }
                    else if (alertToUse.getStreamType() == StreamType.PAPER.value()) {
                        alertIcon.setImageResource(R.drawable.paper_waste_stream_icon);
                    }
                    else if (alertToUse.getStreamType() == StreamType.SINGLE_STREAM.value()) {
                        alertIcon.setImageResource(R.drawable.single_waste_stream_icon);
                    }
                    else if (alertToUse.getStreamType() == StreamType.TRASH.value()) {
                        alertIcon.setImageResource(R.drawable.trash_waste_stream_icon);
                    }
                }

                // The display serial string is shown here, while the service tool link below uses
                // the plain station serial string.
                String name = alertToUse.getDisplayStationSerialNumberString();
                TextView nameView = (TextView) menuItemView.findViewById(R.id.alert_list_serialNumber);
                if (nameView != null) {
                    nameView.setText(name);
                }

                ImageView st_icon = (ImageView) menuItemView.findViewById(R.id.alert_list_service_tool_icon);
                String serialNumberString = alertToUse.getStationSerialNumberString();
                // The serial is stored as the view tag and read back on click, which hands it to
                // gotoService.
                st_icon.setTag(serialNumberString);
                st_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String serialNumberString = (String) v.getTag();
                        gotoService(serialNumberString);
                    }
                });
            }

            // The alert close box is looked up even when no alert matched, so the dialog can
            // always be closed in alert mode.
            checkCloseBox = (ImageView) menuItemView.findViewById(R.id.compactorMapItem_alert_close_box);
        }

        // The builder holds no content; the inflated view is set on the created dialog, and the
        // window background is made transparent so only that layout is visible.
        final AlertDialog markerDialog = alert.create();

        Window window = markerDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        markerDialog.setView(menuItemView);

        if (checkCloseBox != null) {
            checkCloseBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerDialog.dismiss();
                }
            });
        }

        markerDialog.show();
        return true;
    }

    public void gotoService(String serialNumberString) {
        // Passes the serial as the serialNumber extra and keeps this screen on the back stack.
        Intent intent = new Intent(this, ServiceToolScanActivity.class);
        intent.putExtra("serialNumber", serialNumberString);
        startActivity(intent);
    }

    /**
     * goBack
     * @param v
     */
    public void goBackMapListActivity(View v) {

        // Returns RESULT_FIRST_USER to the caller, distinct from the RESULT_OK sent after an error
        // dialog.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_FIRST_USER, resultIntent);
        finish();
        overridePendingTransition(R.anim.pull_out_to_left, R.anim.hold);
    }

    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the filter screen; only RESULT_OK reloads, so backing out of the filter
        // keeps the current data.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                refreshData();
            }
        } else {
            switch (requestCode) {
                case REQUEST_CHECK_SETTINGS:
                    final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
                    // A cancelled resolution leaves location updates off; tapping the my-location
                    // button runs the settings check again.
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // All required changes were successfully made
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                            mMap.setMyLocationEnabled(true);
                            break;
                        case Activity.RESULT_CANCELED:
                            // The user was asked to change settings, but chose not to
                            break;
                    }
            }
        }
    }

    /**
     * A failed connection is not acted on; doLocationSetup then keeps logging that the client is
     * not connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Opens the Google Maps app at the item's coordinates, adding the first geocoded address line
     * as a query when one is found. Example: latitude 51.5 and longitude -0.12 build
     * "geo:51.5,-0.12" followed by "?q=" and the address line. When no app resolves the intent,
     * nothing happens; with neither item given, the URI points at 0,0.
     */
    private void displayInMaps(CollectionPoint compactor, AlertItem alert) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String label;
        Double latitude = 0.0;
        Double longitude = 0.0;
        List<Address> list = null;

        if (compactor != null) {
            latitude = compactor.getLatitude();
            longitude = compactor.getLongitude();
        }
        else if (alert != null) {
            latitude = alert.getLatitude();
            longitude = alert.getLongitude();
        }
        else {
            latitude = 0.0;
            longitude = 0.0;
        }

        try {
            // Geocoding can throw IOException when the service is unreachable and
            // IllegalArgumentException for out-of-range coordinates; either leaves list null, so
            // the URI carries no label.
            list = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            // Could not get place list from location info
        }
        if (list != null && list.size() > 0) {
            label = "?q=" + list.get(0).getAddressLine(0);
        }
        else {
            label = "";
        }

        String uriBegin = "geo:" + latitude + "," + longitude;
        String query = uriBegin + label;
        Uri uri = Uri.parse(query);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Checks only coarse location and, when it is missing, asks for both; the returned value is
     * the state before asking, so a caller sees denied even if the user grants it moments later.
     */
    public static int verifyLocationPermissions(Activity activity) {

        // Check if we have permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );
        }
        return permission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // An empty result array means the request was interrupted, so nothing starts;
            // otherwise the coarse grant, listed first, decides whether doLocationSetup runs.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLocationSetup();
                }
            }
        }
    }
}
