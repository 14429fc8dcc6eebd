/*
 * Reloads the saved set when constructed, skipping passed expiries and rebuilding each cookie with
 * its remaining max-age. add and remove keep the two maps in step with the platform store, then
 * save rewrites the whole set from the maps. Lookups read only the platform store.
 */
package com.solderex.cleanmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A java.net.CookieStore kept in memory and mirrored to its own SharedPreferences file, so that
 * cookies survive a restart of the app. Matching and expiry in memory are done by the platform's
 * in-memory store; each cookie is saved with the URI it came from and its absolute expiry time.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String LOG_TAG = PersistentCookieStore.class.getName();
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String PREF_COOKIE_SET = "cookies";

    private final SharedPreferences prefs;
    private final CookieStore store = new CookieManager().getCookieStore();
    // Where each stored cookie came from and when it expires (epoch ms, -1 for a session cookie).
    // HttpCookie equality is name, domain and path, as in the store.
    private final Map<HttpCookie, URI> cookieUris = new HashMap<HttpCookie, URI>();
    private final Map<HttpCookie, Long> cookieExpiries = new HashMap<HttpCookie, Long>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (String saved : prefs.getStringSet(PREF_COOKIE_SET, new HashSet<String>())) {
            try {
                JSONObject json = new JSONObject(saved);
                long expiry = json.getLong("expiry");
                // A saved expiry of -1 is a session cookie, so it is loaded again after a restart.
                if (expiry != -1 && expiry <= now) {
                    continue;
                }
                // A missing required key or a bad URI throws and skips only that entry.
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                // save leaves out keys whose value was null, so optString falls back to null here.
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setPortlist(json.optString("portlist", null));
                cookie.setVersion(json.getInt("version"));
                cookie.setSecure(json.getBoolean("secure"));
                cookie.setHttpOnly(json.getBoolean("httpOnly"));
                // Max-age is the whole seconds left: an expiry 90,500 ms away gives 90, so the
                // cookie may lapse up to a second early.
                cookie.setMaxAge(expiry == -1 ? -1 : (expiry - now) / 1000);
                String uri = json.optString("uri", null);
                // addCookie rather than add, so loading itself does not rewrite the file.
                addCookie(uri != null ? new URI(uri) : null, cookie, expiry);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Dropped a saved cookie that could not be read", e);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        long maxAge = cookie.getMaxAge();
        // Max-age becomes an absolute time: max-age 3600 added at T is saved as T + 3,600,000 ms,
        // while -1 stays -1.
        addCookie(uri, cookie, maxAge == -1 ? -1 : System.currentTimeMillis() + maxAge * 1000);
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        // The maps and file change even when the platform store held no such cookie.
        cookieUris.remove(cookie);
        cookieExpiries.remove(cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = store.removeAll();
        cookieUris.clear();
        cookieExpiries.clear();
        // Clears every key of this store's own file, not only the cookie set.
        prefs.edit().clear().apply();
        return removed;
    }

    private void addCookie(URI uri, HttpCookie cookie, long expiry) {
        store.add(uri, cookie);
        // Replace the key too: an equal cookie may hold another value.
        cookieUris.remove(cookie);
        cookieExpiries.remove(cookie);
        // A cookie already expired when added, such as one with max-age 0, leaves both maps and so
        // the file.
        if (!cookie.hasExpired()) {
            cookieUris.put(cookie, uri);
            cookieExpiries.put(cookie, expiry);
        }
    }

    private void save() {
        Set<String> saved = new HashSet<String>();
        for (Map.Entry<HttpCookie, URI> entry : cookieUris.entrySet()) {
            HttpCookie cookie = entry.getKey();
            // Expired entries are skipped, so a cookie whose time ran out after it was added drops
            // from the file.
            if (cookie.hasExpired()) {
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("uri", entry.getValue() != null ? entry.getValue().toString() : null);
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                json.put("portlist", cookie.getPortlist());
                json.put("version", cookie.getVersion());
                json.put("secure", cookie.getSecure());
                json.put("httpOnly", cookie.isHttpOnly());
                // Always present: addCookie puts each cookie into both maps together.
                json.put("expiry", cookieExpiries.get(cookie));
                saved.add(json.toString());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not save a cookie", e);
            }
        }
        // apply writes the file in the background, while reads through prefs see the new set at
        // once.
        prefs.edit().putStringSet(PREF_COOKIE_SET, saved).apply();
    }
}
