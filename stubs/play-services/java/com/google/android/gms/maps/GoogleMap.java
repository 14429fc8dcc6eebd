// Stand-in for Google Play services (not available on these machines): a map that keeps its camera and shows markers as tappable views.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Each marker is an ImageView of its icon in the fragment's FrameLayout (tag: its MarkerOptions),
 * placed where the camera (Web Mercator, 256 dp world at zoom 0) puts its position; tapped, it
 * calls the marker-click listener. No map is drawn. Camera moves take effect at once.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private static final float TILE_DP = 256;
    private static final float MAX_ZOOM = 21;

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);

    GoogleMap(FrameLayout view) {
        this.view = view;
        // Marker views know their size only after layout
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkers();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    /**
     * The stand-in draws no my-location dot or button.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Where the camera is: its target and zoom. */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView markerView = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            options.getIcon().applyTo(markerView);
        }
        else {
            markerView.setImageDrawable(defaultIcon());
        }
        markerView.setContentDescription(options.getTitle());
        markerView.setTag(options);
        final Marker marker = new Marker(options, markerView);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        // Higher z-index markers lie above; equal ones in the order they were added
        int index = 0;
        while (index < view.getChildCount()
                && ((MarkerOptions) view.getChildAt(index).getTag()).getZIndex() <= options.getZIndex()) {
            index++;
        }
        view.addView(markerView, index, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        placeMarkers();
        return marker;
    }

    public void clear() {
        view.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        camera = apply(update);
        placeMarkers();
    }

    /**
     * Moves at once, without an animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // Play services' default marker is a red pin; here a red dot, 24 dp wide
    private ShapeDrawable defaultIcon() {
        int size = (int) (24 * view.getResources().getDisplayMetrics().density);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.rgb(0xEA, 0x43, 0x35));
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        return dot;
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, update.zoom);
        }
        LatLngBounds bounds = update.bounds;
        int width = view.getWidth() - 2 * update.padding;
        int height = view.getHeight() - 2 * update.padding;
        if (width <= 0 || height <= 0) {
            // As with Play services: bounds can only be fitted into a laid-out map
            throw new IllegalStateException("Map size can't be 0 after padding. Most likely, layout has not yet occurred for the map view.");
        }
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double tile = TILE_DP * view.getResources().getDisplayMetrics().density;
        double zoom = Math.min(log2(width / (tile * (east - west))), log2(height / (tile * (south - north))));
        zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
        LatLng centre = new LatLng(latitude((north + south) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, (float) zoom);
    }

    private void placeMarkers() {
        double world = TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double centreX = x(camera.target.longitude) * world - view.getWidth() / 2.0;
        double centreY = y(camera.target.latitude) * world - view.getHeight() / 2.0;
        for (int i = 0; i < view.getChildCount(); i++) {
            View markerView = view.getChildAt(i);
            MarkerOptions options = (MarkerOptions) markerView.getTag();
            LatLng position = options.getPosition();
            markerView.setTranslationX((float) (x(position.longitude) * world - centreX - options.getAnchorU() * markerView.getWidth()));
            markerView.setTranslationY((float) (y(position.latitude) * world - centreY - options.getAnchorV() * markerView.getHeight()));
        }
    }

    // Web Mercator, as fractions of the world's width: 0 at 180 W / the north edge, 1 at 180 E / the south edge
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
