package com.solderex.cleanmobile.screens.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;
import com.solderex.cleanmobile.activities.installation.ComponentScanActivity;
import com.solderex.cleanmobile.activities.installation.ComponentTypeActivity;
import com.solderex.cleanmobile.activities.installation.ConfirmInstallationActivity;
import com.solderex.cleanmobile.activities.installation.InstallationLocationActivity;
import com.solderex.cleanmobile.activities.installation.InstallationResultActivity;
import com.solderex.cleanmobile.activities.installation.StationConfigurationActivity;
import com.solderex.cleanmobile.activities.installation.StationDescriptionActivity;
import com.solderex.cleanmobile.activities.installation.StationGroupsActivity;
import com.solderex.cleanmobile.models.GroupListItem;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.Seed;
import stubs.server.StubServer;

/** Steps of the install flow, from the app's start, against the stand-ins. */
public abstract class InstallTestBase extends ServerTestBase {
    protected static final double LAT = 40.7306, LNG = -73.9866;

    /** A device with a camera app (the test answers it), the public Pictures directory, and camera and location allowed. */
    @Before
    public void device() throws Exception {
        // FileProvider keeps each authority's directories in a static cache; every test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    /** Logs in through LoginActivity (account 7 remembered) and taps the install tile once the dashboard has loaded. */
    protected static StationConfigurationActivity startInstall(String email, String password) {
        app().getSharedPreferences("cleanmobile", 0).edit().putString("selectedAccount", "7").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.home_userNameText)).setText(email);
        ((EditText) login.findViewById(R.id.home_passwordText)).setText(password);
        login.findViewById(R.id.home_loginButton).performClick();
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        idleUntil(() -> !dashboard.findViewById(R.id.dashboard_loadingLayout).isShown(), "the dashboard");
        ((GridView) dashboard.findViewById(R.id.dashboard_grid_id)).performItemClick(null, 4, 4);
        return next(dashboard, StationConfigurationActivity.class);
    }

    /** Waits until from starts an activity, checks it is a cls, then creates and resumes it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null, cls.getSimpleName());
        shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), String.valueOf(started[0].getComponent() != null ? started[0].getComponent().getClassName() : started[0]));
        T activity = Robolectric.buildActivity(cls, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a serial on the scan screen and taps Next. */
    protected static void typeSerial(ComponentScanActivity scan, String serial) {
        ((EditText) scan.findViewById(R.id.component_barcode_text)).setText(serial);
        tap(scan, R.id.install_scan_next_button);
    }

    /** Scans (types) the serials of the components with their streams: the screen after the last one. */
    protected static ComponentTypeActivity components(StationConfigurationActivity config, int[] streamButtons, String... serials) {
        Activity screen = config;
        ComponentTypeActivity type = null;
        for (int i = 0; i < serials.length; i++) {
            ComponentScanActivity scan = next(screen, ComponentScanActivity.class);
            typeSerial(scan, serials[i]);
            type = next(scan, ComponentTypeActivity.class);
            tap(type, streamButtons[i]);
            tap(type, R.id.component_type_next_button);
            screen = type;
        }
        return type;
    }

    /** The location screen: the device reports a fix, then Next. */
    protected static StationDescriptionActivity locate(Activity from) {
        InstallationLocationActivity location = next(from, InstallationLocationActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = app().getSystemService(LocationManager.class);
        idleUntil(() -> {
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            return location.findViewById(R.id.install_location_next_button).isEnabled();
        }, "the location fix");
        tap(location, R.id.install_location_next_button);
        return next(location, StationDescriptionActivity.class);
    }

    /** The description screen: the text, one photo from the camera app, then Next. */
    protected static void describe(StationDescriptionActivity description, String text) throws Exception {
        ((EditText) description.findViewById(R.id.station_description_text)).setText(text);
        takePhoto(description);
        tap(description, R.id.install_scan_next_button);
    }

    /** Taps the take-photo button; as the camera app, writes a picture where asked and answers RESULT_OK. */
    protected static void takePhoto(StationDescriptionActivity description) throws Exception {
        tap(description, R.id.service_add_photo_button);
        Intent capture = shadowOf(description).getNextStartedActivityForResult().intent;
        shadowOf(description).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        shadowOf(description).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** On the groups screen: taps the rows with these names, then Next. */
    protected static void chooseGroups(StationGroupsActivity groups, String... names) {
        ListView list = groups.findViewById(R.id.groups_list);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                GroupListItem item = (GroupListItem) list.getAdapter().getItem(i);
                if (!item.isHeader() && item.getGroup().getName().equals(name)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        tap(groups, R.id.station_groups_next_button);
    }

    /** Done on the confirm screen: the result screen, once the station is created and its photo uploaded. */
    protected static InstallationResultActivity install(ConfirmInstallationActivity confirm) {
        tap(confirm, R.id.confirm_install_done_button);
        return next(confirm, InstallationResultActivity.class);
    }

    /** The station the stand-in server holds with this serial, or null. */
    protected static Seed.Loc station(long serial) {
        return StubServer.data().station(serial);
    }

    /** Waits for the latest alert dialog to show the message, and returns it. */
    protected static AlertDialog alert(String message) {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        }, "alert " + message);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands child's result to parent, as the system does when child finishes. */
    protected static void giveResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
