/*
 * Gson-mapped pair of an error code string and a nested Storage object, exposed through plain
 * getters and setters.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class StorageCredentials {

    @Expose
    private String errorCode;
    @Expose
    private Storage storage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

}
