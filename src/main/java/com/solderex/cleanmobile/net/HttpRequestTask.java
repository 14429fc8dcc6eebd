/*
 * Android AsyncTask that performs one HTTP request off the main thread through Http and packs the
 * status, message, headers and body into an HttpResponseData. The body is kept as bytes or decoded
 * as a UTF-8 string, depending on dataType. Subclasses can override doInBackground and call
 * sendHttpRequest themselves, as CachedHttpRequestTask does to put a cache lookup in front of it.
 */
package com.solderex.cleanmobile.net;

import android.os.AsyncTask;

import com.solderex.cleanmobile.types.DataType;
import com.solderex.cleanmobile.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

public class HttpRequestTask extends AsyncTask<String, Void, HttpResponseData> {

	private static final String LOG_TAG = HttpRequestTask.class.getName();
	
	/**
	 * BYTE keeps the body as raw bytes; any other DataType makes sendHttpRequest decode it as a
	 * UTF-8 string.
	 */
	protected DataType dataType = DataType.BYTE;
	protected HttpMethodType httpMethodType = null;
	protected String url = null;
	protected Map<String, String> headers = null;
	protected Map<String, String> params = null;
	
	public HttpRequestTask(HttpMethodType httpMethodType, String url, Map<String, String> headers, Map<String, String> params) {
		this.httpMethodType = httpMethodType;
		this.url = url;
		this.headers = headers;
		this.params = params;
	}
	
	public HttpRequestTask(DataType dataType, HttpMethodType httpMethodType, String url, Map<String, String> headers, Map<String, String> params) {
		this.dataType = dataType;
		this.httpMethodType = httpMethodType;
		this.url = url;
		this.headers = headers;
		this.params = params;
	}
	
	@Override
	protected HttpResponseData doInBackground(String... args) {
		return sendHttpRequest();
	}
	
	/**
	 * Only GET and POST open a connection. For any other method type the connection stays null,
	 * the status lookup throws, and the catch block returns a 500 response.
	 */
	protected HttpResponseData sendHttpRequest() {
		HttpResponseData responseData = null;
		HttpURLConnection connection = null;
		
		// Redirect following is a static HttpURLConnection setting, so turning it off here affects
		// every connection in the process. It lets a 302 reach the body read below.
		try {
			// disable automatic redirect handling
			HttpURLConnection.setFollowRedirects(false);

			if (httpMethodType == HttpMethodType.GET) {
				connection = Http.doGet(url, headers, params);
			} else if (httpMethodType == HttpMethodType.POST) {
				connection = Http.doPost(url, headers, params);
			}
			// TODO - Support other request types

			responseData = new HttpResponseData(connection.getResponseCode(), connection.getResponseMessage(), connection.getHeaderFields());
			
			InputStream inputStream = null;

			// A 200 or 302 status reads the body from the input stream, and a 511 reads it from
			// the error stream. Any other status returns the status, message and headers with no
			// body.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				inputStream = connection.getInputStream();

				if (dataType == DataType.BYTE) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Copies in 4 KB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024 * 4];
					int len = 0;
					
					while ((len = inputStream.read(buffer)) != -1) {
					    out.write(buffer, 0, len);
					}
				    
					out.flush();
					responseData.setData(out.toByteArray());
				} else {
					// read responseString

					String responseString = "";

					// Reads up to 65536 chars per call until read returns -1; a zero-length read
					// appends nothing and loops again.
					char[] data = new char[0x10000]; // 64K
					StringBuilder stringBuilder = new StringBuilder();
					InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
					int numChars;

					do {
						numChars = reader.read(data, 0, data.length);
						if (numChars > 0) {
							stringBuilder.append(data, 0, numChars);
						}
					} while (numChars >= 0);

					responseString = stringBuilder.toString();

					responseData.setDataString(responseString);
				}

				inputStream.close();

				if (connection != null) {
					connection.disconnect();
				}
			} else if (connection.getResponseCode() == 511) {
				// network authentication required: read the body from the error stream
				inputStream = connection.getErrorStream();

				if (dataType == DataType.BYTE) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024 * 4];
					int len = 0;

					while ((len = inputStream.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}

					out.flush();
					responseData.setData(out.toByteArray());
				} else {
					// read responseString

					String responseString = "";

					char[] data = new char[0x10000]; // 64K
					StringBuilder stringBuilder = new StringBuilder();
					InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
					int numChars;

					do {
						numChars = reader.read(data, 0, data.length);
						if (numChars > 0) {
							stringBuilder.append(data, 0, numChars);
						}
					} while (numChars >= 0);

					responseString = stringBuilder.toString();

					responseData.setDataString(responseString);
				}

				inputStream.close();

				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "HttpRequest " + url + " failed", ex);
			responseData = new HttpResponseData();
			responseData.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
		} finally {
			// Every status and failure lets the connection and its stream go.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		// Never null: it is either the response built from the connection or the 500 response from
		// the catch block.
		return responseData;
	}
}
