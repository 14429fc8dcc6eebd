package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class InstallResponse {

    @Expose
    private String errorCode;

    public InstallResponse() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
