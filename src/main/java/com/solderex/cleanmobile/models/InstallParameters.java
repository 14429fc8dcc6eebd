/*
 * Mutable holder of installation settings: station type, description, connectivity, coordinates,
 * group ids and an ordered-route map. It also holds a stream number and a serial number for each
 * of the left, center and right slots. Every field is an object type, so any value never set stays
 * null rather than 0. Getters return the stored references, so lists and maps are shared with the
 * caller.
 */
package com.solderex.cleanmobile.models;

import java.util.ArrayList;
import java.util.HashMap;

public class InstallParameters {

    /**
     * The left, center and right slots each pair an Integer stream with a String serial number;
     * the left pair is declared here, and the center and right pairs below.
     */
    private Integer streamLeft;
    private String stationType;
    private String serialNumberLeft;
    private String description;
    private String connectivity;
    /**
     * Coordinates are boxed Doubles, so null marks a location that was never set; unboxing a null
     * into a double throws NullPointerException.
     */
    private Double longitude;
    private Double latitude;
    /**
     * The list set here is kept as is, so later changes to it by the caller show through
     * getGroupList.
     */
    private ArrayList<Integer> groupList;
    private Integer streamCenter;
    private Integer streamRight;
    private String serialNumberCenter;
    private String serialNumberRight;

    /**
     * Maps String keys to Integer values; it is null until setOrderedRoutesMap is called.
     */
    private HashMap<String,Integer> orderedRoutesMap;

    public void setStreamLeft(Integer streamLeft) {
        this.streamLeft = streamLeft;
    }
    public Integer getStreamLeft() {
        return streamLeft;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }
    public String getStationType() {
        return stationType;
    }

    public void setSerialNumberLeft(String serialNumberLeft) {
        this.serialNumberLeft = serialNumberLeft;
    }
    public String getSerialNumberLeft() {
        return serialNumberLeft;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }

    public String getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(String connectivity) {
        this.connectivity = connectivity;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public ArrayList<Integer> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<Integer> groupList) {
        this.groupList = groupList;
    }

    public Integer getStreamCenter() {
        return streamCenter;
    }

    public void setStreamCenter(Integer streamCenter) {
        this.streamCenter = streamCenter;
    }

    public String getSerialNumberCenter() {
        return serialNumberCenter;
    }

    public void setSerialNumberCenter(String serialNumberCenter) {
        this.serialNumberCenter = serialNumberCenter;
    }

    public Integer getStreamRight() {
        return streamRight;
    }

    public void setStreamRight(Integer streamRight) {
        this.streamRight = streamRight;
    }

    public String getSerialNumberRight() {
        return serialNumberRight;
    }

    public void setSerialNumberRight(String serialNumberRight) {
        this.serialNumberRight = serialNumberRight;
    }

    public HashMap<String, Integer> getOrderedRoutesMap() {
        return orderedRoutesMap;
    }

    public void setOrderedRoutesMap(HashMap<String, Integer> orderedRoutesMap) {
        this.orderedRoutesMap = orderedRoutesMap;
    }
}
