package com.solderex.cleanmobile.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.Response;

/***********************************************************************************************************
    The ReceivedCookiesInterceptor class stores the cookies received in the HTTP response headers
    in the SharedPreferences
 **********************************************************************************************************/
public class ReceivedCookiesInterceptor implements Interceptor {
    /**
     * Read to find the "cleanmobile" preferences in which the cookie set is stored.
     */
    private Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request goes out first; cookies are taken only from the response, which is returned
        // as received.
        Response originalResponse = chain.proceed(chain.request());
        HashSet<String> cookies;

        // Retrieve saved cookies from shared preferences
        cookies = new HashSet<String>(context.getSharedPreferences("cleanmobile", Context.MODE_PRIVATE).
                getStringSet("PREF_COOKIES", new HashSet<String>()));

        // Check if any cookies exist in the header
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            // Used as flags: 1 means at least one header of that kind was seen.
            int foundSessionCookie = 0;
            int foundOtherCookies = 0;
            String sessionCookie = "";

            // Loop through and add the relevant cookies to the local cookies list
            for (String header : originalResponse.headers("Set-Cookie")) {
                // Save the session cookie individually in order to set a index in shared preferences
                if (header.indexOf("ROOT-auth") >= 0) {
                    // If several headers contain "ROOT-auth", the last one wins, and it is kept
                    // apart from the cookie set.
                    sessionCookie = header;
                    foundSessionCookie = 1;
                }
                else {
                    // A header replaces any held header of the same cookie name, so only the
                    // latest value of each cookie is kept.
                    String name = header.split("=", 2)[0] + "=";
                    for (Iterator<String> held = cookies.iterator(); held.hasNext(); ) {
                        if (held.next().startsWith(name)) {
                            held.remove();
                        }
                    }
                    cookies.add(header);
                    foundOtherCookies = 1;
                }
            }

            // Only update the shared preferences if a cookie was found
            if (foundSessionCookie != 0 || foundOtherCookies != 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "cleanmobile", Context.MODE_PRIVATE).edit();

                // Each key is written only when its kind of header arrived, so an earlier value
                // survives a response without it.
                if (foundSessionCookie != 0) {
                    editor.putString("session_cookie", sessionCookie);
                }
                if (foundOtherCookies != 0) {
                    editor.putStringSet("PREF_COOKIES", cookies).apply();
                }

                editor.commit();
            }
        }

        return originalResponse;
    }
}
