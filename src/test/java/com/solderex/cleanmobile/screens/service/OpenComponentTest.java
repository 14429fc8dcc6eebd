/*
 * Tests how a component's actions screen is reached: by a typed serial, a scanned barcode, or a
 * fullness list row's service tool icon. It also covers the errors for an unknown serial and for a
 * serial of another account, and switching to that account. Further tests pause and resume the
 * screen while the component check runs, and leave service mode from the settings button.
 */
package com.solderex.cleanmobile.screens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class OpenComponentTest extends ServiceTestBase {

    @Test
    public void typedSerialShowsTheComponent() {
        ServiceActionsActviity actions = openComponent("1204");
        assertEquals("1204", text(actions, R.id.service_serialnumber_text));
        assertEquals("City Hall", text(actions, R.id.service_description_text));
        // ShadowDrawable.getCreatedFromResId gives the resource the drawable was loaded from, so
        // this checks the icotrash icon.
        assertEquals(R.drawable.icotrash, shadowOf(((ImageView) actions.findViewById(R.id.stream_image)).getDrawable()).getCreatedFromResId());
        assertEquals("6", text(actions, R.id.maintenace_badge));
    }

    /** The screen goes off and on while the component check still runs: no spinner stays over it. */
    @Test
    public void pausedAndResumedWhileTheCheckRuns() {
        ServiceToolScanActivity scan = scanScreen("tech@acme.test", "tech43");
        ((EditText) scan.findViewById(R.id.service_tool_serial_text)).setText("1204");
        scan.findViewById(R.id.service_tool_next_button).performClick();
        ActivityController<ServiceActionsActviity> actions = screen(scan, ServiceActionsActviity.class);
        // The activity is paused and resumed while the check is still running. The badge value of
        // 6 then shows that the check finished after the resume.
        actions.pause().resume();
        idleUntil(() -> !hudShowing(), "the component check");
        assertEquals("6", text(actions.get(), R.id.maintenace_badge));
    }

    @Test
    public void scannedSerialShowsTheComponent() throws Exception {
        ServiceToolScanActivity scan = scanScreen("tech@acme.test", "tech43");
        // The scanned value is written into the serial field before the actions screen is opened.
        scanBarcode(scan, R.id.service_tool_scan_button, "1201");
        assertEquals("1201", text(scan, R.id.service_tool_serial_text));

        ServiceActionsActviity actions = actionsFor(scan, "1201");
        assertEquals("Main St & 1st", text(actions, R.id.service_description_text));
    }

    @Test
    public void fullnessListRowOpensItsComponent() {
        // Storing 1 makes fullness open the list rather than the map.
        prefs().edit().putInt("defaultView", 1).commit();
        CompactorListActivity list = open(dashboard("tech@acme.test", "tech43"), FULLNESS, CompactorListActivity.class);
        ExpandableListView rows = list.findViewById(R.id.compactorList_compactorListView);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        View icon = null;
        // Scans every group and child for the icon tagged "1207"; both loops stop as soon as it is
        // found. If no row carries that tag, icon stays null and the click throws a
        // NullPointerException.
        for (int g = 0; g < adapter.getGroupCount() && icon == null; g++) {
            for (int c = 0; c < adapter.getChildrenCount(g) && icon == null; c++) {
                View found = adapter.getChildView(g, c, false, null, rows).findViewById(R.id.collection_point_service_tool_icon);
                icon = "1207".equals(found.getTag()) ? found : null;
            }
        }
        icon.performClick();

        // The icon opens the scan screen, which goes on to the actions screen without any typing.
        ServiceToolScanActivity scan = next(list, ServiceToolScanActivity.class);
        ServiceActionsActviity actions = next(scan, ServiceActionsActviity.class);
        idleUntil(() -> !hudShowing(), "the component check");
        assertEquals("1207", text(actions, R.id.service_serialnumber_text));
        assertEquals("Library", text(actions, R.id.service_description_text));
    }

    @Test
    public void unknownSerialAndOneOfAnotherAccountAreTold() {
        ServiceToolScanActivity scan = scanScreen("tech@acme.test", "tech43");
        // An unknown serial: pressing the positive button on the invalid-serial alert finishes the
        // actions screen.
        ServiceActionsActviity actions = actionsFor(scan, "9999");
        press(alert(R.string.serial_number_invalid), AlertDialog.BUTTON_POSITIVE);
        assertTrue(actions.isFinishing());

        // Serial 2101 belongs to an account this user cannot switch to, so a different message is
        // shown.
        actionsFor(scan, "2101");
        alert(R.string.serial_invalid_cant_switch);
    }

    /** A serial of another account the user has: switching to it selects that account and opens the component. */
    @Test
    public void switchingToTheSerialsAccount() {
        // Account "7" is preselected. Serial 2101 is in another of the admin's accounts, so the
        // alert offers to switch and names that account as its argument.
        prefs().edit().putString("selectedAccount", "7").commit();
        ServiceActionsActviity actions = actionsFor(scanScreen("admin@acme.test", "admin42"), "2101");
        press(alert(R.string.serial_invalid_switch, "Beta Town"), AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> !hudShowing() && "North Depot".equals(text(actions, R.id.service_description_text)), "the switched component");
        // After the switch, the selected account is the one with id "9".
        assertEquals("9", CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex).getId());
    }

    @Test
    public void settingsLeaveServiceMode() {
        // The settings button in service mode leads to the prompt for leaving service mode.
        leaveMode(scanScreen("tech@acme.test", "tech43"), R.id.service_settings_button, R.string.exit_service_mode);
    }
}
