/*
 * Tests the photos screen of service mode. The component's photos are split into install, issues,
 * inspection and standalone grids, and a grid item opens the viewer. A standalone photo added with
 * a comment reaches the stub server as a PHOTO record with event id 0. A second test recreates the
 * add-photo screen while the camera is in front.
 */
package com.solderex.cleanmobile.screens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceAddPhotoActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotoViewerActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotosActivity;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Seed;
import stubs.server.StubServer;

public class PhotosTest extends ServiceTestBase {

    /**
     * Counts a grid's items through its adapter, so items that are not laid out are counted as
     * well.
     */
    private static int count(ServicePhotosActivity photos, int gridId) {
        return ((AdapterView<?>) photos.findViewById(gridId)).getAdapter().getCount();
    }

    @Test
    public void photosByCategoryAndAStandalonePhoto() throws Exception {
        ServiceActionsActviity actions = openComponent("1204");
        actions.findViewById(R.id.photos_button).performClick();
        ServicePhotosActivity photos = next(actions, ServicePhotosActivity.class);
        idleUntil(() -> !hudShowing(), "the photos");
        // For 1204 the split is 1 install, 2 issues, 1 inspection and 0 standalone photos, taken
        // from 8 service events held by the loader.
        assertEquals(1, count(photos, R.id.service_photo_install_photoGrid));
        assertEquals(2, count(photos, R.id.service_photo_issues_photoGrid));
        assertEquals(1, count(photos, R.id.service_photo_inspection_photoGrid));
        assertEquals(0, count(photos, R.id.service_photo_photos_photoGrid));
        CleanMobileLoader loader = CleanMobileLoader.getInstance();
        assertEquals(8, loader.serviceEventList.size());
        // Issue photo URIs are absolute, built on the stub server's address.
        assertEquals("http://127.0.0.1:18080/photos/graffiti.png", loader.issuesPhotosArray.get(0).getFullImageUri().toString());

        AdapterView<?> inspection = photos.findViewById(R.id.service_photo_inspection_photoGrid);
        inspection.performItemClick(inspection.getAdapter().getView(0, null, inspection), 0, 0);
        ServicePhotoViewerActivity viewer = next(photos, ServicePhotoViewerActivity.class);
        assertEquals("All good", text(viewer, R.id.service_photo_viewer_comment_text));
        assertFalse(viewer.findViewById(R.id.service_photo_viewer_remove_button).isShown());
        viewer.findViewById(R.id.header_service_doneButton).performClick();
        giveResult(photos, viewer);
        // Only viewing a photo leaves the grid count unchanged.
        assertEquals(1, count(photos, R.id.service_photo_inspection_photoGrid));

        photos.findViewById(R.id.service_photos_add_button).performClick();
        ServiceAddPhotoActivity add = next(photos, ServiceAddPhotoActivity.class);
        ((EditText) add.findViewById(R.id.service_add_photo_comments)).setText("New decal");
        takePhoto(add, R.id.service_add_photo_button);
        press(alert(R.string.photo_upload_success), AlertDialog.BUTTON_NEGATIVE);
        giveResult(photos, add);
        // The photos reload after the add, so the test waits until the HUD is gone and the
        // standalone grid holds one item.
        idleUntil(() -> !hudShowing() && count(photos, R.id.service_photo_photos_photoGrid) == 1, "the reloaded photos");

        Seed.Photo sent = StubServer.data().photos.get(0);
        assertEquals("PHOTO", sent.serviceType);
        assertEquals("New decal", sent.comment);
        // Event id 0 marks a photo that belongs to no event.
        assertEquals(0, sent.serviceEventId);
    }

    /** The system recreates the add-photo screen while the camera app is in front: the photo is still sent. */
    @Test
    public void addedPhotoSurvivesRecreation() throws Exception {
        ServiceActionsActviity actions = openComponent("1204");
        actions.findViewById(R.id.photos_button).performClick();
        ServicePhotosActivity photos = next(actions, ServicePhotosActivity.class);
        idleUntil(() -> !hudShowing(), "the photos");
        photos.findViewById(R.id.service_photos_add_button).performClick();
        ActivityController<ServiceAddPhotoActivity> add = screen(photos, ServiceAddPhotoActivity.class);
        ((EditText) add.get().findViewById(R.id.service_add_photo_comments)).setText("New decal");
        // The comment typed before the recreation still reaches the server with the photo.
        photoAcrossRecreation(add, add.get().findViewById(R.id.service_add_photo_button));
        press(alert(R.string.photo_upload_success), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("New decal", StubServer.data().photos.get(0).comment);
    }
}
