/*
 * Walks the installer through each ordered route loaded for the working station, one route at a
 * time, showing its stops as numbered map markers so the user can choose where the station goes in
 * that route. onCreate starts both the map request and the route load. onMapReady, the location
 * client's onConnected and a successful load each call displayData, which draws only once the map
 * and the route id list both exist. Tapping a marker edits enteredOrderNumber, and
 * showNextOrderedRouteConfirmActivity sends a renumbered stop list to the confirm screen. Its
 * result either stores the chosen order and advances orderedRouteLoopCounter, or resets to the
 * default order; after the last route ConfirmInstallationActivity opens.
 */
package com.solderex.cleanmobile.activities.installation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.OrderedRouteConfirmInfo;
import com.solderex.cleanmobile.models.OrderedRouteInfo;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.utils.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Listens to the map, marker taps, camera moves and the location client; of the location client
 * callbacks, only onConnected does anything here, and all it does is redraw.
 */
public class InstallationOrderedRoutesActivity     extends InstallFragmentActivityBase
        implements OnMapReadyCallback,  GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,GoogleMap.OnCameraMoveStartedListener{
    private static final String LOG_TAG = InstallationOrderedRoutesActivity.class.getName();

    /**
     * Handle of the pending route load, disposed when a result or error arrives; it is also kept
     * in compositeDisposable so onDestroy can stop a load that is still running.
     */
    Disposable orderedRoutesDisposable;
    CompositeDisposable compositeDisposable;
    /**
     * Set to this in onCreate and used for view lookups and toasts.
     */
    private FragmentActivity context;
    private GoogleMap mMap;
    protected final static int REQUEST_CHECK_SETTINGS = 98;
    protected LocationManager locationManager = null;
    /**
     * Markers drawn by displayData; emptied at the start of every redraw so it only holds the
     * current route's markers.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Route ids copied from the loader's map keys; orderedRouteLoopCounter indexes into it, so
     * routes are shown in the key set's iteration order.
     */
    private ArrayList<String> orderedRouteArray;
    /**
     * Size of orderedRouteArray; the confirm result handler finishes the loop when the counter
     * reaches it.
     */
    private int numberOfOrderedRoutes;
    private int orderedRouteLoopCounter;
    private Group workingGroup;
    /**
     * Largest order the user may enter for the current route, from getHighestOrder; also the
     * length of the array built by getCompsForConfirm.
     */
    private int highestOrderForGroup;
    /**
     * -1 means nothing chosen for this route yet; displayData then replaces it with
     * highestOrderForGroup, so the station defaults to the last slot.
     */
    private int enteredOrderNumber;
    /**
     * Order the station already has on the current route, or 0 when it is not on it; recomputed by
     * each displayData call.
     */
    private int fromIndex;

    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    private Boolean hasLocationPermission;
    private Boolean cameraMoved = false;

    private Handler mapHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_ordered_routes);
        context=this;
        cameraMoved = false;
        overridePendingTransition(com.solderex.cleanmobile.R.anim.pull_in_from_right, com.solderex.cleanmobile.R.anim.hold);
        ((RelativeLayout) findViewById(R.id.install_ordered_route_loadingLayout)).setVisibility(View.VISIBLE);
        // Built once here; onStart connects it and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }


        // Counters reset before the load starts so the first route is the one shown.
        orderedRouteLoopCounter = 0;
        numberOfOrderedRoutes = 0;
        // -1 lets displayData choose the default order for the first route.
        enteredOrderNumber = -1;
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.install_ordered_route_mapview);
        // onMapReady arrives later; displayData skips drawing until the routes have loaded as
        // well.
        mapFragment.getMapAsync(this);
        // Must exist before the load starts, because returnDisposable adds the request's handle to
        // it.
        compositeDisposable = new CompositeDisposable();
        getOrderedRouteInfo();
    }


    @Override
    protected void onDestroy(){
        // Stops a route load still running when the screen goes away.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public LinearLayout getBaseLayout(){
        return (LinearLayout)findViewById(R.id.install_ordered_route_linear_layout);
    }

    /**
     * Passes the group id, the chosen order, the station's old order (0 if new) and the renumbered
     * stop list; relies on displayData having set workingGroup, and the outcome comes back through
     * confirmActivityResultLauncher.
     */
    public void showNextOrderedRouteConfirmActivity(View view){
        Intent nextIntent = new Intent(InstallationOrderedRoutesActivity.this,InstallationOrderedRoutesConfirmActivity.class);
        nextIntent.putExtra("groupId",workingGroup.getId());
        nextIntent.putExtra("enteredNumber",enteredOrderNumber);
        nextIntent.putExtra("fromIndex", fromIndex);
        nextIntent.putExtra("comps", getCompsForConfirm());
        confirmActivityResultLauncher.launch(nextIntent);
    }


    /**
     * Builds the current route as it would be after placing the station at enteredOrderNumber.
     * Slots that are not filled stay null, and if the route id has no list the whole array is null
     * entries.
     */
    private OrderedRouteConfirmInfo[] getCompsForConfirm(){
        OrderedRouteConfirmInfo[] nextComps = OrderedRouteConfirmInfo.CREATOR.newArray(highestOrderForGroup);
        int currentComp = 0;

        // Same route that displayData is showing.
        String orderedRouteId = orderedRouteArray.get(orderedRouteLoopCounter);
        ArrayList<OrderedRouteInfo> orderedRoutes = CleanMobileLoader.getInstance().workingOrderedRoutesMap.get(orderedRouteId);
        if (orderedRoutes != null) {
            OrderedRouteConfirmInfo orderedRouteEntry;
            for (OrderedRouteInfo orderedRoute : orderedRoutes) {
                orderedRouteEntry = new OrderedRouteConfirmInfo(orderedRoute.getComponentId(), orderedRoute.getGroupId(), orderedRoute.getLatitude(), orderedRoute.getOrder(), orderedRoute.getLongitude());
                // With fromIndex above 0 the station is being moved, so only the stops between its
                // old and new slots shift; otherwise it is being inserted.
                if(fromIndex > 0){
                    if(orderedRouteEntry.getOrder() == fromIndex){
                        //Skip the station's current entry, it is added below with the entered order
                        continue;
                    }else if(orderedRouteEntry.getOrder() < fromIndex){
                        // Moving earlier: stops from the new slot up to the old one move back by
                        // one. Example: fromIndex 5, entered 2 turns orders 2, 3, 4 into 3, 4, 5,
                        // while 1 and 6 keep their numbers.
                        if(orderedRouteEntry.getOrder() >= enteredOrderNumber){
                            orderedRouteEntry.setOrder(orderedRouteEntry.getOrder()+1);
                        }
                    } else {
                        // Moving later: stops after the old slot up to the new one move forward by
                        // one. Example: fromIndex 2, entered 4 turns 3, 4 into 2, 3, while 1 and 5
                        // keep their numbers.
                        if(orderedRouteEntry.getOrder() <= enteredOrderNumber) {
                            orderedRouteEntry.setOrder(orderedRouteEntry.getOrder() - 1);
                        }
                    }
                }else {
                    // Inserting: every stop at or after the chosen slot moves back by one.
                    // Example: orders 1..5 with entered 3 become 1, 2, 4, 5, 6, and the station
                    // takes 3; highestOrderForGroup is 6, so all six slots fill.
                    if(orderedRouteEntry.getOrder() >= enteredOrderNumber){
                        orderedRouteEntry.setOrder(orderedRouteEntry.getOrder()+1);
                    }
                }

                // When the station was already on the route its own entry was skipped, so
                // currentComp ends one short of the stop count, leaving room for the station
                // below.
                nextComps[currentComp++] = orderedRouteEntry;
            }

            // The station goes in the next free slot with the entered order, keyed by its first
            // component's id; a station with no components gets no entry.
            BBSStationInfo workingStation = CleanMobileLoader.getInstance().workingStation;
            if (workingStation.components.size() > 0) {
                ComponentInfo compactor = workingStation.components.get(0);
                orderedRouteEntry = new OrderedRouteConfirmInfo(compactor.componentId, workingGroup.getId(), workingStation.latitude, enteredOrderNumber, workingStation.longitude);
                nextComps[currentComp] = orderedRouteEntry;
            }

        }
        return nextComps;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(googleMap != null){
            UiSettings settings =mMap.getUiSettings();
            // Zoom buttons and pinch zoom are enabled.
            settings.setZoomControlsEnabled(true);
            settings.setZoomGesturesEnabled(true);
            mMap.setOnMarkerClickListener(this);
            // Removes anything drawn before, for example when onRestart asks for the map again.
            mMap.clear();
            mMap.setOnCameraMoveStartedListener(this);
            // Draws only if the routes have already loaded; otherwise
            // processSucceededOrderedRoutes draws later.
            displayData();
        }
        else{
            mapHandler = new android.os.Handler();
            mapHandler.postDelayed(new Runnable() {
                public void run() {
                    //Re-posts itself every 500 ms
                    mapHandler.postDelayed(this, 500);
                }
            }, 500);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();  // Always call the superclass method first
        // Asks for the map again when the screen comes back into view, so onMapReady redraws it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.install_ordered_route_mapview);
        mapFragment.getMapAsync(this);
    }

    protected void onPause() {
        // Sets the transition animation used as this screen leaves.
        overridePendingTransition(com.solderex.cleanmobile.R.anim.hold, com.solderex.cleanmobile.R.anim.pull_out_to_left);
        super.onPause();
    }
    @Override
    protected void onStart() {
            // A successful connection calls onConnected, which redraws.
            mGoogleApiClient.connect();
            super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Does nothing until both the map and the route list exist.
        displayData();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void getOrderedRouteInfo(){
        // The callback never reads the response text itself: the success path reads the loader's
        // workingOrderedRoutesMap, and both paths dispose the stored handle once they are done.
        CleanMobileLoader.getInstance().getOrderedRouteInfo(this, new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                processSucceededOrderedRoutes(result);
                if (orderedRoutesDisposable != null) {
                    orderedRoutesDisposable.dispose();
                }
            }

            @Override
            public void returnError(String message) {
                processFailedOrderedRoutes(message);
                if (orderedRoutesDisposable != null) {
                    orderedRoutesDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable d) {
                orderedRoutesDisposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Hides the overlay and copies the loaded route ids; with no routes nothing is drawn.
     */
    public void processSucceededOrderedRoutes(String response) {
        ((RelativeLayout) context.findViewById(R.id.install_ordered_route_loadingLayout)).setVisibility(View.INVISIBLE);
        Set<String> orderedRouteKeySet = CleanMobileLoader.getInstance().workingOrderedRoutesMap.keySet();
        orderedRouteArray = new ArrayList<>();
        orderedRouteArray.addAll(orderedRouteKeySet);
        numberOfOrderedRoutes = orderedRouteArray.size();
        if(numberOfOrderedRoutes > 0) {
            //Once we have ordered route info update ui
            displayData();
        }
    }

    /**
     * Gives the order of the first stop on the current route whose component belongs to the
     * working station. Example: station components {12} on a route with stops (7, order 1) and
     * (12, order 4) gives 4. A route that is missing or empty, or that lacks the station, gives 0.
     */
    private int getCurrentIndex(){
        BBSStationInfo workingStation = CleanMobileLoader.getInstance().workingStation;
        ArrayList<Integer> foundCompactors = new ArrayList<>();
        for (ComponentInfo component : workingStation.components) {
            foundCompactors.add(component.componentId);
        }

        String orderedRouteId = orderedRouteArray.get(orderedRouteLoopCounter);
        ArrayList<OrderedRouteInfo> orderedRoutes = CleanMobileLoader.getInstance().workingOrderedRoutesMap.get(orderedRouteId);
        if (orderedRoutes != null && orderedRoutes.size() != 0) {
            for (OrderedRouteInfo orderedRoute : orderedRoutes) {
               if(foundCompactors.contains(orderedRoute.getComponentId())){
                   return orderedRoute.getOrder();
               }
            }
        }else{
            return 0;
        }
        return 0;

    }

    /**
     * Returns the highest order on the current route, plus one when none of the station's
     * components are on it, so a new station can go at the end. Example: orders 1..5 without the
     * station give 6, and with the station give 5. An empty or missing route gives 1.
     */
    private int getHighestOrder(){
        BBSStationInfo workingStation = CleanMobileLoader.getInstance().workingStation;
        ArrayList<Integer> foundCompactors = new ArrayList<>();
        for (ComponentInfo component : workingStation.components) {
            foundCompactors.add(component.componentId);
        }
        boolean needAtEnd = true;
        int highestOrder = 0;
        String orderedRouteId = orderedRouteArray.get(orderedRouteLoopCounter);
        ArrayList<OrderedRouteInfo> orderedRoutes = CleanMobileLoader.getInstance().workingOrderedRoutesMap.get(orderedRouteId);
        if (orderedRoutes != null && orderedRoutes.size() != 0) {
            for (OrderedRouteInfo orderedRoute : orderedRoutes) {
                if(orderedRoute.getOrder() > highestOrder){
                    highestOrder = orderedRoute.getOrder();
                }
                // Any one of the station's components on the route counts as the station being
                // present.
                if(foundCompactors.contains(orderedRoute.getComponentId())){
                    needAtEnd = false;
                }
            }
        }else{
            return 1;
        }
        if(needAtEnd){
            highestOrder++;
        }
        return highestOrder;
    }

    /**
     * Parses the route id as an int and returns the matching group from
     * CleanMobileApplication.orderedRoutes, or null if the id is not numeric or nothing matches.
     */
    private Group getGroupById(String id){
        try{
            int intId = Integer.parseInt(id);
            for (Group group: CleanMobileApplication.orderedRoutes) {
                if(group.getId() == intId){
                    return group;
                }
            }
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the overlay. A response of "failed" in any letter case shows nothing; any other
     * message is printed and answered with a generic error dialog built on the UI thread.
     */
    public void processFailedOrderedRoutes(String response) {
        ((RelativeLayout) context.findViewById(R.id.install_ordered_route_loadingLayout)).setVisibility(View.INVISIBLE);
        if (!response.equalsIgnoreCase("failed")) {
            System.out.println("response from VALIDATE: " + response);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    TextView title = new TextView(InstallationOrderedRoutesActivity.this);
                    title.setText(R.string.error);
                    title.setPadding(10, 20, 10, 10);
                    title.setGravity(Gravity.CENTER);
                    title.setTextSize(20);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InstallationOrderedRoutesActivity.this);
                    builder.setCustomTitle(title);
                    builder.setMessage(R.string.ordered_routes_error);
                    // OK only closes the dialog; the screen stays as it is.
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The message view exists only after show(), so it is centred after the dialog
                    // appears.
                    TextView message = (TextView) alert.findViewById(android.R.id.message);
                    message.setGravity(Gravity.CENTER);

                }
            });
        }
    }
    /**
     * In displayData, mMap.clear() has already taken the markers off the map, so what this mainly
     * does there is empty markerList.
     */
    private void removeAllMarkers(){
        for(Marker marker : markerList){
            marker.remove();
        }
        markerList.clear();
    }

    /**
     * Redraws the current route: it picks the group and limits, draws one marker per mapped stop
     * plus the station if needed, then centres on the station.
     */
    @Override
    public void displayData(){
        if(mMap != null && orderedRouteArray != null && orderedRouteArray.size() > 0) {
            String id = orderedRouteArray.get(orderedRouteLoopCounter);
            workingGroup = getGroupById(id);
            highestOrderForGroup = getHighestOrder();
            // The default applies only while no number is set for this route, so a number the user
            // typed survives redraws.
            if(enteredOrderNumber == -1) enteredOrderNumber = highestOrderForGroup;
            fromIndex = getCurrentIndex();
            TextView title = (TextView) context.findViewById(R.id.install_ordered_route_title);
            // Counter plus one gives a 1-based title, for example "2 of 3" while counter is 1.
            if(title != null) title.setText(String.format(Locale.US, getString(R.string.ordered_route_loop_title),
                    orderedRouteLoopCounter+1, numberOfOrderedRoutes,
                    workingGroup.getName()));

            IconGenerator iconFactory = new IconGenerator(this);
            mMap.clear();
            removeAllMarkers();
            String orderedRouteId = orderedRouteArray.get(orderedRouteLoopCounter);
            ArrayList<OrderedRouteInfo> orderedRoutes = CleanMobileLoader.getInstance().workingOrderedRoutesMap.get(orderedRouteId);
            if (orderedRoutes != null) {
                //Marker of the working station, if it is already on this route
                Marker lastMarker = null;
                BBSStationInfo workingStation = CleanMobileLoader.getInstance().workingStation;
                ArrayList<Integer> foundCompactors = new ArrayList<>();
                for (ComponentInfo component : workingStation.components) {
                    foundCompactors.add(component.componentId);
                }
                //Get bitmap image from resource
                BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
                for (OrderedRouteInfo orderedRoute : orderedRoutes) {
                    try {
                        //Get latLong for orderedRoute
                        double latitude = orderedRoute.getLatitude();
                        double longitude = orderedRoute.getLongitude();
                        LatLng latLngPosition = new LatLng(latitude, longitude);
                        // Stops at 0,0 get no marker.
                        if (latitude == 0.0 && longitude == 0.0) {
                            //Do not display marker for just latLong 0,0
                        }else {
                            // The station's own stop is drawn blue with the entered order, so the
                            // map previews the choice; the other stops are drawn red with their
                            // stored orders, not renumbered.
                            if (foundCompactors.contains(orderedRoute.getComponentId())){
                                iconFactory.setStyle(IconGenerator.STYLE_BLUE);
                                lastMarker = mMap.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(enteredOrderNumber))))
                                        .position(latLngPosition)
                                        .snippet(String.valueOf(enteredOrderNumber))
                                        .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
                                markerList.add(lastMarker);
                            }else{
                                iconFactory.setStyle(IconGenerator.STYLE_RED);
                                Marker routeMarker = mMap.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(orderedRoute.getOrder()))))
                                        .position(latLngPosition)
                                        .snippet(String.valueOf(orderedRoute.getOrder()))
                                        .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
                                markerList.add(routeMarker);
                            }
                        }
                    } catch (Exception e) {
                        // A stop that fails to draw is logged and skipped, so the other stops
                        // still appear.
                        Log.i(LOG_TAG, "Compactor not mapped", e);
                    }
                }
                // The station is not on the route, or its stop sat at 0,0, so a blue marker is
                // added at the station's own location.
                if(lastMarker == null) {
                    iconFactory.setStyle(IconGenerator.STYLE_BLUE);
                    //Get latLong for the working station
                    double latitude = workingStation.latitude;
                    double longitude = workingStation.longitude;
                    LatLng latLngPosition = new LatLng(latitude, longitude);
                    lastMarker = mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(enteredOrderNumber))))
                            .position(latLngPosition)
                            .snippet(String.valueOf(enteredOrderNumber))
                            .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
                    markerList.add(lastMarker);

                }
                // Centres the camera on the working station
                try {
                    double latitude = CleanMobileLoader.getInstance().workingStation.latitude;
                    double longitude = CleanMobileLoader.getInstance().workingStation.longitude;
                    LatLng latLngPosition = new LatLng(latitude, longitude);
                    // Zoom level 17 centred on the station; any failure leaves the camera where it
                    // was.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngPosition, 17));
                } catch (Exception re) {
                    // Ignored
                }
            }

        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only gesture and API-animation moves are recorded.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE || reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            cameraMoved = true;
        }
    }

    /**
     * Any marker opens the order dialog, not just the station's. The field starts with the current
     * entered order.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertBox = getLayoutInflater().inflate(R.layout.install_ordered_route_item_alert, null);
        ImageView closeIcon = (ImageView) alertBox.findViewById(R.id.install_ordered_route_alert_close_box);
        EditText nextOrderEditText = (EditText)alertBox.findViewById(R.id.install_ordered_route_order_number);
        if(nextOrderEditText != null) {
            nextOrderEditText.setVisibility(View.VISIBLE);
            nextOrderEditText.setText(String.valueOf(enteredOrderNumber));
            nextOrderEditText.requestFocus();
            nextOrderEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable text) {
                    try {
                        // Every edit takes effect at once; text that is not a number leaves the
                        // previous value in place.
                        enteredOrderNumber = Integer.parseInt(text.toString());
                    } catch (Exception enfe) {
                        //Do nothing
                    }
                }
            });
        }

        final AlertDialog alertDialog = builder.create();
        // Transparent background so that only the inflated layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertBox);
        // Back presses and outside taps do not close the dialog; closing goes through the close
        // icon's range check.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        if(closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The dialog stays open while the number is below 1 or above highestOrderForGroup.
                    if (enteredOrderNumber < 1 || enteredOrderNumber > highestOrderForGroup){
                        String errorMessage = String.format(CleanMobileApplication.resources.getString(R.string.enter_valid_order_number), highestOrderForGroup);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }else{
                        alertDialog.dismiss();
                        displayData();
                    }
                }
            });
        }
        alertDialog.show();

        //Consume the event so the default marker behaviour is skipped
        return true;
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API requires.
     */
    ActivityResultLauncher<Intent> confirmActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(result.getResultCode() == Activity.RESULT_OK){
                    BBSStationInfo workingStation = CleanMobileLoader.getInstance().workingStation;
                    String orderedRouteId = orderedRouteArray.get(orderedRouteLoopCounter);
                    // On confirmation the chosen order is stored in the station's orderRoutesMap
                    // under this route's id.
                    workingStation.orderRoutesMap.put(orderedRouteId, enteredOrderNumber);
                    // Cleared so the next route starts from its own default, the end of that
                    // route.
                    enteredOrderNumber = -1;
                    orderedRouteLoopCounter++;
                    if(orderedRouteLoopCounter < numberOfOrderedRoutes){
                        displayData();
                    }else{
                        // After the last route the counter goes back to 0 and the installation
                        // confirm screen opens.
                        orderedRouteLoopCounter = 0;
                        startActivity(new Intent(this,ConfirmInstallationActivity.class));
                    }
                }else{
                    // Any other result drops the user's choice and redraws the same route with its
                    // default order.
                    enteredOrderNumber = -1;
                    displayData();
                }
            }
    );
}
