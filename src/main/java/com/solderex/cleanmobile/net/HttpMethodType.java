package com.solderex.cleanmobile.net;

/**
 * HTTP request methods sent by HttpRequestTask; the name is also part of the response cache key.
 */
public enum HttpMethodType {
    GET,
    POST
}
