package com.solderex.cleanmobile.screens;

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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;
import com.solderex.cleanmobile.activities.installation.ScannerActivity;
import com.solderex.cleanmobile.dialogs.SettingsDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Steps shared by the screen tests, all from the app's start: log in, move between screens, answer the camera. */
public abstract class ScreenTestBase extends ServerTestBase {
    /** The dashboard's tiles. */
    protected static final int ACCOUNTS = 0, FULLNESS = 1, ALERTS = 2, SERVICE = 3, INSTALL = 4;

    /** A device with a camera app (the test answers it), the public Pictures directory, and the camera allowed. */
    @Before
    public void device() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("cleanmobile", 0);
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    protected static LoginActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return login;
    }

    /** Types the user name and password and taps Log in. */
    protected static void logIn(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.home_userNameText)).setText(email);
        ((TextView) login.findViewById(R.id.home_passwordText)).setText(password);
        login.findViewById(R.id.home_loginButton).performClick();
    }

    /** Starts the app, logs in and returns the dashboard once it has loaded (or put up a dialog). */
    protected static DashboardActivity dashboard(String email, String password) {
        return dashboard(launch(), email, password);
    }

    /** Logs in on a login screen and returns the dashboard once it has loaded. */
    protected static DashboardActivity dashboard(LoginActivity login, String email, String password) {
        logIn(login, email, password);
        return loaded(next(login, DashboardActivity.class));
    }

    protected static DashboardActivity loaded(DashboardActivity dashboard) {
        idleUntil(() -> !shown(dashboard, R.id.dashboard_loadingLayout) || dialog() != null, "the dashboard");
        return dashboard;
    }

    /** Taps a dashboard tile. */
    protected static void tile(DashboardActivity dashboard, int position) {
        GridView grid = dashboard.findViewById(R.id.dashboard_grid_id);
        grid.performItemClick(null, position, position);
        idle();
    }

    /** Opens fullness or alerts from the dashboard and waits for the list or map to load. */
    protected static <T extends Activity> T open(DashboardActivity dashboard, int tile, Class<T> cls) {
        tile(dashboard, tile);
        T screen = next(dashboard, cls);
        waitLoaded(screen);
        return screen;
    }

    protected static void waitLoaded(Activity screen) {
        int overlay = screen instanceof CompactorMapActivity ? R.id.compactorMap_loadingLayout : R.id.compactorList_loadingLayout;
        idleUntil(() -> !shown(screen, overlay), "the data of " + screen.getClass().getSimpleName());
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The showing dialog opened last, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for the next activity from starts; its intent, taken off both of Robolectric's lists. */
    protected static Intent nextIntent(Activity from, String what) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, what);
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(started[0])) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        return started[0];
    }

    /** Waits until from starts an activity and checks it is a cls: its intent. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent started = nextIntent(from, cls.getSimpleName());
        assertEquals(cls.getName(), String.valueOf(started.getComponent() != null ? started.getComponent().getClassName() : started));
        return started;
    }

    /** Waits until from starts an activity, checks it is a cls, then creates and resumes it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, started(from, cls)).setup().get();
        idle();
        return activity;
    }

    /** Hands child's result to parent, as the system does when child finishes. */
    protected static void giveResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps a view, which must be shown and enabled, and lets the main looper run. */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        assertTrue("not enabled: " + activity.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the latest alert dialog to show the message (a string resource and its arguments), and returns it. */
    protected static AlertDialog alert(int messageId, Object... args) {
        String message = app().getString(messageId, args);
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        }, "alert " + message);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Taps the button that starts the camera; as the camera app, writes a picture where asked and answers RESULT_OK. */
    protected static void takePhoto(Activity activity, int buttonId) throws Exception {
        tap(activity, buttonId);
        Intent capture = nextIntent(activity, "the camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Taps the scan button; the back camera's preview shows the serial as a Code 128 barcode; the scanner answers. */
    protected static void scanBarcode(Activity screen, int buttonId, String serial) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        tap(screen, buttonId);
        ScannerActivity scanner = next(screen, ScannerActivity.class);
        Camera camera = ((ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame (NV21: the luminance plane, then the colour) showing the barcode
        BitMatrix code = new MultiFormatWriter().encode(serial, BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + size.height / 4) * size.width + x + 20] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        giveResult(screen, scanner);
    }

    /** Waits until from starts cls with FLAG_ACTIVITY_CLEAR_TOP (back to a screen further down). */
    protected static void assertBackTo(Activity from, Class<? extends Activity> cls) {
        assertTrue((started(from, cls).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Settings, then the mode's exit row (exitText): back to the dashboard, and the screen finishes. */
    protected static void leaveMode(Activity screen, int settingsButton, int exitText) {
        tap(screen, settingsButton);
        ListView modes = ((SettingsDialog) dialog()).findViewById(R.id.settings_mode_action_list);
        assertEquals(app().getString(exitText), modes.getAdapter().getItem(0));
        modes.performItemClick(modes.getAdapter().getView(0, null, modes), 0, 0);
        idle();
        assertBackTo(screen, DashboardActivity.class);
        assertTrue(screen.isFinishing());
    }
}
