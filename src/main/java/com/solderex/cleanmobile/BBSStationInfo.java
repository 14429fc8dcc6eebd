/*
 * Holds the editable state of one station: location, wiring, photos, service-report fields and a
 * list of per-side components. Components are created on demand: findComponent returns the entry
 * for a side or appends a new one, and getWorkingComponent uses it to pick the side selected by
 * numComponents and workingComponentNumber. getComponentInfoForStation flattens the components
 * into side-keyed stream and serial-number entries. The constructor reads
 * CleanMobileApplication.resources, so it must run after the application's onCreate has set that
 * field.
 */
package com.solderex.cleanmobile;

import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

public class BBSStationInfo
{
    public static final int inspect_type = 1;
    public static final int report_type = 0;
    public static final int install_mode = 0;
    public static final int service_mode = 1;
    public static final int photo_mode = 2;

    public static final int station_wiring_left = 1;
    public static final int station_wiring_right = 0;
    public static final int station_wiring_unknown = -1;

    /**
     * Holds inspect_type or report_type and starts as report_type.
     */
    public int actionType;
    public int maintenanceBadgeCount;
    public String stationName;
    public int numComponents;
    public ArrayList<ComponentInfo> components;
    public ArrayList<Group> groups;

    public double latitude;
    public double longitude;
    public String description;
    public String imagePath;
    /**
     * One of the station_wiring_ constants; starts as station_wiring_unknown.
     */
    public int wiringConfig;
    public String photoComment;

    /**
     * One of install_mode, service_mode or photo_mode; starts as install_mode.
     */
    public int mode;
    public String serviceIssueReportType;
    public String serviceIssueReportText;
    public ArrayList<PhotoItem> photosArray;
    public int serviceEventId;
    public String lastModified;
    public int gotAllSerialNumbers;
    public HashMap<String, Integer> orderRoutesMap;

    public int workingComponentNumber;

    public int hasGroups;

    /**
     * Resets every field to its default; with numComponents 1 and workingComponentNumber 0, the
     * working component is the left side.
     */
    private void initialSettings() {
        actionType = report_type;
        maintenanceBadgeCount = 0;
        stationName = "";
        numComponents = 1;
        workingComponentNumber = 0;
        components = new ArrayList<ComponentInfo>();
        groups = new ArrayList<Group>();
        orderRoutesMap = new HashMap<String, Integer>();
        latitude = 0.0;
        longitude = 0.0;
        description = "";
        imagePath = "";
        wiringConfig = station_wiring_unknown;
        photoComment = "";
        mode = install_mode;
        serviceIssueReportType = CleanMobileApplication.resources.getString(R.string.select);
        serviceIssueReportText = "";
        photosArray = new ArrayList<PhotoItem>();
        serviceEventId = 0;
        lastModified = "0";
        gotAllSerialNumbers = 0;
        hasGroups = 0;
    }

    public BBSStationInfo() {
        initialSettings();
    }


    /**
     * Linear search that returns the first component whose side matches. If none matches, a new
     * component for that side is appended and returned, so the result is never null and the list
     * may grow.
     */
    public ComponentInfo findComponent(int inSide) {

        Enumeration e = Collections.enumeration(components);

        while (e.hasMoreElements()) {
            ComponentInfo ci = (ComponentInfo) e.nextElement();
            if (ci.componentSide == inSide)
                return ci;
        }

        ComponentInfo newci = new ComponentInfo();
        newci.componentSide = inSide;
        components.add(newci);
        return newci;
    }


    public HashMap<String, String> getComponentInfoForStation() {

        HashMap<String, String> infoMap = new HashMap<String, String>();

        // Null entries are skipped. If two components share a side, the later one overwrites the
        // earlier one's keys.
        for (ComponentInfo ci : components) {
            if (ci != null) {
                switch (ci.componentSide) {
                    case ComponentInfo.component_side_right:
                        infoMap.put("streamRight", ci.getTrashTypeIndexString());
                        infoMap.put("serialNumberRight", ci.barCode);
                        break;
                    case ComponentInfo.component_side_left:
                        infoMap.put("streamLeft", ci.getTrashTypeIndexString());
                        infoMap.put("serialNumberLeft", ci.barCode);
                        break;
                    // Any side that is neither right nor left, center included, lands in the
                    // Center keys.
                    default:
                        infoMap.put("streamCenter", ci.getTrashTypeIndexString());
                        infoMap.put("serialNumberCenter", ci.barCode);
                        break;
                }
            }
        }
        return infoMap;
    }

    /**
     * Maps the working number to a side and creates the component if needed. With 3 components, 1
     * gives left, 2 gives center and anything else (e.g. 0) gives right. With 2, 1 gives left and
     * anything else gives right. Any other count gives left.
     */
    public ComponentInfo getWorkingComponent() {
        ComponentInfo ci;
        switch (numComponents) {
            case 3:
                if (workingComponentNumber == 1) {
                    ci = findComponent(ComponentInfo.component_side_left);
                } else if (workingComponentNumber == 2) {
                    ci = findComponent(ComponentInfo.component_side_center);
                } else {
                    ci = findComponent(ComponentInfo.component_side_right);
                }
                break;
            case 2:
                if (workingComponentNumber == 1) {
                    ci = findComponent(ComponentInfo.component_side_left);
                } else {
                    ci = findComponent(ComponentInfo.component_side_right);
                }
                break;
            default:
                ci = findComponent(ComponentInfo.component_side_left);
                break;
        }
        return ci;
    }
}
