/*
 * Data record for one inventory component, carrying account, station, location, hub, threshold,
 * fullness, status and hardware fields plus a list of GroupList entries. Every field carries
 * @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation still reads and
 * writes all of them. Plain getters and setters expose each field with no checks or conversion.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Inventory {

    /**
     * int fields such as accountId default to 0 when a key is absent from the JSON, so 0 cannot be
     * told apart from a missing value.
     */
    @Expose
    private int accountId;
    @Expose
    private String accountName;
    /**
     * ageThreshold and the other Long, Double and Boolean fields stay null when absent, unlike the
     * int fields, and Gson leaves null fields out of its output by default.
     */
    @Expose
    private Long ageThreshold;
    @Expose
    private String boardType;
    @Expose
    private int capacity;
    @Expose
    private int collectionPointId;
    @Expose
    private int componentId;
    @Expose
    private String componentType;
    @Expose
    private String description;
    @Expose
    private String disposition;
    @Expose
    private int fullnessThreshold;
    /**
     * Starts null and stays null when the JSON has no groupList key; callers must check before
     * iterating.
     */
    @Expose
    private List<GroupList> groupList = null;
    @Expose
    private Boolean hasSmartLock;
    @Expose
    private int hubId;
    /**
     * isHub is a String, not a boolean; its value comes as it appears in the JSON.
     */
    @Expose
    private String isHub;
    @Expose
    private int labelNumber;
    /**
     * lastCall, lastCollection, lastReasonChange and manufacturedDate are boxed Longs, so each may
     * be null.
     */
    @Expose
    private Long lastCall;
    @Expose
    private Long lastCollection;
    @Expose
    private String lastICCID;
    @Expose
    private Long lastReasonChange;
    @Expose
    private int latestFullness;
    @Expose
    private Double latitude;
    @Expose
    private int locationId;
    @Expose
    private Double longitude;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON value: by default a number
     * becomes a Double, a string a String, an object a map and an array a list.
     */
    @Expose
    private Object mainFWVer;
    @Expose
    private Long manufacturedDate;
    @Expose
    private String modemType;
    /**
     * Like mainFWVer, this is an untyped Object whose runtime type follows the JSON value.
     */
    @Expose
    private Object order;
    @Expose
    private int parentSerialNumber;
    @Expose
    private String position;
    @Expose
    private String reason;
    @Expose
    private int serialNumber;
    @Expose
    private int stationId;
    @Expose
    private String status;
    @Expose
    private int streamType;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns a Long that may be null; assigning it to a long unboxes it and throws
     * NullPointerException on null.
     */
    public Long getAgeThreshold() {
        return ageThreshold;
    }

    public void setAgeThreshold(Long ageThreshold) {
        this.ageThreshold = ageThreshold;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getCollectionPointId() {
        return collectionPointId;
    }

    public void setCollectionPointId(int collectionPointId) {
        this.collectionPointId = collectionPointId;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public int getFullnessThreshold() {
        return fullnessThreshold;
    }

    public void setFullnessThreshold(int fullnessThreshold) {
        this.fullnessThreshold = fullnessThreshold;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this record.
     */
    public List<GroupList> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupList> groupList) {
        this.groupList = groupList;
    }

    /**
     * Boolean that is null when the key was absent; test it against null before unboxing.
     */
    public Boolean getHasSmartLock() {
        return hasSmartLock;
    }

    public void setHasSmartLock(Boolean hasSmartLock) {
        this.hasSmartLock = hasSmartLock;
    }

    public int getHubId() {
        return hubId;
    }

    public void setHubId(int hubId) {
        this.hubId = hubId;
    }

    public String getIsHub() {
        return isHub;
    }

    public void setIsHub(String isHub) {
        this.isHub = isHub;
    }

    public int getLabelNumber() {
        return labelNumber;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public Long getLastCall() {
        return lastCall;
    }

    public void setLastCall(Long lastCall) {
        this.lastCall = lastCall;
    }

    public Long getLastCollection() {
        return lastCollection;
    }

    public void setLastCollection(Long lastCollection) {
        this.lastCollection = lastCollection;
    }

    public String getLastICCID() {
        return lastICCID;
    }

    public void setLastICCID(String lastICCID) {
        this.lastICCID = lastICCID;
    }

    public Long getLastReasonChange() {
        return lastReasonChange;
    }

    public void setLastReasonChange(Long lastReasonChange) {
        this.lastReasonChange = lastReasonChange;
    }

    public int getLatestFullness() {
        return latestFullness;
    }

    public void setLatestFullness(int latestFullness) {
        this.latestFullness = latestFullness;
    }

    /**
     * Double that is null when latitude was absent; the same holds for getLongitude.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Callers must check the runtime type before casting, since it depends on the JSON value.
     */
    public Object getMainFWVer() {
        return mainFWVer;
    }

    public void setMainFWVer(Object mainFWVer) {
        this.mainFWVer = mainFWVer;
    }

    public Long getManufacturedDate() {
        return manufacturedDate;
    }

    public void setManufacturedDate(Long manufacturedDate) {
        this.manufacturedDate = manufacturedDate;
    }

    public String getModemType() {
        return modemType;
    }

    public void setModemType(String modemType) {
        this.modemType = modemType;
    }

    /**
     * Returns the untyped order value; its runtime type follows the JSON, as with getMainFWVer.
     */
    public Object getOrder() {
        return order;
    }

    public void setOrder(Object order) {
        this.order = order;
    }

    public int getParentSerialNumber() {
        return parentSerialNumber;
    }

    public void setParentSerialNumber(int parentSerialNumber) {
        this.parentSerialNumber = parentSerialNumber;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

}
