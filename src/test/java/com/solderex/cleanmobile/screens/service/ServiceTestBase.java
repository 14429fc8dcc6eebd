package com.solderex.cleanmobile.screens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.Seed;
import stubs.server.StubServer;

/** Shared steps of the service-tool screen tests: log in, open a component, answer the camera. */
public abstract class ServiceTestBase extends ServerTestBase {

    /** A camera app that answers ACTION_IMAGE_CAPTURE (the test writes its picture), and the camera granted. */
    @Before
    public void cameraApp() throws Exception {
        // FileProvider keeps the folders of its first use, and each test has other ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** Logs in through LoginActivity and returns the dashboard it opens. */
    protected static DashboardActivity dashboard(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.home_userNameText)).setText(email);
        ((EditText) login.findViewById(R.id.home_passwordText)).setText(password);
        login.findViewById(R.id.home_loginButton).performClick();
        return next(login, DashboardActivity.class);
    }

    /** Waits until from starts an activity of class cls, then creates and resumes it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent started = nextIntent(from, cls.getSimpleName());
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the next started activity's intent; taken off both of Robolectric's lists. */
    protected static Intent nextIntent(Activity from, String what) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, what);
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(started[0])) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        return started[0];
    }

    /** Hands child's result to parent, as the system does when child finishes. */
    protected static void giveResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        Intent started = child.getIntent();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and taps the dashboard's service tile: the scan screen. */
    protected static ServiceToolScanActivity scanScreen(String email, String password) {
        DashboardActivity dashboard = dashboard(email, password);
        ((GridView) dashboard.findViewById(R.id.dashboard_grid_id)).performItemClick(null, 3, 3);
        return next(dashboard, ServiceToolScanActivity.class);
    }

    /** Types the serial on the scan screen and taps Next: the actions screen, once it has checked the serial. */
    protected static ServiceActionsActviity actionsFor(ServiceToolScanActivity scan, String serial) {
        ((EditText) scan.findViewById(R.id.service_tool_serial_text)).setText(serial);
        scan.findViewById(R.id.service_tool_next_button).performClick();
        ServiceActionsActviity actions = next(scan, ServiceActionsActviity.class);
        idleUntil(() -> !hudShowing(), "the component check");
        return actions;
    }

    /** As tech@acme.test (account 7): the actions screen of the serial. */
    protected static ServiceActionsActviity openComponent(String serial) {
        return actionsFor(scanScreen("tech@acme.test", "tech43"), serial);
    }

    protected static boolean hudShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && !(d instanceof AlertDialog) && d.isShowing();
    }

    /**
     * Taps the button that starts the camera, writes a picture where the camera was told to, and answers RESULT_OK.
     */
    protected static void takePhoto(Activity activity, int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        Intent capture = nextIntent(activity, "the camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Waits for the latest alert dialog to show the given message, then returns it. */
    protected static AlertDialog alert(int messageId) {
        String message = app().getString(messageId);
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        }, "alert " + message);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Seed.Event event(int id) {
        for (Seed.Event e : StubServer.data().serviceEvents) {
            if (e.serviceEventId == id) {
                return e;
            }
        }
        return null;
    }
}
