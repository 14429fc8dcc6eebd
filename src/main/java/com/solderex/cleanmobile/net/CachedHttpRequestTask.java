package com.solderex.cleanmobile.net;

import com.solderex.cleanmobile.utils.Log;
import com.solderex.cleanmobile.utils.Util;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Caches the response of a GET or POST request and returns the cached data on repeated requests

public class CachedHttpRequestTask extends HttpRequestTask {

	private static final String LOG_TAG = CachedHttpRequestTask.class.getName();
	
	/**
	 * Static, so entries are shared by every task and kept for the life of the process; nothing
	 * here removes them.
	 */
	protected static Map<String, CachedData> cache = new HashMap<String, CachedData>();

	protected class CachedData {
		public HttpResponseData data = null;
		public Date cacheDate = null;
		
		CachedData(HttpResponseData data) {
			this.data = data;
			this.cacheDate = new Date();
		}
	}
	
	protected class CacheInfo {
		public Boolean writeCache = false;
	}
	
	CachedHttpRequestTask(HttpMethodType httpMethodType, String url, Map<String, String> headers, Map<String, String> params) {
		super(httpMethodType, url, headers, params);
	}
	
	@Override
	protected HttpResponseData doInBackground(String... args) {		
		// Only HTTP 200 responses are cached; a response served from the cache is not written
		// again.
		Boolean writeCache = false;
	
		// attempt to read from cache
		HttpResponseData responseData = readCachedData();

		// if not in cache, execute HttpRequest
		if (responseData == null) {
			responseData = sendHttpRequest();

			// if there is a response from a successful request and we don't have a cached copy, write to cache
			if (responseData != null && responseData.getResponseCode() == HttpURLConnection.HTTP_OK) {
				writeCache = true;
			}
		}
		
		if (writeCache) {
			writeCachedData(responseData);
		}
		
		return responseData;
	}

	/**
	 * The key is the method plus Util.MD5 of the url and encoded params, as "GET_<hash>". Headers
	 * are not part of the key. Parameter order follows map iteration. Returns null if encoding or
	 * hashing throws.
	 */
	public String getCacheKey() {
		String cacheKey = null;
		
		try {
			String paramsString = Http.encodeParams(params);
			String hashKey = Util.MD5(url + paramsString);

			cacheKey = httpMethodType.toString() + "_" + hashKey;
		} catch (Exception ex) {
			Log.e(LOG_TAG, "CachedHttpRequestTask.getCacheKey failed", ex);
		}

		return cacheKey;
	}
	
	public HttpResponseData readCachedData() {
		HttpResponseData responseData = null;

		String cacheKey = getCacheKey();
		
		CachedData cachedData = cache.get(cacheKey);
		if (cachedData != null) {
			responseData = cachedData.data;
		}

		return responseData;
	}
	
	public void writeCachedData(HttpResponseData responseData) {
		String cacheKey = getCacheKey();
		
		CachedData cachedData = new CachedData(responseData);
		
		cache.put(cacheKey, cachedData);
	}
}
