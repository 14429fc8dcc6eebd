/*
 * Holds one history entry, built either from a JSON object or from a Parcel. The JSON constructor
 * copies each known key into a typed field and also keeps the JSON itself. writeToParcel and the
 * Parcel constructor move only the typed fields, in one fixed order that both sides must share.
 * Getters and setters work on the typed fields alone and never touch the stored JSON.
 */
package com.solderex.cleanmobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HistoryItem implements Parcelable {

    public static final String ParcelName = "HISTORYITEM";


    /**
     * Source JSON as passed in; it is not parcelled, so it is null in an item rebuilt from a
     * Parcel.
     */
    protected JSONObject jsonObject = null;

    /**
     * Each key is read only when has() finds it, so absent keys leave strings null and longs 0.
     * Keys are read in the order below, and the first exception ends reading without being
     * rethrown. For example, a timestamp of "abc" makes getLong throw, so serviceState and
     * serviceReason stay set while comment, userName and every later key keep their defaults. A
     * null argument also throws inside the try, which leaves every field at its default.
     */
    public HistoryItem(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        try {
            if (jsonObject.has("serviceState")) {
                this.serviceState = this.jsonObject.getString("serviceState");
            }

            if (jsonObject.has("serviceReason")) {
                this.serviceReason = this.jsonObject.getString("serviceReason");
            }

            if (jsonObject.has("timestamp")) {
                this.timestamp = this.jsonObject.getLong("timestamp");
            }

            if (jsonObject.has("comment")) {
                this.comment = this.jsonObject.getString("comment");
            }

            if (jsonObject.has("userName")) {
                this.userName = this.jsonObject.getString("userName");
            }

            if (jsonObject.has("componentId")) {
                this.componentId = this.jsonObject.getLong("componentId");
            }

            if (jsonObject.has("userId")) {
                this.userId = this.jsonObject.getLong("userId");
            }

            if (jsonObject.has("serviceType")) {
                this.serviceType = this.jsonObject.getString("serviceType");
            }

            if (jsonObject.has("lastModified")) {
                this.lastModified = this.jsonObject.getLong("lastModified");
            }

            if (jsonObject.has("serviceEventId")) {
                this.serviceEventId = this.jsonObject.getLong("serviceEventId");
            }

            if (jsonObject.has("reasonDescription")) {
                this.reasonDescription = this.jsonObject.getString("reasonDescription");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        // Zero: the parcelled form holds no file descriptors.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is comment, componentId, lastModified, reasonDescription, serviceEventId,
        // serviceReason, serviceState, serviceType, timestamp, userName, userId. The Parcel
        // constructor reads in exactly this order, so adding, removing or reordering a field here
        // without the same change there shifts every later value.
        dest.writeString(this.comment);
        dest.writeLong(this.componentId);
        dest.writeLong(this.lastModified);
        dest.writeString(this.reasonDescription);
        dest.writeLong(this.serviceEventId);
        dest.writeString(this.serviceReason);
        dest.writeString(this.serviceState);
        dest.writeString(this.serviceType);
        dest.writeLong(this.timestamp);
        dest.writeString(this.userName);
        dest.writeLong(this.userId);
    }


    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Replaces only the stored JSON; the typed fields are not re-read, so the getters keep
     * returning the values parsed in the constructor.
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Android calls createFromParcel to rebuild an item from a Parcel, and newArray to make a
     * typed array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; jsonObject is left null.
     */
    public HistoryItem(Parcel in) {
        this.comment = in.readString();
        this.componentId = in.readLong();
        this.lastModified = in.readLong();
        this.reasonDescription = in.readString();
        this.serviceEventId = in.readLong();
        this.serviceReason = in.readString();
        this.serviceState = in.readString();
        this.serviceType = in.readString();
        this.timestamp = in.readLong();
        this.userName = in.readString();
        this.userId = in.readLong();
    }

    public String getComment() {
        return comment;
    }

    /**
     * Setters change only the typed field; the stored JSON keeps its old value, so getJsonObject
     * and the getters can disagree after a set.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Typed fields are declared here and further down; their defaults (null strings, 0 longs)
     * stand for keys absent from the JSON.
     */
    private String comment;
    private long componentId;

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getReasonDescription() {
        return reasonDescription;
    }

    public void setReasonDescription(String reasonDescription) {
        this.reasonDescription = reasonDescription;
    }

    public long getServiceEventId() {
        return serviceEventId;
    }

    public void setServiceEventId(long serviceEventId) {
        this.serviceEventId = serviceEventId;
    }

    public String getServiceReason() {
        return serviceReason;
    }

    public void setServiceReason(String serviceReason) {
        this.serviceReason = serviceReason;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    private long lastModified;
    private String reasonDescription;
    private long serviceEventId;
    private String serviceReason;
    private String serviceState;
    private String serviceType;
    private long timestamp;
    private String userName;
    private long userId;

}
