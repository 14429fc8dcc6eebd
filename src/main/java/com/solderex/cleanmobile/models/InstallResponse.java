/*
 * Holds one JSON field, errorCode, as text; null when absent.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class InstallResponse {

    @Expose
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

}
