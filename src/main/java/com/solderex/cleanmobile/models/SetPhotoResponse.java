package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class SetPhotoResponse {

    @Expose
    private String errorCode;

    public SetPhotoResponse() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
