package com.solderex.cleanmobile.models;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A service event (installation, issue report, inspection, fix) with its photos. Times are epoch
 * milliseconds.
 */
public class ServiceEvent {

    @Expose
    private int serviceEventId;
    @Expose
    private long componentId;
    @Expose
    private String serviceType;
    @Expose
    private String serviceState;
    @Expose
    private String serviceReason;
    @Expose
    private String reasonDescription;
    @Expose
    private String comment;
    @Expose
    private long userId;
    @Expose
    private String userName;
    @Expose
    private long timestamp;
    @Expose
    private long lastModified;
    @Expose
    private String lastModifiedByName;
    @Expose
    private List<PhotoList> photoList = new ArrayList<PhotoList>();

    public ServiceEvent() {
    }

    /**
     * The service reason as shown to the user: the string resource named after the reason code if
     * there is one, else the server's reason description, else the code itself.
     */
    public String getLocalizedServiceReason(Context context) {
        if (serviceReason != null) {
            int resId = context.getResources().getIdentifier(serviceReason, "string",
                    context.getPackageName());
            if (resId != 0) {
                return context.getString(resId);
            }
        }
        if (reasonDescription != null) {
            return reasonDescription;
        }
        return serviceReason != null ? serviceReason : "";
    }

    public int getServiceEventId() {
        return serviceEventId;
    }

    public void setServiceEventId(int serviceEventId) {
        this.serviceEventId = serviceEventId;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    public String getServiceReason() {
        return serviceReason;
    }

    public void setServiceReason(String serviceReason) {
        this.serviceReason = serviceReason;
    }

    public String getReasonDescription() {
        return reasonDescription;
    }

    public void setReasonDescription(String reasonDescription) {
        this.reasonDescription = reasonDescription;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getLastModifiedByName() {
        return lastModifiedByName;
    }

    public void setLastModifiedByName(String lastModifiedByName) {
        this.lastModifiedByName = lastModifiedByName;
    }

    public List<PhotoList> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoList> photoList) {
        this.photoList = photoList;
    }

}
