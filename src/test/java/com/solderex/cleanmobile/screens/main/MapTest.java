/*
 * Tests the compactor map screen under Robolectric, opened from a signed-in dashboard in either
 * the fullness or the alerts mode. The tests click marker views and read the popup fields from the
 * latest alert dialog. They also filter markers by typing into the search field, refresh, switch
 * to the list, open the service tool from an alert, and check that the my-location button moves
 * the map camera to a simulated GPS fix.
 */
package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapTest extends MainTestBase {

    /**
     * Picks the marker whose tag snippet equals the given id. The tag is cast to MarkerOptions, so
     * each marker view must carry one. findFirst().get() throws NoSuchElementException when no
     * marker matches, which fails the test at that point.
     */
    private static View marker(CompactorMapActivity map, String id) {
        return markers(map).stream().filter(m -> ((MarkerOptions) m.getTag()).getSnippet().equals(id)).findFirst().get();
    }

    /**
     * Reads from the most recent AlertDialog, so it must be called after the click that opened the
     * popup; an earlier dialog would not be seen.
     */
    private static String popup(int id) {
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), id);
    }

    @Test
    public void fullnessOnTheMap() {
        CompactorMapActivity map = open(dashboard("tech@acme.test", "tech43"), FULLNESS, CompactorMapActivity.class);
        assertEquals(5, markers(map).size());
        assertEquals("Fullness", text(map, R.id.header_Full_or_Alert_Title));

        marker(map, "3001").performClick();
        assertEquals("Main St & 1st", popup(R.id.compactorMapItem_description));
        // The dialog is held in a variable so that it can still be checked after its close box is
        // clicked.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.findViewById(R.id.compactorMapItem_percentText).isShown());
        popup.findViewById(R.id.compactorMapItem_close_box).performClick();
        assertFalse(popup.isShowing());

        ((TextView) map.findViewById(R.id.search_map_edit_field)).setText("harbor");
        assertEquals(1, markers(map).size());

        // After a refresh the count is back to five, so reloading does not keep the search filter
        // applied to the markers.
        tap(map, R.id.header_refreshButton);
        waitLoaded(map);
        assertEquals(5, markers(map).size());

        // The list screen opened from the footer shows the same five compactors as description
        // rows.
        tap(map, R.id.footer_listButton);
        CompactorListActivity list = next(map, CompactorListActivity.class);
        assertEquals(5, groups(list, R.id.compactorMapItem_description).size());
    }

    @Test
    public void alertsOnTheMap() {
        CompactorMapActivity map = open(dashboard("tech@acme.test", "tech43"), ALERTS, CompactorMapActivity.class);
        // In alerts mode the marker snippet is the alert id ("401"), while the popup shows the
        // component serial ("1204").
        assertEquals(3, markers(map).size());
        marker(map, "401").performClick();
        assertEquals("City Hall", popup(R.id.compactorMapItem_description));
        assertEquals("1204", popup(R.id.alert_list_serialNumber));
        // The service tool icon starts the scan screen with the popup's serial in the
        // "serialNumber" extra.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_list_service_tool_icon).performClick();
        assertEquals("1204", started(map, ServiceToolScanActivity.class).getStringExtra("serialNumber"));

        // By the serial as the alert shows it
        ((TextView) map.findViewById(R.id.search_map_edit_field)).setText("1205-L");
        assertEquals(1, markers(map).size());
        assertEquals("402", ((MarkerOptions) markers(map).get(0).getTag()).getSnippet());
    }

    @Test
    public void myLocationMovesTheMapToTheFix() {
        // Both location permissions are granted to the application before the map opens and before
        // my-location is tapped.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CompactorMapActivity map = open(dashboard("tech@acme.test", "tech43"), FULLNESS, CompactorMapActivity.class);
        tap(map, R.id.imgMyLocation);

        // The fix's latitude and longitude are the values the camera target is expected to reach
        // after the tap.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.3601);
        fix.setLongitude(-71.0589);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        // A one-element array lets the lambda store the GoogleMap, since a lambda may only capture
        // effectively final locals. The idle() call runs the queued callback before the array is
        // read.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.compactorMap_mapview))
                .getMapAsync(m -> googleMap[0] = m);
        idle();
        // Coordinates are compared within 1e-6 degrees; the zoom must be exactly 17.
        assertEquals(42.3601, googleMap[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(-71.0589, googleMap[0].getCameraPosition().target.longitude, 1e-6);
        assertEquals(17, googleMap[0].getCameraPosition().zoom, 0);
    }
}
