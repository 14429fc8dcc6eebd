/*
 * Confirms a finished install from the working station. It lists the serials of all its
 * components, joined with commas, along with its description. The Done button and the back key
 * both go through exitInstall to the dashboard, which closes the flow's screens.
 */
package com.solderex.cleanmobile.activities.installation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;

/**
 * Last step of an install: the station is installed. Done or back leaves the flow for the
 * dashboard, so the confirm screen can't create the station twice.
 */
public class InstallationResultActivity extends InstallActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_result);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        StringBuilder serials = new StringBuilder();
        // Example: components with bar codes A1 and B2 give "A1, B2". No components give an empty
        // string.
        for (ComponentInfo component : station.components) {
            if (serials.length() > 0) {
                serials.append(", ");
            }
            serials.append(component.barCode);
        }
        TextView details = (TextView) findViewById(R.id.installation_result_details);
        // Formatted in the device's default locale, unlike the US-locale formats on the other
        // screens.
        details.setText(String.format(getString(R.string.installation_result_details), serials, station.description));
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.installation_result_linear_layout);
    }

    /**
     * The Done button (android:onClick).
     */
    public void showDashboard(View view) {
        exitInstall();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back, which would only finish this
        // screen and show the one below it, never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitInstall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
