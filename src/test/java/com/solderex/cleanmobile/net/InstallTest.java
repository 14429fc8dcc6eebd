package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.OrderedRouteInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The installation's calls: validating and creating a station, and the ordered routes it can join. */
public class InstallTest extends ServerTestBase {
    private CleanMobileLoader loader;

    @Before
    public void logIn() {
        loginTo("admin@acme.test", "admin42", "7");
        loader = CleanMobileLoader.getInstance();
        call((c, cb) -> loader.getGroupData(c, "7", cb));
        loader.workingStation = new BBSStationInfo();
    }

    @Test
    public void aTripleIsValidatedCreatedAndThenListed() {
        BBSStationInfo station = loader.workingStation;
        station.numComponents = 3;
        String[] serials = {"1301", "1302", "1303"};
        for (int i = 0; i < 3; i++) {
            station.workingComponentNumber = i + 1;
            station.getWorkingComponent().barCode = serials[i];
            station.getWorkingComponent().trashType = ComponentInfo.trash_type_trash + i;
        }
        assertEquals("CHOOSE_CONNECTIVITY", call((c, cb) -> loader.doInstallationStep(c, true, cb)));

        station.wiringConfig = BBSStationInfo.station_wiring_left;
        station.latitude = 40.7;
        station.longitude = -74.02;
        station.description = "Pier 5";
        station.groups.add(CleanMobileApplication.allGroups.get(0));
        station.groups.add(CleanMobileApplication.orderedRoutes.get(0));
        station.orderRoutesMap.put("21", 2);
        assertEquals("STATUS_OK", call((c, cb) -> loader.doInstallationStep(c, true, cb)));
        assertEquals("STATUS_OK", call((c, cb) -> loader.doInstallationStep(c, false, cb)));

        assertEquals("Ok", call(loader::getServiceMultipleComponentInfo));
        assertEquals(812, station.findComponent(1).componentId);

        loader.reasonFilter = CleanMobileApplication.NOT_READY_REASON;
        assertEquals("Ok", call(loader::loadCollectionPoints));
        List<String> stations = new ArrayList<>();
        for (CollectionPoint point : CleanMobileApplication.collectionPointList) {
            stations.add(point.getDescription() + " " + point.getSerialNumber() + " " + point.getStations().get(0).getComponents().size());
        }
        assertEquals("[Park Gate 1208 1, Pier 5 1302 3]", new java.util.TreeSet<>(stations).toString());
    }

    @Test
    public void orderedRoutesOfTheStationsGroups() {
        loader.workingStation.groups.add(CleanMobileApplication.allGroups.get(0));
        loader.workingStation.groups.add(CleanMobileApplication.orderedRoutes.get(0));

        assertEquals("Ok", call(loader::getOrderedRouteInfo));
        assertEquals("[21]", loader.workingOrderedRoutesMap.keySet().toString());
        List<String> route = new ArrayList<>();
        for (OrderedRouteInfo info : loader.workingOrderedRoutesMap.get("21")) {
            route.add(info.getOrder() + ":" + info.getSerialNumber());
        }
        assertEquals("[1:1201, 2:1202, 3:1204]", route.toString());
    }
}
