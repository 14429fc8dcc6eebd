package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

/**
 * A photo record of a service event: the photo URL, its comment, who added it and when (epoch
 * milliseconds).
 */
public class PhotoList {

    @Expose
    private String photo;
    @Expose
    private String comment;
    @Expose
    private String userName;
    @Expose
    private long timestamp;

    public String getPhoto() {
        return photo;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
