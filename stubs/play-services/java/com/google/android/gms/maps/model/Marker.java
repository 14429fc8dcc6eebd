// Stand-in for Google Play services (not available on these machines): a marker on the map, shown by a view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final MarkerOptions options;
    private final View view;

    /** Made by the stand-in GoogleMap, with the view that shows the marker. */
    public Marker(MarkerOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Moves the marker; its map places the view anew at the next layout. */
    public void setPosition(LatLng latLng) {
        options.position(latLng);
        view.requestLayout();
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
