/*
 * Read-only record of one entry in an ordered route: hub, account, group type and name, component,
 * serial number, station description, group id, order and coordinates. No constructor or setter
 * assigns the fields, so an instance built with new keeps 0, 0.0 and null until the fields are
 * filled reflectively.
 */
package com.solderex.cleanmobile.models;

public class OrderedRouteInfo {

    private int hubId;
    private int accountId;
    private int groupType;
    private String groupName;
    private int componentId;
    private int serialNumber;
    private String stationDescription;
    private int groupId;
    private double latitude;
    private int order;
    private double longitude;

    public int getHubId() {
        return hubId;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public int getGroupId() {
        return groupId;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getOrder() {
        return order;
    }

    public double getLongitude() {
        return longitude;
    }

}
