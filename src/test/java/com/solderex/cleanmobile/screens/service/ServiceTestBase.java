package com.solderex.cleanmobile.screens.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;
import com.solderex.cleanmobile.screens.ScreenTestBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

/** Steps of the service-tool screen tests: the scan screen, a component's actions, a photo across recreation. */
public abstract class ServiceTestBase extends ScreenTestBase {

    /** Logs in and taps the dashboard's service tile: the scan screen. */
    protected static ServiceToolScanActivity scanScreen(String email, String password) {
        DashboardActivity dashboard = dashboard(email, password);
        tile(dashboard, SERVICE);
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

    /** Whether a progress HUD is up: a showing dialog that is not an alert, under a later one too. */
    protected static boolean hudShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof AlertDialog)) {
                return true;
            }
        }
        return false;
    }

    /** As next, but keeps the screen's controller (to pause or recreate it), and lets no answer land yet. */
    protected static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup();
    }

    /**
     * As takePhoto with the camera button, but the system recreates the screen while the camera app is in front
     * (a rotation, low memory): the camera answers the new screen, which is returned.
     */
    protected static <T extends Activity> T photoAcrossRecreation(ActivityController<T> screen, View button) throws Exception {
        button.performClick();
        Intent capture = nextIntent(screen.get(), "the camera");
        try (OutputStream os = app().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        screen.recreate();
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        return screen.get();
    }
}
