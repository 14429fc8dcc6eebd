/*
 * Drives CleanMobileLoader directly against the stub server, with no screens in between. station()
 * logs in and installs a fresh BBSStationInfo as the loader's workingStation, so each test starts
 * from an empty station. One test checks that a null component slot is passed over while the real
 * one still gets its id. The other checks that a photo whose file does not exist ends the upload
 * through returnError.
 */
package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.models.PhotoItem;

import org.junit.Test;

import java.io.File;

/** The loader's photo chain on station state that the screens build only in part. */
public class DataTest extends ServerTestBase {

    /**
     * Must run before any loader call that reads workingStation; a new station here keeps one
     * test's components and photos out of the next.
     */
    private static BBSStationInfo station() {
        loginTo("tech@acme.test", "tech43", "7");
        BBSStationInfo station = new BBSStationInfo();
        CleanMobileLoader.getInstance().workingStation = station;
        return station;
    }

    @Test
    public void anEmptyComponentSlotIsSkipped() {
        BBSStationInfo station = station();
        ComponentInfo hub = new ComponentInfo();
        hub.barCode = "1201";
        station.components.add(hub);
        // With the null slot after a real one, the call still returns "Ok" and fills the hub, so
        // an empty slot is passed over rather than ending the request.
        station.components.add(null);

        assertEquals("Ok", call(CleanMobileLoader.getInstance()::getServiceMultipleComponentInfo));
        // 801 is the id the stub server holds for serial 1201.
        assertEquals(801, hub.componentId);
    }

    @Test
    public void aPhotoThatCannotBeCopiedFailsTheUpload() {
        // No file is ever written at this path, so copying the photo fails.
        Uri gone = Uri.fromFile(new File(app().getCacheDir(), "gone.jpg"));
        PhotoItem photo = new PhotoItem(gone, gone, "Dent");
        station().photosArray.add(photo);

        // A one-element array lets the anonymous callback hand its answer back to the test.
        String[] out = new String[1];
        CleanMobileLoader.getInstance().uploadPhoto(app(), new UploadCallback() {
            @Override
            public void returnResult(String result) {
                out[0] = result;
            }

            @Override
            public void returnError(String error) {
                out[0] = "error:" + error;
            }
        });
        // The callback arrives later, so the test idles until either branch has stored a value.
        idleUntil(() -> out[0] != null, "the upload");
        assertEquals("error:failed", out[0]);
        // The S3 path stays empty because nothing was uploaded.
        assertEquals("", photo.getS3_path());
    }
}
