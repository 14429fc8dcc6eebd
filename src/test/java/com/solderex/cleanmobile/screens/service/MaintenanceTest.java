/*
 * Drives the maintenance screens of service mode for a component opened by serial. An expandable
 * list with three groups is shown; group 0 holds the component's alerts and group 1 its events. A
 * row opens a details screen, whose HTML and photo grid are checked. Its add-photo button leads to
 * the fix screen, which sets the event's serviceState on the stub server to FIXED or NOT_FIXED.
 * Other tests cover the alerts call failing, no selected account, an event deleted before the fix,
 * and both screens recreated while the camera is in front.
 */
package com.solderex.cleanmobile.screens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceMaintenanceActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceMaintenanceDetailsActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceMaintenancePhotosActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotoViewerActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotosActivity;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.server.Seed;
import stubs.server.StubServer;

public class MaintenanceTest extends ServiceTestBase {

    /**
     * Waits for the progress HUD to go, so the list is loaded before any rows are read.
     */
    private static ServiceMaintenanceActivity maintenance(ServiceActionsActviity actions) {
        actions.findViewById(R.id.maintenace_button).performClick();
        ServiceMaintenanceActivity maintenance = next(actions, ServiceMaintenanceActivity.class);
        idleUntil(() -> !hudShowing(), "the maintenance list");
        return maintenance;
    }

    /** The titles of a group's rows. */
    private static String rows(ServiceMaintenanceActivity maintenance, int group) {
        ExpandableListView list = maintenance.findViewById(R.id.service_maintenance_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder titles = new StringBuilder();
        // Child views come straight from the adapter, so rows are read whether or not the group is
        // expanded. Titles are joined with "|", for example "Door jammed|Graffiti|Other|Damaged
        // lid"; a group with no children gives "".
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            View row = adapter.getChildView(group, c, false, null, list);
            titles.append(c > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.maintenance_item_title)).getText());
        }
        return titles.toString();
    }

    private static ServiceMaintenanceDetailsActivity open(ServiceMaintenanceActivity maintenance, int group, int child) {
        select(maintenance, group, child);
        return next(maintenance, ServiceMaintenanceDetailsActivity.class);
    }

    private static void select(ServiceMaintenanceActivity maintenance, int group, int child) {
        ExpandableListView list = maintenance.findViewById(R.id.service_maintenance_list);
        // performItemClick needs the flat list position, so the packed group/child position is
        // converted first. The child index is passed as the id.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, child);
    }

    private static String page(ServiceMaintenanceDetailsActivity details) {
        // Returns the HTML of the last loadDataWithBaseURL call on the details web view.
        return shadowOf((WebView) details.findViewById(R.id.maintenance_details_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** An assigned event's details -> photo -> notes -> fixed or can't fix: the event after it. */
    private static Seed.Event fix(ServiceMaintenanceDetailsActivity details, int eventId, int button, String notes) throws Exception {
        takePhoto(details, R.id.service_add_photo_button);
        ServiceMaintenancePhotosActivity photos = next(details, ServiceMaintenancePhotosActivity.class);
        // With a photo taken but no notes yet, the fix or can't-fix button is still disabled.
        assertFalse(photos.findViewById(button).isEnabled());
        ((EditText) photos.findViewById(R.id.service_maintenance_fix_notes)).setText(notes);
        photos.findViewById(button).performClick();
        // The negative button dismisses the success alert, and the maintenance list is started
        // again.
        press(alert(R.string.issue_status_success_changed), AlertDialog.BUTTON_NEGATIVE);
        started(photos, ServiceMaintenanceActivity.class);
        // The event is read back from the server. Both the event comment and the last photo's
        // comment must equal the notes, so the new photo is appended at the end.
        Seed.Event event = StubServer.data().event(eventId);
        assertEquals(notes, event.comment);
        assertEquals(notes, event.photoList.get(event.photoList.size() - 1).comment);
        return event;
    }

    @Test
    public void listDetailsAndFix() throws Exception {
        ServiceMaintenanceActivity maintenance = maintenance(openComponent("1204"));
        // For 1204, group 0 holds only the door-open alert, shown with the DOOR_OPEN string
        // resource.
        assertEquals(app().getString(R.string.DOOR_OPEN), rows(maintenance, 0));
        assertEquals("Damaged lid", rows(maintenance, 1));
        assertEquals("Door jammed|Graffiti|Other|Damaged lid", rows(maintenance, 2));

        ServiceMaintenanceDetailsActivity details = open(maintenance, 1, 0);
        assertTrue(page(details).contains("Damaged lid"));
        AdapterView<?> grid = details.findViewById(R.id.service_maintenance_photoGrid);
        // Event 701 has one photo before the fix; after it, fixed.photoList holds two.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ServicePhotoViewerActivity viewer = next(details, ServicePhotoViewerActivity.class);
        assertEquals(StubServer.data().event(701).photoList.get(0).comment, text(viewer, R.id.service_photo_viewer_comment_text));
        // Photos loaded from the server cannot be removed in the viewer.
        assertFalse(viewer.findViewById(R.id.service_photo_viewer_remove_button).isShown());

        viewer.findViewById(R.id.header_service_doneButton).performClick();
        giveResult(details, viewer);
        Seed.Event fixed = fix(details, 701, R.id.service_maintenance_fix_button, "New lid fitted");
        assertEquals("FIXED", fixed.serviceState);
        assertEquals(2, fixed.photoList.size());
    }

    @Test
    public void cantFix() throws Exception {
        // Component 1201's first event in group 1 is 710; the can't-fix button sets it to
        // NOT_FIXED.
        assertEquals("NOT_FIXED", fix(open(maintenance(openComponent("1201")), 1, 0), 710, R.id.service_maintenance_cantfix_button, "Needs a new motor").serviceState);
    }

    /**
     * The alerts group holds the component's alerts only, once, however often it reloads; and after an alert
     * has been opened, an event still opens as that event.
     */
    @Test
    public void alertsOfTheComponentOnlyAndEventsOpenAsEvents() {
        ServiceActionsActviity actions = openComponent("1204");
        // Loading every alert first puts more than this component's alerts into the global
        // alertList, so the maintenance screen must narrow it down itself.
        call((c, cb) -> CleanMobileLoader.getInstance().loadAlerts(c, "", cb));
        assertTrue(CleanMobileApplication.alertList.size() > 1);
        ServiceMaintenanceActivity maintenance = maintenance(actions);
        String doorOpen = app().getString(R.string.DOOR_OPEN);
        assertEquals(doorOpen, rows(maintenance, 0));

        ServiceMaintenanceDetailsActivity alert = open(maintenance, 0, 0);
        assertTrue(page(alert).contains(doorOpen));
        alert.onBackPressed();
        giveResult(maintenance, alert);

        ServiceMaintenanceDetailsActivity event = open(maintenance, 1, 0);
        assertTrue(page(event).contains("Damaged lid"));
        assertTrue(event.findViewById(R.id.service_add_photo_button).isShown());
        event.onBackPressed();
        giveResult(maintenance, event);
        // Returning from a details screen reloads the list. Group 0 must still have one row, with
        // no duplicates, and the global list must hold only component 804's alerts.
        idleUntil(() -> !hudShowing(), "the reload");
        assertEquals(doorOpen, rows(maintenance, 0));
        for (AlertItem item : CleanMobileApplication.alertList) {
            assertEquals(804, item.getComponentId());
        }
    }

    /** An alert of a type the app has no words for shows the type itself. */
    @Test
    public void alertOfAnUnknownType() {
        // the door alert of 1204
        StubServer.data().alerts.get(0).alertType = "LID_STUCK";
        ServiceMaintenanceActivity maintenance = maintenance(openComponent("1204"));
        // The unknown type text is shown as is, both in the row and on the details page.
        assertEquals("LID_STUCK", rows(maintenance, 0));
        assertTrue(page(open(maintenance, 0, 0)).contains("LID_STUCK"));
    }

    /** The alerts fail to load: the error is told, the spinner goes and the events show. */
    @Test
    public void eventsShowWhenTheAlertsFail() {
        ServiceActionsActviity actions = openComponent("1204");
        // the alerts call answers an error from now on
        StubServer.data().alerts = null;
        ServiceMaintenanceActivity maintenance = maintenance(actions);
        // The failure alert comes up, yet the events group is still filled.
        alert(R.string.failed_to_complete);
        assertEquals("Damaged lid", rows(maintenance, 1));
        // the list view was told: it shows the three groups and all their rows
        ExpandableListView list = maintenance.findViewById(R.id.service_maintenance_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // ExpandableListView.getCount counts visible flat items: the 3 group headers plus the
        // children of expanded groups only. Equality therefore means every group is expanded and
        // the view was notified of the new data.
        assertEquals(3 + adapter.getChildrenCount(0) + adapter.getChildrenCount(1) + adapter.getChildrenCount(2), list.getCount());
    }

    /** With no account selected, the maintenance and photo screens load nothing and leave no spinner. */
    @Test
    public void noAccountLeavesNoSpinner() {
        ServiceActionsActviity actions = openComponent("1204");
        // An index of -1 means no account is selected.
        CleanMobileApplication.selectedAccountIndex = -1;
        actions.findViewById(R.id.photos_button).performClick();
        next(actions, ServicePhotosActivity.class);
        assertFalse(hudShowing());
        // waits for no spinner to be up
        maintenance(actions);
    }

    /** The fix fails (the event is gone from the server): the error is told and the spinner goes. */
    @Test
    public void aFailedFixLeavesNoSpinner() throws Exception {
        ServiceMaintenanceDetailsActivity details = open(maintenance(openComponent("1204")), 1, 0);
        takePhoto(details, R.id.service_add_photo_button);
        ServiceMaintenancePhotosActivity photos = next(details, ServiceMaintenancePhotosActivity.class);
        ((EditText) photos.findViewById(R.id.service_maintenance_fix_notes)).setText("New lid fitted");
        // Deleting event 701 from the server data before the submit makes the fix request fail.
        StubServer.data().serviceEvents.remove(StubServer.data().event(701));
        photos.findViewById(R.id.service_maintenance_fix_button).performClick();
        // The error alert is dismissed with its negative button, and the HUD must be gone
        // afterwards.
        press(alert(R.string.cant_complete_operation), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(hudShowing());
    }

    /** The system recreates the details screen, then the photos screen, while the camera app is in front. */
    @Test
    public void photosTakenAcrossRecreation() throws Exception {
        ServiceMaintenanceActivity maintenance = maintenance(openComponent("1204"));
        // select() is used instead of open() so that screen() can take the started details
        // activity as a controller that can be recreated.
        select(maintenance, 1, 0);
        ActivityController<ServiceMaintenanceDetailsActivity> details = screen(maintenance, ServiceMaintenanceDetailsActivity.class);
        ServiceMaintenanceDetailsActivity recreated = photoAcrossRecreation(details, details.get().findViewById(R.id.service_add_photo_button));
        ActivityController<ServiceMaintenancePhotosActivity> photos = screen(recreated, ServiceMaintenancePhotosActivity.class);
        ArrayList<View> addPhoto = new ArrayList<>();
        // The photos screen's add-photo control is found by its text rather than by an id.
        photos.get().getWindow().getDecorView().findViewsWithText(addPhoto, app().getString(R.string.service_add_photo), View.FIND_VIEWS_WITH_TEXT);
        photoAcrossRecreation(photos, addPhoto.get(0));
        // Photos from both recreations end up in the loader's working station array, two in all,
        // each with a full image URI.
        ArrayList<PhotoItem> taken = CleanMobileLoader.getInstance().workingStation.photosArray;
        assertEquals(2, taken.size());
        for (PhotoItem photo : taken) {
            assertNotNull(photo.getFullImageUri());
        }
    }
}
