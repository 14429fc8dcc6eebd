package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Component;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.Station;
import com.solderex.cleanmobile.types.StreamType;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** What the dashboard, map and list load for the selected account. */
public class LoadTest extends ServerTestBase {
    private CleanMobileLoader loader;

    @Before
    public void logIn() {
        loginTo("admin@acme.test", "admin42", "7");
        loader = CleanMobileLoader.getInstance();
    }

    private static List<String> names(List<Group> groups) {
        List<String> names = new ArrayList<>();
        for (Group g : groups) {
            names.add(g.getName());
        }
        return names;
    }

    @Test
    public void groupsRoutesAndStreamsOfTheAccount() {
        assertEquals("Ok", call((c, cb) -> loader.getGroupData(c, "7", cb)));
        assertEquals(Arrays.asList("Downtown", "Waterfront"), names(CleanMobileApplication.allGroups));
        assertEquals(Arrays.asList("Route A", "Route A baseline"), names(CleanMobileApplication.orderedRoutes));

        assertEquals("Ok", call((c, cb) -> loader.getStreamsData(c, "7", cb)));
        assertEquals(Arrays.asList(StreamType.TRASH, StreamType.BOTTLES_CANS, StreamType.PAPER, StreamType.SINGLE_STREAM),
                CleanMobileApplication.accountStreamTypes);
    }

    @Test
    public void badgesOfTheAccountAndOfAComponent() {
        assertEquals("Ok", call((c, cb) -> loader.getBadgeData(c, "7", null, cb)));
        assertEquals(3, (int) CleanMobileApplication.alertsBadge);
        assertEquals(5, (int) CleanMobileApplication.fullnessBadge);

        assertEquals("Ok", call((c, cb) -> loader.getBadgeData(c, "7", "804", cb)));
        assertEquals(6, (int) loader.maintenanceBadges);
    }

    @Test
    public void collectionPointsUnderAFilter() {
        loader.reasonFilter = "ALERT,FULLNESS";
        loader.streamFilter = "TRASH";
        loader.groupFilter = "21";
        loader.isOrderedRoute = true;

        assertEquals("Ok", call(loader::loadCollectionPoints));
        Map<String, Integer> orders = new TreeMap<>();
        for (CollectionPoint point : CleanMobileApplication.collectionPointList) {
            for (Station station : point.getStations()) {
                orders.put(point.getDescription(), station.getOrder());
                for (Component component : station.getComponents()) {
                    assertEquals(StreamType.TRASH.value(), component.getStreamType());
                }
            }
        }
        assertEquals("{City Hall=3, Main St & 1st=1}", orders.toString());
    }

    @Test
    public void activeAlertsByCategoryAndComponent() {
        loader.alertTypeFilter = "URGENT,MINOR";
        assertEquals("Ok", call((c, cb) -> loader.loadAlerts(c, "", cb)));
        TreeSet<String> types = new TreeSet<>();
        for (AlertItem alert : CleanMobileApplication.alertList) {
            types.add(alert.getAlertType());
        }
        assertEquals("[DOOR_OPEN, LOW_BATTERY]", types.toString());

        CleanMobileApplication.alertList.clear();
        assertEquals("Ok", call((c, cb) -> loader.loadAlerts(c, "805", cb)));
        assertEquals(1, CleanMobileApplication.alertList.size());
        assertEquals("LOW_BATTERY", CleanMobileApplication.alertList.get(0).getAlertType());
    }
}
