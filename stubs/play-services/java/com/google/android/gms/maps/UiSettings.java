// Stand-in for Google Play services (not available on these machines): the map's control settings.
package com.google.android.gms.maps;

/**
 * Kept with the map; the stand-in map draws no zoom buttons and takes no gestures.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
