package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.models.PhotoItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import stubs.server.Seed;
import stubs.server.StubServer;

/** The service tools' calls: serial checks, service events and photo records. */
public class ServiceTest extends ServerTestBase {

    /** Scans a serial into a fresh one-component station, as the service screens do, and checks it. */
    private static String scan(String serial) {
        CleanMobileLoader loader = CleanMobileLoader.getInstance();
        loader.workingStation = new BBSStationInfo();
        loader.workingStation.mode = BBSStationInfo.service_mode;
        loader.workingStation.getWorkingComponent().barCode = serial;
        return call(loader::getServiceComponentInfo);
    }

    @Test
    public void serialsOfThisAccountAnotherAccountAndNone() {
        loginTo("admin@acme.test", "admin42", "7");
        assertEquals("Ok", scan("1204"));
        assertEquals(804, CleanMobileLoader.getInstance().workingStation.getWorkingComponent().componentId);
        assertEquals("3,21,22", CleanMobileLoader.getInstance().workingStation.getWorkingComponent().groups);
        assertEquals("9", scan("2101"));
        assertEquals("-2", scan("9999"));

        // a user without the owning account can't be offered the switch
        loginTo("tech@acme.test", "tech43", "7");
        assertEquals("-4", scan("2101"));
    }

    @Test
    public void eventPhotosAreFiledByServiceType() {
        loginTo("tech@acme.test", "tech43", "7");
        scan("1204");
        CleanMobileLoader loader = CleanMobileLoader.getInstance();
        loader.installPhotosArray = new ArrayList<>();
        loader.issuesPhotosArray = new ArrayList<>();
        loader.inspectionPhotosArray = new ArrayList<>();
        loader.photosPhotosArray = new ArrayList<>();

        assertEquals("Ok", call(loader::getServiceEventInfoForPhotos));
        assertEquals(8, loader.serviceEventList.size());
        assertEquals("http://127.0.0.1:18080/photos/graffiti.png", loader.issuesPhotosArray.get(0).getFullImageUri().toString());
        assertEquals(2, loader.issuesPhotosArray.size());
        assertEquals(1, loader.installPhotosArray.size());
        assertEquals(1, loader.inspectionPhotosArray.size());
    }

    @Test
    public void aReportedIssueIsCreatedThenFixed() {
        loginTo("tech@acme.test", "tech43", "7");
        scan("1201");
        CleanMobileLoader loader = CleanMobileLoader.getInstance();
        assertEquals("Ok", call((c, cb) -> loader.getReportIssuesListInfo(c, Locale.US, cb)));
        BBSStationInfo station = loader.workingStation;
        station.actionType = BBSStationInfo.report_type;
        station.serviceIssueReportType = "Damaged lid";
        station.serviceIssueReportText = "Lid bent";

        assertEquals("Ok", call(loader::createNewIssue));
        Seed.Event event = StubServer.data().event(station.serviceEventId);
        assertEquals("REPORT_ISSUE DAMAGED SUBMITTED Lid bent 801",
                event.serviceType + " " + event.serviceReason + " " + event.serviceState + " " + event.comment + " " + event.componentId);
        assertEquals("Tom Tech", station.lastModified);

        station.serviceIssueReportText = "New hinge";
        assertEquals("Ok", call((c, cb) -> loader.fixIssue(c, true, cb)));
        assertEquals("FIXED New hinge", event.serviceState + " " + event.comment);
    }

    @Test
    public void photosAreRecordedAgainstTheirEventAndNotified() {
        loginTo("tech@acme.test", "tech43", "7");
        scan("1204");
        CleanMobileLoader loader = CleanMobileLoader.getInstance();
        assertEquals("Ok", call(loader::getStorageCredentialsInfo));
        assertEquals("AKIASTANDIN000000001 stand-in-secret-key", CleanMobileApplication.AWS_Cred_1 + " " + CleanMobileApplication.AWS_Cred_2);

        BBSStationInfo station = loader.workingStation;
        station.actionType = BBSStationInfo.inspect_type;
        station.serviceEventId = 708;
        PhotoItem photo = new PhotoItem(Uri.parse("file:///a.jpg"), Uri.parse("file:///a.jpg"), "Seal worn");
        photo.setS3_path("http://127.0.0.1:18081/solderex.solar.photos/7/a.jpg");
        station.photosArray.add(photo);

        assertEquals("Ok", call(loader::setPhotoUploadDetails));
        Seed.Photo record = StubServer.data().photos.get(0);
        assertEquals("INSPECTION 708 [804]", record.serviceType + " " + record.serviceEventId + " " + record.componentIds);
        assertEquals("Seal worn", StubServer.data().event(708).photoList.get(1).comment);

        assertEquals("Ok", call(loader::notifyUpload));
        assertEquals(Collections.singletonList(708), StubServer.data().notifications);
    }
}
