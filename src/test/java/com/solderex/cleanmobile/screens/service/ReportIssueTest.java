/*
 * Tests the report-issue and inspect flows of service mode. describe() fills in the report screen,
 * optionally choosing a category from the issue list, and takes a photo to reach the photo screen.
 * submit() sends the report and expects event 712, notified exactly once. assertPhotoStored checks
 * that the photo object was stored under a key built from the photo URL. Other tests cover
 * validation messages, removing a photo just taken, the photo record type after visiting Photos,
 * and recreation while the camera is in front.
 */
package com.solderex.cleanmobile.screens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceAddPhotoActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceIssueListActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotoViewerActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotosActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceReportIssueActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolPhotoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubs.s3.S3Stub;
import stubs.server.Seed;
import stubs.server.StubServer;

public class ReportIssueTest extends ServiceTestBase {

    /** Actions -> report or inspect, the text typed, a photo taken: the photo screen. */
    private static ServiceToolPhotoActivity describe(ServiceActionsActviity actions, int button, String category, String text) throws Exception {
        actions.findViewById(button).performClick();
        ServiceReportIssueActivity report = next(actions, ServiceReportIssueActivity.class);
        // A null category skips the issue list; the inspect flow uses this.
        if (category != null) {
            report.findViewById(R.id.categoryView).performClick();
            ServiceIssueListActivity issues = next(report, ServiceIssueListActivity.class);
            ListView list = issues.findViewById(R.id.service_issue_list);
            // Every row equal to the category is clicked. A category missing from the list clicks
            // nothing, and the categoryText assertion then fails.
            for (int i = 0; i < list.getCount(); i++) {
                if (category.equals(list.getItemAtPosition(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
            giveResult(report, issues);
            assertEquals(category, text(report, R.id.categoryText));
        }
        ((EditText) report.findViewById(R.id.service_issue_description)).setText(text);
        takePhoto(report, R.id.service_add_photo_button);
        return next(report, ServiceToolPhotoActivity.class);
    }

    /** Submits, waits for the success message, presses OK: back to the actions screen; the new event was notified. */
    private static Seed.Event submit(ServiceToolPhotoActivity photo) {
        photo.findViewById(R.id.service_tool_submit_button).performClick();
        press(alert(R.string.issue_created_message), AlertDialog.BUTTON_NEGATIVE);
        assertBackTo(photo, ServiceActionsActviity.class);
        // The notifications list must be exactly [712], so one notification for the new event and
        // no other.
        assertEquals(Collections.singletonList(712), StubServer.data().notifications);
        return StubServer.data().event(712);
    }

    /** The event holds one photo, stored in the S3 stand-in and recorded with the event's text. */
    private static void assertPhotoStored(Seed.Event event, String comment) {
        assertEquals(1, event.photoList.size());
        String url = event.photoList.get(0).photo;
        // The key is the fixed prefix plus the URL's last path segment; for example, a URL ending
        // in /a.jpg gives "solderex.solar.photos/7/a.jpg". The URL must equal s3_url + "/" + key,
        // and an object must exist under that key.
        String key = "solderex.solar.photos/7/" + Uri.parse(url).getLastPathSegment();
        assertEquals(app().getString(R.string.s3_url) + "/" + key, url);
        assertNotNull(S3Stub.objects().get(key));
        assertEquals(comment, event.photoList.get(0).comment);
    }

    @Test
    public void reportAnIssue() throws Exception {
        ServiceToolPhotoActivity photo = describe(openComponent("1204"), R.id.report_issue_button, "Graffiti", "Tags on the lid");
        assertEquals("Graffiti", text(photo, R.id.service_tool_photo_category));
        assertEquals("Tags on the lid", text(photo, R.id.service_tool_photo_description));

        Seed.Event event = submit(photo);
        assertEquals("REPORT_ISSUE", event.serviceType);
        // The chosen category "Graffiti" is sent as the reason "GRAFFITI"; serial 1204 maps to
        // component 804.
        assertEquals("GRAFFITI", event.serviceReason);
        assertEquals("Tags on the lid", event.comment);
        assertEquals(804, event.componentId);
        assertPhotoStored(event, "Tags on the lid");
    }

    @Test
    public void inspect() throws Exception {
        Seed.Event event = submit(describe(openComponent("1201"), R.id.inspect_button, null, "Seal worn"));
        assertEquals("INSPECTION", event.serviceType);
        assertEquals("Seal worn", event.comment);
        assertEquals(801, event.componentId);
        assertPhotoStored(event, "Seal worn");
        Seed.Photo record = StubServer.data().photos.get(0);
        // The photo record must carry type INSPECTION, event 712 and component list [801]; the
        // list's toString gives the brackets.
        assertEquals("INSPECTION 712 [801]", record.serviceType + " " + record.serviceEventId + " " + record.componentIds);
        assertEquals("AKIASTANDIN000000001 stand-in-secret-key", CleanMobileApplication.AWS_Cred_1 + " " + CleanMobileApplication.AWS_Cred_2);
    }

    /** A visit to Photos first leaves the inspection's photo an inspection photo. */
    @Test
    public void inspectAfterVisitingPhotos() throws Exception {
        ServiceActionsActviity actions = openComponent("1201");
        actions.findViewById(R.id.photos_button).performClick();
        next(actions, ServicePhotosActivity.class);
        idleUntil(() -> !hudShowing(), "the photos");
        submit(describe(actions, R.id.inspect_button, null, "Seal worn"));
        // Visiting Photos first does not turn the inspection's photo into a PHOTO record.
        assertEquals("INSPECTION", StubServer.data().photos.get(0).serviceType);
    }

    /** After an inspection, a photo added from Photos belongs to no event, and the event is not notified again. */
    @Test
    public void aPhotoAddedAfterAnInspectionBelongsToNoEvent() throws Exception {
        ServiceActionsActviity actions = openComponent("1201");
        submit(describe(actions, R.id.inspect_button, null, "Seal worn"));
        actions.findViewById(R.id.photos_button).performClick();
        ServicePhotosActivity photos = next(actions, ServicePhotosActivity.class);
        idleUntil(() -> !hudShowing(), "the photos");
        photos.findViewById(R.id.service_photos_add_button).performClick();
        ServiceAddPhotoActivity add = next(photos, ServiceAddPhotoActivity.class);
        ((EditText) add.findViewById(R.id.service_add_photo_comments)).setText("New decal");
        takePhoto(add, R.id.service_add_photo_button);
        press(alert(R.string.photo_upload_success), AlertDialog.BUTTON_NEGATIVE);
        Seed.Photo record = StubServer.data().photos.get(1);
        // The second record has type PHOTO and event 0. Notifications still hold only 712, so the
        // standalone photo triggered none.
        assertEquals("PHOTO 0", record.serviceType + " " + record.serviceEventId);
        assertEquals(Collections.singletonList(712), StubServer.data().notifications);
    }

    /** A report needs a category and a text, an inspection a text, before the camera opens. */
    @Test
    public void unfinishedReportsAreTold() {
        ServiceActionsActviity actions = openComponent("1204");
        actions.findViewById(R.id.report_issue_button).performClick();
        ServiceReportIssueActivity report = next(actions, ServiceReportIssueActivity.class);
        ((EditText) report.findViewById(R.id.service_issue_description)).setText("No category");
        report.findViewById(R.id.service_add_photo_button).performClick();
        // A report with text but no category gets the report-not-finished message.
        alert(R.string.report_issue_not_finished);

        actions.findViewById(R.id.inspect_button).performClick();
        ServiceReportIssueActivity inspect = next(actions, ServiceReportIssueActivity.class);
        inspect.findViewById(R.id.service_add_photo_button).performClick();
        alert(R.string.inspection_not_finished);
        // An inspection with no text gets its own message, and no activity is started, so the
        // camera never opens.
        assertNull(shadowOf(inspect).getNextStartedActivity());
    }

    /** A photo just taken, opened in the viewer and removed, leaves the report with none to submit. */
    @Test
    public void removeAPhotoJustTaken() throws Exception {
        ServiceToolPhotoActivity photo = describe(openComponent("1204"), R.id.inspect_button, null, "Dent");
        AdapterView<?> grid = photo.findViewById(R.id.service_tool_photoGrid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ServicePhotoViewerActivity viewer = next(photo, ServicePhotoViewerActivity.class);
        assertTrue(viewer.findViewById(R.id.service_photo_viewer_remove_button).isShown());
        viewer.findViewById(R.id.service_photo_viewer_remove_button).performClick();
        giveResult(photo, viewer);
        // After the removal the grid is empty and the submit button is disabled.
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(photo.findViewById(R.id.service_tool_submit_button).isEnabled());
    }

    /** The system recreates the report screen while the camera app is in front: the photo is still submitted. */
    @Test
    public void photoTakenAcrossRecreation() throws Exception {
        ServiceActionsActviity actions = openComponent("1201");
        actions.findViewById(R.id.inspect_button).performClick();
        ActivityController<ServiceReportIssueActivity> report = screen(actions, ServiceReportIssueActivity.class);
        ((EditText) report.get().findViewById(R.id.service_issue_description)).setText("Seal worn");
        ServiceReportIssueActivity recreated = photoAcrossRecreation(report, report.get().findViewById(R.id.service_add_photo_button));
        // The recreated report screen still moves on to the photo screen, and the submitted event
        // stores the photo with the text typed before the recreation.
        assertPhotoStored(submit(next(recreated, ServiceToolPhotoActivity.class)), "Seal worn");
    }
}
