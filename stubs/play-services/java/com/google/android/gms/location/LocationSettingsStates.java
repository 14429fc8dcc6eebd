// Stand-in for Google Play services (not available on these machines): which location providers are on.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }

    /**
     * Play services puts the states into the result of its settings dialog. The stand-in never
     * shows that dialog, so no intent carries them: null, as for any intent without them.
     */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
