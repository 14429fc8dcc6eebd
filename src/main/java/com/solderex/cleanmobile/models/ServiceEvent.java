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
    private String serviceType;
    @Expose
    private String serviceState;
    @Expose
    private String serviceReason;
    @Expose
    private String reasonDescription;
    @Expose
    private String userName;
    @Expose
    private long timestamp;
    @Expose
    private String lastModifiedByName;
    @Expose
    private List<PhotoList> photoList = new ArrayList<PhotoList>();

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

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceState() {
        return serviceState;
    }

    public String getUserName() {
        return userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLastModifiedByName() {
        return lastModifiedByName;
    }

    public List<PhotoList> getPhotoList() {
        return photoList;
    }

}
