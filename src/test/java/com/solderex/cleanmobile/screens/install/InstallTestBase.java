package com.solderex.cleanmobile.screens.install;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.installation.ComponentScanActivity;
import com.solderex.cleanmobile.activities.installation.ComponentTypeActivity;
import com.solderex.cleanmobile.activities.installation.ConfirmInstallationActivity;
import com.solderex.cleanmobile.activities.installation.InstallationLocationActivity;
import com.solderex.cleanmobile.activities.installation.InstallationResultActivity;
import com.solderex.cleanmobile.activities.installation.StationConfigurationActivity;
import com.solderex.cleanmobile.activities.installation.StationDescriptionActivity;
import com.solderex.cleanmobile.activities.installation.StationGroupsActivity;
import com.solderex.cleanmobile.models.GroupListItem;
import com.solderex.cleanmobile.screens.ScreenTestBase;

/** Steps of the install flow, from the app's start, against the stand-ins. */
public abstract class InstallTestBase extends ScreenTestBase {
    protected static final double LAT = 40.7306, LNG = -73.9866;

    /** With account 7 remembered and location allowed: logs in and taps the install tile once the dashboard has loaded. */
    protected static StationConfigurationActivity startInstall(String email, String password) {
        prefs().edit().putString("selectedAccount", "7").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardActivity dashboard = dashboard(email, password);
        tile(dashboard, INSTALL);
        return next(dashboard, StationConfigurationActivity.class);
    }

    /** Types a serial on the scan screen and taps Next. */
    protected static void typeSerial(ComponentScanActivity scan, String serial) {
        ((EditText) scan.findViewById(R.id.component_barcode_text)).setText(serial);
        tap(scan, R.id.install_scan_next_button);
    }

    /** Scans (types) the serials of the components with their streams: the screen after the last one. */
    protected static ComponentTypeActivity components(StationConfigurationActivity config, int[] streamButtons, String... serials) {
        Activity screen = config;
        ComponentTypeActivity type = null;
        for (int i = 0; i < serials.length; i++) {
            ComponentScanActivity scan = next(screen, ComponentScanActivity.class);
            typeSerial(scan, serials[i]);
            type = next(scan, ComponentTypeActivity.class);
            tap(type, streamButtons[i]);
            tap(type, R.id.component_type_next_button);
            screen = type;
        }
        return type;
    }

    /** The location screen: the device reports a fix, then Next. */
    protected static StationDescriptionActivity locate(Activity from) {
        InstallationLocationActivity location = next(from, InstallationLocationActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = app().getSystemService(LocationManager.class);
        idleUntil(() -> {
            shadowOf(manager).simulateLocation(fix);
            idle();
            return location.findViewById(R.id.install_location_next_button).isEnabled();
        }, "the location fix");
        tap(location, R.id.install_location_next_button);
        return next(location, StationDescriptionActivity.class);
    }

    /** The description screen: the text, one photo from the camera app, then Next. */
    protected static void describe(StationDescriptionActivity description, String text) throws Exception {
        ((EditText) description.findViewById(R.id.station_description_text)).setText(text);
        takePhoto(description, R.id.service_add_photo_button);
        tap(description, R.id.install_scan_next_button);
    }

    /** On the groups screen: taps the rows with these names, then Next. */
    protected static void chooseGroups(StationGroupsActivity groups, String... names) {
        ListView list = groups.findViewById(R.id.groups_list);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                GroupListItem item = (GroupListItem) list.getAdapter().getItem(i);
                if (!item.isHeader() && item.getGroup().getName().equals(name)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        tap(groups, R.id.station_groups_next_button);
    }

    /** Done on the confirm screen: the result screen, once the station is created and its photo uploaded. */
    protected static InstallationResultActivity install(ConfirmInstallationActivity confirm) {
        tap(confirm, R.id.confirm_install_done_button);
        return next(confirm, InstallationResultActivity.class);
    }
}
