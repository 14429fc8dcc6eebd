/*
 * Callback receiving either a string result or an error string.
 */
package com.solderex.cleanmobile.net;

public abstract class UploadCallback {
    public abstract void returnResult(String result);
    public abstract void returnError(String error);
}
