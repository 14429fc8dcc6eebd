/*
 * Static helpers that open HttpURLConnections for GET, POST, PUT and DELETE. Each sets a 30-second
 * connect timeout and the caller's headers, writes any body, and returns the connection without
 * reading the response. Query parameters pass through encodeParams, which turns a map into a query
 * string that starts with "?". Callers read the status and streams from the returned connection
 * and are left to disconnect it.
 */
package com.solderex.cleanmobile.net;

import java.io.DataOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Http implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The shorter overloads pass null for missing headers or params, which the full form treats as
	 * none.
	 */
	public static HttpURLConnection doGet(String apiUrl) throws Exception {
		return doGet(apiUrl, null, null);
	}
	
	public static HttpURLConnection doGet(String apiUrl, Map<String, String> params) throws Exception {
		return doGet(apiUrl, null, params);
	}
	
	public static HttpURLConnection doGet(String apiUrl, Map<String, String> headers, Map<String, String> params) throws Exception {
		// encodeParams returns an empty string for null or empty params, so the URL is then used
		// unchanged.
		apiUrl += Http.encodeParams(params);

		URL url = new URL(apiUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		// Only the connect phase is bounded, at 30000 ms; no read timeout is set.
		connection.setConnectTimeout(30000);

		if (headers != null) {
			for (String key : headers.keySet()) {
				connection.setRequestProperty(key, headers.get(key));
			}
		}

		connection.connect();

		return connection;
	}
	
	public static HttpURLConnection doPost(String apiUrl, Map<String, String> params) throws Exception {
		return doPost(apiUrl, null, null, params, null);
	}
	
	public static HttpURLConnection doPost(String apiUrl, Map<String, String> headers, Map<String, String> params) throws Exception {
		return doPost(apiUrl, null, headers, params, null);
	}
	
	public static HttpURLConnection doPost(String apiUrl, byte[] postBody, String contentType) throws Exception {
		return doPost(apiUrl, postBody, null, null, contentType);
	}
	
	public static HttpURLConnection doPost(String apiUrl, byte[] postBody, Map<String, String> params, String contentType) throws Exception {
		return doPost(apiUrl, postBody, null, params, contentType);
	}
	
	/**
	 * With a body, params go into the query string and the given content type is used. Without
	 * one, params become the form-encoded body and contentType is replaced. For example, a map
	 * holding a=1 and b=2 can yield "?a=1&b=2", whose leading "?" is cut to give the body a=1&b=2.
	 */
	public static HttpURLConnection doPost(String apiUrl, byte[] postBody, Map<String, String> headers, Map<String, String> params, String contentType) throws Exception {
		HttpURLConnection connection;
		if (postBody != null) {
			apiUrl += Http.encodeParams(params);
			URL url = new URL(apiUrl);
			connection = (HttpURLConnection) url.openConnection();
		} else {
			URL url = new URL(apiUrl);
			connection = (HttpURLConnection) url.openConnection();
			// strip the leading "?" of the encoded params, if any
			String encodedParams = Http.encodeParams(params);
			postBody = (encodedParams.length() > 0 ? encodedParams.substring(1) : "").getBytes("UTF-8");
			contentType = "application/x-www-form-urlencoded";
		}
		
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(30000);
		connection.setRequestProperty("Content-Type", contentType);
		// Content-Length counts the encoded bytes, not characters.
		connection.setRequestProperty("Content-Length", Integer.toString(postBody.length));

		// Caller headers are applied after Content-Type and Content-Length, so a caller header
		// with either name replaces the value set above.
		if (headers != null) {
			for (String key : headers.keySet()) {
				connection.setRequestProperty(key, headers.get(key));
			}
		}

		connection.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		wr.write(postBody, 0, postBody.length);
		wr.flush();

		return connection;
	}

	public static HttpURLConnection doPut(String apiUrl, byte[] body, String contentType) throws Exception {
		return doPut(apiUrl, body, null, null, contentType);
	}

	public static HttpURLConnection doPut(String apiUrl, byte[] body, Map<String, String> params, String contentType) throws Exception {
		return doPut(apiUrl, body, null, params, contentType);
	}

	/**
	 * body must be non-null, since its length is read for Content-Length. Params always go into
	 * the query string here.
	 */
	public static HttpURLConnection doPut(String apiUrl, byte[] body, Map<String, String> headers, Map<String, String> params, String contentType) throws Exception {
		apiUrl += Http.encodeParams(params);
		URL url = new URL(apiUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setRequestMethod("PUT");
		connection.setConnectTimeout(30000);
		connection.setRequestProperty("Content-Type", contentType);
		connection.setRequestProperty("Content-Length", Integer.toString(body.length));

		if (headers != null) {
			for (String key : headers.keySet()) {
				connection.setRequestProperty(key, headers.get(key));
			}
		}

		connection.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		wr.write(body, 0, body.length);
		wr.flush();
		wr.close();

		return connection;
	}
	
	public static HttpURLConnection doDelete(String apiUrl) throws Exception {
		return doDelete(apiUrl, null, null);
	}
	
	public static HttpURLConnection doDelete(String apiUrl, Map<String, String> params) throws Exception {
		return doDelete(apiUrl, null, params);
	}
	
	public static HttpURLConnection doDelete(String apiUrl, Map<String, String> headers, Map<String, String> params) throws Exception {
		apiUrl += Http.encodeParams(params);

		URL url = new URL(apiUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("DELETE");
		connection.setConnectTimeout(30000);

		if (headers != null) {
			for (String key : headers.keySet()) {
				connection.setRequestProperty(key, headers.get(key));
			}
		}

		connection.connect();

		return connection;
	}
	
	/**
	 * Appends "&key=value" for each entry, with both sides URL-encoded in UTF-8, then swaps the
	 * first "&" for "?". A map {q="a b"} gives "?q=a+b". Pair order follows the map's iteration
	 * order, and a null value makes URLEncoder throw.
	 */
	public static String encodeParams(Map<String, String> params) throws Exception {
		String encodedParams = "";

		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				String value = params.get(key);
				encodedParams += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
			}

			encodedParams = "?" + encodedParams.substring(1);
		}

		return encodedParams;
	}
}
