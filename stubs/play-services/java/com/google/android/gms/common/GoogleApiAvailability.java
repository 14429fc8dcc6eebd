// Stand-in for Google Play services (not available on these machines): the availability check, which always succeeds.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The stand-in services live inside the app, so they are always available and up to date.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error of the stand-in can be fixed by the user (there is nothing to install or update).
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * As in Play services, an error that the user cannot resolve has no dialog: null.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
