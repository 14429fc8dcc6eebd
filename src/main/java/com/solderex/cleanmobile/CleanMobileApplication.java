/*
 * Application subclass that, on start, installs a cookie handler, builds the server endpoint table
 * and fills default filter lists; otherwise it serves as a store of process-wide static state read
 * by screens. Much of that state is only valid after onCreate has run, such as the resources field
 * used by BBSStationInfo and the instance used by getReasonForType and getAlertTypeForType. The
 * role checks scan the accounts list for "role" entries, reading them as integers or names
 * depending on isUsingIntegerRoles. Helpers map localized labels back to server constants and grey
 * out disabled image buttons.
 */
package com.solderex.cleanmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.types.StreamType;
import com.solderex.cleanmobile.utils.Log;
import com.solderex.cleanmobile.utils.PersistentCookieStore;
import com.google.android.material.snackbar.Snackbar;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class CleanMobileApplication extends MultiDexApplication {

    private static final String LOG_TAG = CleanMobileApplication.class
            .getName();

    // Preference key of the session cookie
    public static final String PREF_SESSION_COOKIE = "session_cookie";

    // Global data
    public static Boolean offline = false;

    public static List<Account> accountList = new ArrayList<Account>();

    public static Integer selectedAccountIndex = -1;
    /**
     * Chooses how role values in accounts are parsed: as integers when true, as names when false.
     */
    public static Boolean isUsingIntegerRoles = false;

    // zoom/pan bools
    public static boolean doAutoZoom = true;
    public static Resources resources = null;

    // URLs
    public static URI API_URI;
    /**
     * Maps endpoint names to full URLs; filled in onCreate from the server_url resource.
     */
    public static HashMap<String, String> urlMap = new HashMap<String, String>();
    /**
     * Per-account maps read by the role checks, where each map's "role" entry decides permissions.
     * While this is null, every role check returns false.
     */
    public static List<Map<String, String>> accounts = null;
    public static String ApiBaseUrl = null;

    // Data for collectionPoints and alerts
    public static List<CollectionPoint> collectionPointList = new ArrayList<>();
    public static List<AlertItem> alertList = new ArrayList<>();

    public static List<Group> filteredGroups = new ArrayList<Group>();
    public static Boolean showAllGroups = false;

    public static List<StreamType> accountStreamTypes = new ArrayList<StreamType>();
    public static List<StreamType> filteredStreamTypes = new ArrayList<StreamType>();
    public static Boolean showAllStreams = false;

    public static List<Group> allGroups = new ArrayList<Group>();
    /**
     * Set in onCreate; getInstance and the label-mapping helpers read it.
     */
    private static CleanMobileApplication mInstance;
    public static List<Group> orderedRoutes = new ArrayList<>();
    public static List<Group> sortedGroupList = new ArrayList<Group>();
    public static List<Group> sortedOrderedRouteList = new ArrayList<>();

    public static List<String> componentTypes = new ArrayList<String>();
    public static List<String> selectedComponentTypes = new ArrayList<String>();
    public static List<String> alertTypes = new ArrayList<String>();
    public static List<String> selectedAlertTypes = new ArrayList<String>();

    public static boolean showFullness = true;
    public static boolean compactorDataLoaded = false;
    public static boolean alertDataLoaded = false;
    private PersistentCookieStore myCookieStore;
    public static boolean needToLoginAgain = false;

    public static Integer predictiveDays = 0;
    public static Integer fullnessBadge = 0;
    public static Integer alertsBadge = 0;

    public static String AGE_CHANGED_REASON = "AGE";
    public static String FULLNESS_CHANGED_REASON = "FULLNESS";
    public static String ALERT_CHANGED_REASON = "ALERT";
    public static String NOT_READY_REASON = "NOT_READY";

    public static String ALERT_URGENT_TYPE = "URGENT";
    public static String ALERT_MINOR_TYPE = "MINOR";
    public static String ALERT_INFORMATIONAL_TYPE = "INFORMATIONAL";

    public static String AWS_Cred_1 = "";
    public static String AWS_Cred_2 = "";
    public static String AWS_BUCKET_BASE = "solderex.solar.photos";

    public static String userId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Log.i(LOG_TAG, "In onCreate");

        // Registering this manager as the process default makes connections that use CookieHandler
        // send and store cookies through the persistent store. ACCEPT_ORIGINAL_SERVER rejects
        // cookies whose domain does not match the server that sent them.
        myCookieStore = new PersistentCookieStore(this);
        CookieManager myCookieManager = new CookieManager(myCookieStore,
                CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(myCookieManager);

        // Must be set before any BBSStationInfo is constructed, since its defaults read this
        // field.
        resources = getResources();
        String webUrl = getString(R.string.server_url);

        // Every API endpoint hangs off this base. With a server_url of S, "login" maps to
        // S/api/login and "groups" to S/api/tag, while "webURL" is S/ without the api part.
        ApiBaseUrl = webUrl + "/api/";
        urlMap.put("base", ApiBaseUrl);
        urlMap.put("login", ApiBaseUrl + "login");
        urlMap.put("account", ApiBaseUrl + "account");
        urlMap.put("newfullness", ApiBaseUrl + "rtc/run");
        urlMap.put("webURL", webUrl + "/");
        urlMap.put("install", ApiBaseUrl + "install");
        urlMap.put("groups", ApiBaseUrl + "tag");
        urlMap.put("streams", ApiBaseUrl + "stream");
        urlMap.put("badges", ApiBaseUrl + "badges");
        urlMap.put("alerts", ApiBaseUrl + "alerts");
        urlMap.put("photos", ApiBaseUrl + "photo");
        urlMap.put("assets", ApiBaseUrl + "assetmanager");
        urlMap.put("service", ApiBaseUrl + "service");
        urlMap.put("agreement", ApiBaseUrl + "userAgreement");

        // Alert labels are added in the order urgent, minor, informational; getAlertTypeForType
        // maps these same strings back to server types.
        alertTypes.add(getString(R.string.alert_urgent));
        alertTypes.add(getString(R.string.alert_minor));
        alertTypes.add(getString(R.string.alert_informational));

        componentTypes.add(getString(R.string.show_not_ready_components_child));
        componentTypes.add(getString(R.string.fullness_title));
        componentTypes.add(getString(R.string.alerts_title));
        componentTypes.add(getString(R.string.age_title));

        // By default, every component type except the not-ready one is selected.
        selectedComponentTypes.add(getString(R.string.fullness_title));
        selectedComponentTypes.add(getString(R.string.alerts_title));
        selectedComponentTypes.add(getString(R.string.age_title));

        try {
            API_URI = new URI(ApiBaseUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if called before onCreate.
     */
    public static synchronized CleanMobileApplication getInstance() {
        return mInstance;
    }

    /**
     * The snackbar appears only when show is false; passing true does nothing. The message is
     * always the unable-to-connect text, shown in white.
     */
    public void showSnack(View f, boolean show) {

        String  message = this.getString(R.string.unable_to_connect);
        if (!show) {

            Snackbar snackbar = Snackbar.make(f, message,Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(this.getResources().getColor(R.color.white));
            snackbar.show();

        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Gets the session cookie from the shared preferences.
     *
     * @param context
     *            application context
     * @return session cookie, if set. null otherwise.
     */
    public static String getAuthCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cleanmobile",
                Context.MODE_PRIVATE);
        // A present key returns its stored value, which is empty after removeAuthCookie; only a
        // key that was never written gives null.
        if (prefs.contains(PREF_SESSION_COOKIE))
            return prefs.getString(PREF_SESSION_COOKIE, "");
        return null;
    }

    /**
     * Returns the stored PREF_COOKIES set, or a new empty set when the key is absent.
     */
    public static HashSet<String> getOtherCookies(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cleanmobile",
                Context.MODE_PRIVATE);
       return (HashSet)prefs.getStringSet("PREF_COOKIES", new HashSet<String>() );
    }


    /**
     * Removes the session cookie from the shared preferences.
     *
     * @param context
     *            application context
     */
    public static void removeAuthCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cleanmobile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites the value with an empty string rather than deleting the key.
        editor.putString(PREF_SESSION_COOKIE, "");
        editor.commit();
    }

    /**
     * Use the platform's default certificate and host name validation
     */
    public static void trustEveryone() {
        // Passing null key and trust managers makes the context use the platform defaults. Any
        // failure is printed, and the previous default factory stays in place.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any account map has a role key (matched case-insensitively) that
     * qualifies: integer roles 1, 3 or 5, or the names ACCOUNT_ADMIN, DEBUG_ADMIN and
     * ACCOUNT_MANAGER.
     */
    public static Boolean isAdminAccount() {
        Boolean isAdmin = false;
        List<Map<String, String>> activeAccount = CleanMobileApplication.accounts;
        if (activeAccount != null) {
            for (Map<String, String> accountInfo : activeAccount) {
                for (Map.Entry<String, String> entry : accountInfo.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("role")) {
                        String role = entry.getValue();
                        if (CleanMobileApplication.isUsingIntegerRoles) {
                            try {
                                int iRole = Integer.parseInt(role);
                                switch (iRole) {
                                    case 1:
                                    case 3:
                                    case 5:
                                        isAdmin = true;
                                        break;
                                }
                            } catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                            }
                        } else if (role.equals("ACCOUNT_ADMIN") ||
                                role.equals("DEBUG_ADMIN") || role.equals("ACCOUNT_MANAGER")) {
                            isAdmin = true;
                        }
                    }
                    // Checked after each entry so the scan stops at the first qualifying role.
                    if (isAdmin == true) {
                        return isAdmin;
                    }
                }
            }
        }
        return isAdmin;
    }

    /**
     * Same scan as isAdminAccount with a different set: integer roles 0, 1, 3, 4 or 10, or the
     * names ADMIN, ACCOUNT_ADMIN, DEBUG_ADMIN, DISTRIBUTOR or SERVICE. Role 5 and ACCOUNT_MANAGER
     * qualify in isAdminAccount but not here.
     */
    public static Boolean isInstallAdminUser() {
        Boolean isAdmin = false;
        List<Map<String, String>> activeAccount = CleanMobileApplication.accounts;
        if (activeAccount != null) {
            for (Map<String, String> accountInfo : activeAccount) {
                for (Map.Entry<String, String> entry : accountInfo.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("role")) {
                        String role = entry.getValue();
                        if (CleanMobileApplication.isUsingIntegerRoles) {
                            try {
                                int iRole = Integer.parseInt(role);
                                switch (iRole) {
                                    case 0:
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 10:
                                        isAdmin = true;
                                        break;
                                }
                            } catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                            }
                        } else if (role.equals("ACCOUNT_ADMIN") ||
                                role.equals("DEBUG_ADMIN") || role.equals("ADMIN")
                                || role.equals("DISTRIBUTOR") || role.equals("SERVICE")) {
                            isAdmin = true;
                        }
                    }
                    if (isAdmin) {
                        return isAdmin;
                    }

                }
            }
        }
        return isAdmin;
    }

    /**
     * Broadest of the three scans: integer roles 0, 1, 3, 4, 5, 8, 9 or 10, or any name accepted
     * by the other two checks plus DISTRIBUTOR_DEMO and DISPATCHER.
     */
    public static Boolean canSeeAlerts() {
        Boolean isAdmin = false;
        List<Map<String, String>> activeAccount = CleanMobileApplication.accounts;
        if (activeAccount != null) {
            for (Map<String, String> accountInfo : activeAccount) {
                for (Map.Entry<String, String> entry : accountInfo.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("role")) {
                        String role = entry.getValue();
                        if (CleanMobileApplication.isUsingIntegerRoles) {
                            try {
                                int iRole = Integer.parseInt(role);
                                switch (iRole) {
                                    case 0:
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 8:
                                    case 9:
                                    case 10:
                                        isAdmin = true;
                                        break;
                                }
                            } catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                            }
                        } else if (role.equals("ACCOUNT_ADMIN") ||
                                role.equals("DEBUG_ADMIN") ||
                                role.equals("ADMIN") ||
                                role.equals("DISTRIBUTOR") ||
                                role.equals("SERVICE") ||
                                role.equals("ACCOUNT_MANAGER") ||
                                role.equals("DISTRIBUTOR_DEMO") ||
                                role.equals("DISPATCHER")) {
                            isAdmin = true;
                        }
                    }
                    if (isAdmin) {
                        return isAdmin;
                    }

                }
            }
        }
        return isAdmin;
    }

    @SuppressWarnings("deprecation")
    public Locale getCurrentLocale(){
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale; older versions expose a single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }

    /**
     * Compares against the same localized titles placed in componentTypes, ignoring case. The
     * not-ready label and any unmatched string fall through to NOT_READY_REASON. Needs onCreate to
     * have set mInstance, and type must not be null.
     */
    public static String getReasonForType(String type) {
        if (type.equalsIgnoreCase(mInstance.getString(R.string.fullness_title))) {
            return FULLNESS_CHANGED_REASON;
        } else if (type.equalsIgnoreCase(mInstance.getString(R.string.alerts_title))) {
            return ALERT_CHANGED_REASON;
        } else if (type.equalsIgnoreCase(mInstance.getString(R.string.age_title))) {
            return AGE_CHANGED_REASON;
        }
        return NOT_READY_REASON;
    }

    /**
     * Unmatched labels return an empty string rather than null.
     */
    public static String getAlertTypeForType(String alertType) {
        String value = "";
        if (alertType.equalsIgnoreCase(mInstance.getString(R.string.alert_informational))) {
            value = ALERT_INFORMATIONAL_TYPE;
        } else if (alertType.equalsIgnoreCase(mInstance.getString(R.string.alert_minor))) {
            value = ALERT_MINOR_TYPE;
        } else if (alertType.equalsIgnoreCase(mInstance.getString(R.string.alert_urgent))) {
            value = ALERT_URGENT_TYPE;
        }
        return value;
    }

    /**
     * Enables or disables the view and swaps in either the original icon or a grey-tinted copy.
     */
    public static void setImageButtonEnabled(Context ctxt, boolean enabled, ImageView item, int iconResId) {
        item.setEnabled(enabled);
        Drawable originalIcon = ctxt.getResources().getDrawable(iconResId);
        Drawable icon = enabled ? originalIcon : convertDrawableToGrayScale(originalIcon);
        item.setImageDrawable(icon);
    }

    public static Drawable convertDrawableToGrayScale(Drawable drawable)
    {
        if (drawable == null)
            return null;

        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource.
        Drawable res = drawable.mutate();
        // SRC_ATOP paints gray over the drawable's non-transparent pixels, keeping its shape.
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        return res;
    }
}
