package com.solderex.cleanmobile.net;

import static org.junit.Assert.assertEquals;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.ServerTestBase;

import org.junit.Test;

import java.util.Locale;

import stubs.server.Seed;
import stubs.server.StubServer;

/** The service tools' calls: serial checks and service events. */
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
}
