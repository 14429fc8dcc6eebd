// Stand-in for Google Play services (not available on these machines): the map's control settings.
package com.google.android.gms.maps;

/**
 * The stand-in map draws no zoom buttons and takes no gestures.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
