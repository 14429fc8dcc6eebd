// Stand-in for Google Play services (not available on these machines): the location-settings check, which succeeds.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    /**
     * Succeeds: the stand-in asks the user for no settings change. The states tell which of the
     * device's providers are on.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        LocationSettingsStates states = new LocationSettingsStates(
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return new PendingResult<LocationSettingsResult>(
                new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS), states));
    }
}
