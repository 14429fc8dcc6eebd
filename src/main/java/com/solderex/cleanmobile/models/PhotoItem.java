/*
 * Parcelable photo entry with thumbnail and full-image URIs, a remote path and a comment. isLocal
 * decides from the thumbnail URI's text whether the photo is remote.
 */
package com.solderex.cleanmobile.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable {
    public static final String ParcelName = "PHOTOITEM";

    private Uri fullImageUri;
    private Uri thumbnailUri;
    private String s3_path;
    private String photoComment;

    private boolean local;

    /**
     * Writes thumbnail, full image, s3_path and comment, the order the Parcel constructor reads
     * them. Both URIs must be non-null, because toString is called on them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnailUri.toString());
        dest.writeString(this.fullImageUri.toString());
        dest.writeString(this.s3_path);
        dest.writeString(this.photoComment);
    }

    public PhotoItem(Parcel source) {
        this.thumbnailUri = Uri.parse(source.readString());
        this.fullImageUri = Uri.parse(source.readString());
        this.s3_path = source.readString();
        this.photoComment = source.readString();
    }

    /**
     * s3_path starts as an empty string and is replaced through setS3_path.
     */
    public PhotoItem(Uri thumbnail,Uri fullImage,String comment){
        this.thumbnailUri = thumbnail;
        this.fullImageUri = fullImage;
        this.s3_path = "";
        this.photoComment = comment;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public Uri getFullImageUri() {
        return fullImageUri;
    }

    public void setFullImageUri(Uri fullImageUri) {
        this.fullImageUri = fullImageUri;
    }

    public String getS3_path() {
        return s3_path;
    }

    public void setS3_path(String path) {
        this.s3_path = path;
    }

    public String getPhotoComment() {
        return photoComment;
    }

    public void setPhotoComment(String photoComment) {
        this.photoComment = photoComment;
    }

    /**
     * Checks only the thumbnail's text prefix, so https also counts as remote. A thumbnail with
     * scheme https gives false, and one with scheme content or file gives true. The thumbnail must
     * be non-null.
     */
    public boolean isLocal(){
        return !thumbnailUri.toString().startsWith("http");
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android uses createFromParcel to rebuild a PhotoItem and newArray to make typed arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
