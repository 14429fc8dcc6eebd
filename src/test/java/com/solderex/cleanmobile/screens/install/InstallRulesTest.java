/*
 * Drives the install screens through the InstallTestBase steps: startInstall logs in and opens
 * station configuration, components scans serials, and locate feeds a GPS fix to reach the
 * description screen. One test expects a server refusal to leave the user on the component type
 * screen. Another expects the photo button to ask for the camera, take a photo, and let the viewer
 * remove it. The last expects a photo to survive the screen being rebuilt mid-capture. Photos are
 * checked on CleanMobileLoader's singleton workingStation.photosArray, shared with the screens, so
 * the tests read the model the screens edit.
 */
package com.solderex.cleanmobile.screens.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.ComponentTypeActivity;
import com.solderex.cleanmobile.activities.installation.StationConfigurationActivity;
import com.solderex.cleanmobile.activities.installation.StationDescriptionActivity;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotoViewerActivity;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The rules the install screens rest on: server answers that stop a step, and the photos' camera and viewer. */
public class InstallRulesTest extends InstallTestBase {

    @Test
    public void serverRefusalShowsErrorAndStaysOnScreen() {
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        // Next on configuration is what starts the scan screen that components() waits for.
        tap(config, R.id.station_config_next_button);
        // 1201 is a known serial, so the scan passes, but it is installed already
        ComponentTypeActivity type = components(config, new int[]{R.id.stream_type_1_button}, "1201");
        alert(R.string.cant_complete_operation);
        // peekNextStartedActivity is null when nothing was started, so the type screen did not
        // move past the refusal.
        assertNull(shadowOf(type).peekNextStartedActivity());
    }

    @Test
    public void photoNeedsCameraAndViewerRemovesIt() throws Exception {
        // Camera denied before the flow starts, so the add-photo tap has to ask for it instead of
        // opening the camera.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        tap(config, R.id.station_config_next_button);
        StationDescriptionActivity description = locate(components(config, new int[]{R.id.stream_type_1_button}, "1304"));
        tap(description, R.id.service_add_photo_button);
        // The system's permission dialog, not the camera
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(description).getNextStartedActivity().getAction());
        // The recorded request code is reused below for both the denied and the granted answer, as
        // if the dialog had been answered twice.
        ShadowActivity.PermissionsRequest asked = shadowOf(description).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The dialog's answer is delivered by hand; a denial is expected to end in the
        // camera_access alert.
        description.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        alert(R.string.camera_access);

        // Granted, the camera opens straight away
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the app too, so any check the screen makes after the answer
        // also passes.
        description.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextIntent(description, "the camera").getAction());
        takePhoto(description, R.id.service_add_photo_button);
        // The same list object is asserted empty after removal, so the viewer result changes this
        // shared list in place.
        List<PhotoItem> photos = CleanMobileLoader.getInstance().workingStation.photosArray;
        assertEquals(1, photos.size());

        TwoWayView strip = description.findViewById(R.id.install_desc_photoGrid);
        // The row view comes from the adapter, because a click needs a view; position 0 is the
        // only photo.
        strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
        ShadowActivity.IntentForResult viewer = shadowOf(description).getNextStartedActivityForResult();
        assertEquals(ServicePhotoViewerActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // isLocal is read with false as default, so the extra must be present and true.
        assertTrue(viewer.intent.getBooleanExtra("isLocal", false));
        // Only the thumbnail URI is compared, as the parcelled PhotoItem is a separate object.
        assertEquals(photos.get(0).getThumbnailUri(), ((PhotoItem) viewer.intent.getParcelableExtra(PhotoItem.ParcelName)).getThumbnailUri());
        // The viewer's remove button answers RESULT_OK
        shadowOf(description).receiveResult(viewer.intent, Activity.RESULT_OK, new Intent());
        // Lets posted work run so the list and the strip are updated before counting.
        idle();
        assertEquals(0, photos.size());
        // Both the model and the strip's adapter must drop to zero; one without the other fails
        // here.
        assertEquals(0, strip.getAdapter().getCount());
    }

    /** The screen is recreated while the camera app is open: the photo still joins the station. */
    @Test
    public void photoKeptWhenScreenIsRecreatedDuringCapture() {
        StationConfigurationActivity config = startInstall("tech@acme.test", "tech43");
        tap(config, R.id.station_config_next_button);
        StationDescriptionActivity shown = locate(components(config, new int[]{R.id.stream_type_1_button}, "1304"));
        // A controller-built copy of the description screen from the same intent, since recreate()
        // needs an ActivityController; the screen from locate() only supplies the intent.
        ActivityController<StationDescriptionActivity> description =
                Robolectric.buildActivity(StationDescriptionActivity.class, shown.getIntent()).setup();
        tap(description.get(), R.id.service_add_photo_button);
        Intent capture = nextIntent(description.get(), "the camera");
        // The output URI is read before recreation, from the intent the old instance sent.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // After recreate, description.get() is a new instance that never launched the camera
        // itself.
        description.recreate();
        // The empty result Intent carries no URI, so the equality below holds only if the output
        // URI lived through the recreation.
        shadowOf(description.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        List<PhotoItem> photos = CleanMobileLoader.getInstance().workingStation.photosArray;
        assertEquals(1, photos.size());
        assertEquals(out, photos.get(0).getFullImageUri());
    }
}
