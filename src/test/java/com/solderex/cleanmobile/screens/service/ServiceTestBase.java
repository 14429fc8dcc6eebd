package com.solderex.cleanmobile.screens.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;
import com.solderex.cleanmobile.screens.ScreenTestBase;

/** Steps of the service-tool screen tests: the scan screen, a component's actions. */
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

    /** Whether the progress HUD is up (the latest dialog, if showing and not an alert). */
    protected static boolean hudShowing() {
        Dialog d = dialog();
        return d != null && !(d instanceof AlertDialog);
    }
}
