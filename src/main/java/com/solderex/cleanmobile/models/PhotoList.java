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

    public PhotoList() {
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

}
