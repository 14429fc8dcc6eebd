/*
 * Runs each install job through the real screens from login, using the steps InstallTestBase
 * provides. Each job then reads the records the stub server and S3Stub hold and checks the
 * stations, components, groups, service events, photos and route orders the app sent. Tests that
 * seed extra groups add them through StubServer.data() before startInstall.
 */
package com.solderex.cleanmobile.screens.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.installation.ComponentScanActivity;
import com.solderex.cleanmobile.activities.installation.ComponentTypeActivity;
import com.solderex.cleanmobile.activities.installation.ConfirmInstallationActivity;
import com.solderex.cleanmobile.activities.installation.InstallationOrderedRoutesActivity;
import com.solderex.cleanmobile.activities.installation.InstallationOrderedRoutesConfirmActivity;
import com.solderex.cleanmobile.activities.installation.InstallationResultActivity;
import com.solderex.cleanmobile.activities.installation.StationConfigurationActivity;
import com.solderex.cleanmobile.activities.installation.StationDescriptionActivity;
import com.solderex.cleanmobile.activities.installation.StationGroupsActivity;
import com.solderex.cleanmobile.activities.installation.StationWiringActivity;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.s3.S3Stub;
import stubs.server.Seed;
import stubs.server.StubServer;

/** The install jobs, each from the app's start against the stand-in server and S3. */
public class InstallJobsTest extends InstallTestBase {

    /**
     * A single station with stream 2, serial 1304, a photo and the Waterfront group, followed
     * through to the fullness data.
     */
    @Test
    public void installsSingleStationWithPhotoAndGroup() throws Exception {
        // A group named UNASSIGNED sorts between Downtown and Waterfront and gets no row
        Seed.Group unassigned = new Seed.Group();
        // Account "7" is the tech's account, the same one that appears in the photo's S3 key
        // below.
        unassigned.id = 40;
        unassigned.accountId = "7";
        unassigned.name = "UNASSIGNED";
        unassigned.groupType = 1;
        StubServer.data().groups.add(unassigned);

        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        // No station-count button is tapped, so the station keeps a single slot and Next leads to
        // the scan for that one component.
        tap(config, R.id.station_config_next_button);
        // The stream buttons and the serials pair up in order, one per slot; locate picks up the
        // screen that components() returns.
        StationDescriptionActivity description = locate(components(config, new int[]{R.id.stream_type_2_button}, "1304"));
        describe(description, "Corner of 5th");
        StationGroupsActivity groups = next(description, StationGroupsActivity.class);
        chooseGroups(groups, "Waterfront");
        InstallationResultActivity result = install(next(groups, ConfirmInstallationActivity.class));
        assertTrue(text(result, R.id.installation_result_details).contains("1304"));

        Seed.Loc station = StubServer.data().station(1304);
        assertNotNull("station not created", station);
        assertEquals("Corner of 5th", station.point.description);
        assertEquals(LAT, station.point.latitude, 1e-9);
        assertEquals(LNG, station.point.longitude, 1e-9);
        assertEquals(2, station.comp.streamType);
        // Only Waterfront was chosen, and its id is 17, so the UNASSIGNED group (id 40) is not
        // sent with the station.
        assertEquals(Collections.singletonList(17), station.comp.groups);
        // The install's event is the last one recorded, because the server appends events in
        // order.
        Seed.Event event = StubServer.data().serviceEvents.get(StubServer.data().serviceEvents.size() - 1);
        assertEquals("INSTALL", event.serviceType);
        assertEquals(station.comp.componentId, event.componentId);
        // The install sends one notification, carrying this event's id.
        assertEquals(Collections.singletonList(event.serviceEventId), StubServer.data().notifications);
        assertEquals(1, StubServer.data().photos.size());
        Seed.Photo photo = StubServer.data().photos.get(0);
        assertEquals("INSTALL", photo.serviceType);
        assertEquals(event.serviceEventId, photo.serviceEventId);
        // The photo's URL is the s3_url string, a slash, the bucket path, then the account id; the
        // rest after the prefix is the object key.
        String prefix = app().getString(R.string.s3_url) + "/";
        assertTrue(photo.photo, photo.photo.startsWith(prefix + "solderex.solar.photos/7/"));
        // The key must name an object S3Stub actually holds, and that object must have bytes.
        assertTrue(S3Stub.objects().get(photo.photo.substring(prefix.length())).length > 0);

        tap(result, R.id.installation_result_done_button);
        assertBackTo(result, DashboardActivity.class);
        // A new station is not ready for collection yet
        CleanMobileLoader.getInstance().reasonFilter += "," + CleanMobileApplication.NOT_READY_REASON;
        // The load must return "Ok" before collectionPointList is read, or the loop would check
        // stale data.
        assertEquals("Ok", call(CleanMobileLoader.getInstance()::loadCollectionPoints));
        boolean listed = false;
        // Points are matched by the description typed during the install.
        for (CollectionPoint point : CleanMobileApplication.collectionPointList) {
            listed |= "Corner of 5th".equals(point.getDescription());
        }
        assertTrue("the new station is not in the fullness data", listed);
    }

    /**
     * Three components with centre-left wiring. The order the serials are entered fixes each one's
     * side.
     */
    @Test
    public void installsTripleWiredCentreLeftWhenServerAsks() throws Exception {
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        // Choosing three slots is what brings up the wiring screen after the last type screen.
        tap(config, R.id.station_config_3_button);
        tap(config, R.id.station_config_next_button);
        ComponentTypeActivity last = components(config, new int[]{R.id.stream_type_1_button, R.id.stream_type_2_button,
                R.id.stream_type_3_button}, "1301", "1302", "1303");
        StationWiringActivity wiring = next(last, StationWiringActivity.class);
        tap(wiring, R.id.station_wiring_left_button);
        // The left button picks centre-left wiring, and the label shows that text.
        assertEquals(app().getString(R.string.center_left_wiring), text(wiring, R.id.left_right_wiring_text));
        tap(wiring, R.id.station_wiring_next_button);
        StationDescriptionActivity description = locate(wiring);
        describe(description, "Triple at the pier");
        StationGroupsActivity groups = next(description, StationGroupsActivity.class);
        chooseGroups(groups);
        install(next(groups, ConfirmInstallationActivity.class));

        Seed.Loc station = StubServer.data().station(1302);
        assertNotNull("station not created", station);
        List<String> sides = new ArrayList<>();
        for (Seed.Comp comp : station.station.components) {
            sides.add(comp.serialNumber + " " + comp.position + " " + comp.streamType);
        }
        // Entries read "serial position stream". The scan order 1301, 1302, 1303 becomes LEFT,
        // CENTER, RIGHT, and each component keeps its own stream.
        assertEquals(Arrays.asList("1301 LEFT 1", "1302 CENTER 2", "1303 RIGHT 3"), sides);
    }

    /**
     * An ordered route: one position is refused, the confirm screen is left with Back, and then
     * position 2 is confirmed and sent to the server.
     */
    @Test
    public void installsOnOrderedRouteAtEnteredPosition() throws Exception {
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        tap(config, R.id.station_config_next_button);
        StationDescriptionActivity description = locate(components(config, new int[]{R.id.stream_type_1_button}, "1301"));
        describe(description, "On the route");
        StationGroupsActivity groups = next(description, StationGroupsActivity.class);
        chooseGroups(groups, "Route A");
        InstallationOrderedRoutesActivity routes = next(groups, InstallationOrderedRoutesActivity.class);
        ViewGroup map = (ViewGroup) routes.getSupportFragmentManager().findFragmentById(R.id.install_ordered_route_mapview).getView();
        // Three route stations and the new one
        idleUntil(() -> map.getChildCount() == 4, "the route's markers");
        // "1 of 1" shows that one ordered route was chosen, so only one route screen follows.
        assertEquals("1 of 1: Route A", text(routes, R.id.install_ordered_route_title));
        // Position 0 is refused: the dialog stays open
        AlertDialog refused = enterPosition(map, "0");
        assertTrue(refused.isShowing());
        // The refused dialog does not close by itself, so it is dismissed before the next entry.
        refused.dismiss();

        // Back from the confirm screen keeps the route as it was
        InstallationOrderedRoutesConfirmActivity confirmOrder = confirmPosition(routes, map, "2");
        confirmOrder.onBackPressed();
        giveResult(routes, confirmOrder);
        // Route A has id 21. After Back on the confirm screen, its stored position is still 0.
        assertEquals(Integer.valueOf(0), CleanMobileLoader.getInstance().workingStation.orderRoutesMap.get("21"));

        confirmOrder = confirmPosition(routes, map, "2");
        assertEquals("Route A: the station joins at position 2", text(confirmOrder, R.id.ordered_route_confirm_title));
        ListView rows = confirmOrder.findViewById(R.id.ordered_route_confirm_list);
        // Four rows: the route's three stations plus the new one.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("1. Component 801", rows.getAdapter().getItem(0));
        // At position 2 the new station goes in after the first station, and the others move down
        // one.
        assertEquals("2. This station", rows.getAdapter().getItem(1));
        assertEquals("3. Component 802", rows.getAdapter().getItem(2));
        tap(confirmOrder, R.id.ordered_route_confirm_button);
        giveResult(routes, confirmOrder);
        install(next(routes, ConfirmInstallationActivity.class));

        // On the server, route 21 now holds serials 1201, 1301, 1202, 1204. The new serial 1301 is
        // second, and 1201 is component 801 from the confirm list.
        assertEquals(Arrays.asList(1201L, 1301L, 1202L, 1204L), StubServer.data().routes.get("21"));
    }

    /** Taps a marker, enters the position and taps the dialog's close icon: the dialog. */
    private static AlertDialog enterPosition(ViewGroup map, String position) {
        // The map's children are the markers; clicking the first one opens the position dialog.
        map.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.install_ordered_route_order_number)).setText(position);
        // The close icon submits the typed position. The dialog stays open if the position is
        // refused and closes if it is accepted.
        dialog.findViewById(R.id.install_ordered_route_alert_close_box).performClick();
        return dialog;
    }

    /** Enters the position, which closes the dialog, and taps Next: the confirm screen. */
    private static InstallationOrderedRoutesConfirmActivity confirmPosition(InstallationOrderedRoutesActivity routes,
                                                                            ViewGroup map, String position) {
        // The dialog closing is the sign that this position was accepted.
        assertFalse(enterPosition(map, position).isShowing());
        tap(routes, R.id.install_ordered_route_next_button);
        return next(routes, InstallationOrderedRoutesConfirmActivity.class);
    }

    /** On a route with no stations yet, the new station takes position 1 by default. */
    @Test
    public void installsOnEmptyOrderedRouteAsItsFirstStation() throws Exception {
        Seed.Group empty = new Seed.Group();
        // With groupType 4 the group is offered as an ordered route, so choosing it leads to the
        // route screen.
        empty.id = 23;
        empty.accountId = "7";
        empty.name = "Route B";
        empty.groupType = 4;
        StubServer.data().groups.add(empty);

        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        tap(config, R.id.station_config_next_button);
        StationDescriptionActivity description = locate(components(config, new int[]{R.id.stream_type_1_button}, "1304"));
        describe(description, "Start of a route");
        StationGroupsActivity groups = next(description, StationGroupsActivity.class);
        chooseGroups(groups, "Route B");
        InstallationOrderedRoutesActivity routes = next(groups, InstallationOrderedRoutesActivity.class);
        ViewGroup map = (ViewGroup) routes.getSupportFragmentManager().findFragmentById(R.id.install_ordered_route_mapview).getView();
        // The route has no stations, so the only marker is the new station's.
        idleUntil(() -> map.getChildCount() == 1, "the station's marker");
        // No position is entered here; Next goes on with the default.
        tap(routes, R.id.install_ordered_route_next_button);
        InstallationOrderedRoutesConfirmActivity confirmOrder = next(routes, InstallationOrderedRoutesConfirmActivity.class);
        assertEquals("Route B: the station joins at position 1", text(confirmOrder, R.id.ordered_route_confirm_title));
        ListView rows = confirmOrder.findViewById(R.id.ordered_route_confirm_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1. This station", rows.getAdapter().getItem(0));
        tap(confirmOrder, R.id.ordered_route_confirm_button);
        giveResult(routes, confirmOrder);
        // Confirming with the default stores position 1 for route "23".
        assertEquals(Integer.valueOf(1), CleanMobileLoader.getInstance().workingStation.orderRoutesMap.get("23"));
    }

    @Test
    public void scansSerialFromCameraFrame() throws Exception {
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        tap(config, R.id.station_config_next_button);
        ComponentScanActivity scan = next(config, ComponentScanActivity.class);
        scanBarcode(scan, R.id.install_scan_barcode_button, "1304");
        assertEquals("1304", text(scan, R.id.component_barcode_text));
        tap(scan, R.id.install_scan_next_button);
        next(scan, ComponentTypeActivity.class);
    }

    @Test
    public void serialOfOtherAccountOffersSwitchAndUnknownSerialIsInvalid() {
        StationConfigurationActivity config = startInstall("admin@acme.test", "admin42");
        tap(config, R.id.station_config_next_button);
        ComponentScanActivity scan = next(config, ComponentScanActivity.class);
        typeSerial(scan, "2201");
        press(alert(R.string.serial_invalid_switch, "Beta Town"), AlertDialog.BUTTON_POSITIVE);
        next(scan, ComponentTypeActivity.class);
        assertEquals("9", CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex).getId());
        // The install screens list the new account's groups
        idleUntil(() -> CleanMobileApplication.sortedGroupList.size() == 1, "account 9's groups");
        // Account 9 has a single group, North Side.
        assertEquals("North Side", CleanMobileApplication.sortedGroupList.get(0).getName());

        tap(config, R.id.station_config_next_button);
        scan = next(config, ComponentScanActivity.class);
        typeSerial(scan, "9999");
        // Confirming the invalid-serial alert finishes the scan screen, which returns to the
        // configuration screen.
        press(alert(R.string.serial_number_invalid), AlertDialog.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
    }

    /** A refused serial on slot 2 gives slot 1's type screen its own slot back: its stream, then Next scans slot 2 again. */
    @Test
    public void refusedSecondSerialReturnsToTheFirstSlot() {
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        tap(config, R.id.station_config_2_button);
        tap(config, R.id.station_config_next_button);
        ComponentScanActivity scan = next(config, ComponentScanActivity.class);
        typeSerial(scan, "1304");
        ActivityController<ComponentTypeActivity> first = Robolectric.buildActivity(ComponentTypeActivity.class,
                started(scan, ComponentTypeActivity.class)).setup();
        tap(first.get(), R.id.stream_type_2_button);
        // Next from slot 1's type screen opens the scan for slot 2.
        tap(first.get(), R.id.component_type_next_button);
        scan = next(first.get(), ComponentScanActivity.class);
        typeSerial(scan, "9999");
        press(alert(R.string.serial_number_invalid), AlertDialog.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());

        // Resuming the first screen is what gives it back its own slot.
        first.pause().resume();
        tap(first.get(), R.id.stream_type_3_button);
        // The stream now tapped lands on slot 0's component, not on slot 2's.
        assertEquals(3, CleanMobileLoader.getInstance().workingStation.findComponent(0).trashType);
        tap(first.get(), R.id.component_type_next_button);
        // Next opens the scan again, ready for slot 2.
        next(first.get(), ComponentScanActivity.class);
    }

    @Test
    public void leavesInstallModeFromSettings() {
        // leaveMode taps Settings, picks exit_install_mode (the first row) and expects a return to
        // the dashboard.
        leaveMode(startInstall("tech@acme.test", "tech43"), R.id.install_header_settingsButton, R.string.exit_install_mode);
    }
}
