/*
 * Holds one response's values; only the status code can be read back, and message and headers are
 * set only by the three-argument constructor.
 */
package com.solderex.cleanmobile.net;

import java.util.List;
import java.util.Map;

/**
 * Result of an HttpRequestTask: status, message, headers and the body, both raw and as text.
 */
public class HttpResponseData {

    private int responseCode;
    private String responseMessage;
    private Map<String, List<String>> headers;
    private byte[] data;
    private String dataString;

    /**
     * Leaves the code at 0 and every other field null.
     */
    public HttpResponseData() {
    }

    public HttpResponseData(int responseCode, String responseMessage, Map<String, List<String>> headers) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.headers = headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }
}
