/*
 * Checks CompactorListActivity as the default view. For fullness, an opened point stays open
 * across a re-sort, a component serial finds its station, and a refresh clears the search. The map
 * button then shows one view per point. For alerts, rows are grouped by alert type with the most
 * urgent first, and a child's service tool icon opens the scan screen with that alert's serial.
 * Search matches a station's description or serial.
 */
package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class ListTest extends MainTestBase {

    @Before
    public void listIsTheDefaultView() {
        prefs().edit().putInt("defaultView", 1).commit();
    }

    @Test
    public void fullnessAsAList() {
        CompactorListActivity list = open(dashboard("tech@acme.test", "tech43"), FULLNESS, CompactorListActivity.class);
        assertEquals(5, groups(list, R.id.compactorMapItem_description).size());

        // The second fullest point opened, then sort by description: the same point stays open
        ExpandableListView view = list.findViewById(R.id.compactorList_compactorListView);
        // The description of the second group is remembered, so it can be found again after
        // sorting.
        String opened = groups(list, R.id.compactorMapItem_description).get(1);
        view.expandGroup(1);
        tap(list, R.id.sortIcon);
        // The description checkbox in the sort dialog sorts by name, giving the alphabetical order
        // asserted next.
        dialog().findViewById(R.id.sort_options_row_desc_checkBox).performClick();
        assertEquals(Arrays.asList("City Hall", "Harbor Plaza", "Library", "Main St & 1st", "Museum"),
                groups(list, R.id.compactorMapItem_description));
        for (int i = 0; i < 5; i++) {
            // Each row must be expanded exactly when it shows the remembered description, so
            // expansion follows the point, not the index it had.
            assertEquals(groups(list, R.id.compactorMapItem_description).get(i).equals(opened), view.isGroupExpanded(i));
        }
        // City Hall is first in the alphabetical order above.
        int cityHall = 0;
        // The first child row of City Hall shows component serial 1205.
        assertEquals("1205", text(child(list, cityHall, 0), R.id.component_list_serial_number_label));

        // Search by a component's serial number
        ((TextView) list.findViewById(R.id.search_list_edit_field)).setText("1203");
        // 1203 is a component's serial, not a station name, yet it finds Harbor Plaza.
        assertEquals(Arrays.asList("Harbor Plaza"), groups(list, R.id.compactorMapItem_description));

        tap(list, R.id.header_refreshButton);
        waitLoaded(list);
        assertEquals(5, groups(list, R.id.compactorMapItem_description).size());
        // A refresh brings back all five points and empties the search field.
        assertEquals("", text(list, R.id.search_list_edit_field));

        tap(list, R.id.footer_map_button);
        CompactorMapActivity map = next(list, CompactorMapActivity.class);
        waitLoaded(map);
        // The map fragment's view children are counted; five, one for each point on the list.
        assertEquals(5, markers(map).size());
    }

    @Test
    public void alertsAsAListGroupedByType() {
        DashboardActivity dashboard = dashboard("tech@acme.test", "tech43");
        CompactorListActivity list = open(dashboard, ALERTS, CompactorListActivity.class);
        assertEquals("Alerts", text(list, R.id.header_Full_or_Alert_Title));
        // Most urgent type first
        assertEquals(Arrays.asList("Door open (1)", "Communication failure (1)", "Low battery (1)"),
                groups(list, R.id.alert_list_heading_text));
        // First child of the top group, the door-open alert.
        View doorOpen = child(list, 0, 0);
        assertEquals("City Hall", text(doorOpen, R.id.compactorMapItem_description));
        assertEquals("1204", text(doorOpen, R.id.alert_list_serialNumber));
        doorOpen.findViewById(R.id.alert_list_service_tool_icon).performClick();
        // The icon starts ServiceToolScanActivity with the alert's component serial as the
        // serialNumber extra.
        assertEquals("1204", started(list, ServiceToolScanActivity.class).getStringExtra("serialNumber"));

        ((TextView) list.findViewById(R.id.search_list_edit_field)).setText("museum");
        // Lower-case "museum" still matches the Museum station, so description search ignores
        // case.
        assertEquals(Arrays.asList("Communication failure (1)"), groups(list, R.id.alert_list_heading_text));
        // By the station's serial: the alerts of all its components
        ((TextView) list.findViewById(R.id.search_list_edit_field)).setText("1204");
        assertEquals(Arrays.asList("Door open (1)", "Low battery (1)"), groups(list, R.id.alert_list_heading_text));
    }
}
