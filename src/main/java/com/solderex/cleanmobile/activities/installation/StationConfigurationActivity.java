/*
 * Starts an install by putting a fresh station into the loader singleton and clearing its working
 * component and ordered routes. The user then picks a component count of 1, 2 or 3 with three
 * radio-style buttons. onClick maps the tapped button to a count, drops the scanned components
 * when the count changes, and redraws the radios. showNextScanActivity resets the component
 * counter and opens the scan screen. All state passes through the loader singleton, not through
 * intent extras.
 */
package com.solderex.cleanmobile.activities.installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;

/**
 * First step of an install, from the dashboard: a new station, and how many components it has
 * (1, 2 or 3). The components are then scanned one by one, starting with the first.
 */
public class StationConfigurationActivity extends InstallActivityBase implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_configuration);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        // A new station on each creation keeps the components of an earlier install out of this
        // one.
        CleanMobileLoader.getInstance().workingStation = new BBSStationInfo();
        CleanMobileLoader.getInstance().workingComponent = null;
        CleanMobileLoader.getInstance().workingOrderedRoutesMap = null;
        ((RelativeLayout) findViewById(R.id.station_config_1_button)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.station_config_2_button)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.station_config_3_button)).setOnClickListener(this);
        // The radios start from the new station's default count; when that default is not 1, 2 or
        // 3, no radio shows as active.
        setButtonImages(CleanMobileLoader.getInstance().workingStation.numComponents);
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.station_config_linear_layout);
    }

    /**
     * At most one radio is active, the one matching the count; any other count leaves all three
     * plain.
     */
    private void setButtonImages(int numComponents) {
        ((ImageView) findViewById(R.id.station_config_1_buttonImage)).setImageResource(numComponents == 1 ? R.drawable.btn_radio_active : R.drawable.btn_radio);
        ((ImageView) findViewById(R.id.station_config_2_buttonImage)).setImageResource(numComponents == 2 ? R.drawable.btn_radio_active : R.drawable.btn_radio);
        ((ImageView) findViewById(R.id.station_config_3_buttonImage)).setImageResource(numComponents == 3 ? R.drawable.btn_radio_active : R.drawable.btn_radio);
    }

    @Override
    public void onClick(View view) {
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        // Any view other than the 2 and 3 buttons counts as 1, so the 1 button needs no test of
        // its own.
        int numComponents = view.getId() == R.id.station_config_3_button ? 3
                : view.getId() == R.id.station_config_2_button ? 2 : 1;
        // Tapping the count that is already chosen keeps the components scanned so far.
        if (numComponents != station.numComponents) {
            // The components scanned for another count don't belong to this one.
            station.components.clear();
            station.numComponents = numComponents;
        }
        setButtonImages(numComponents);
    }

    /**
     * The Next button (android:onClick).
     */
    public void showNextScanActivity(View view) {
        // ComponentScanActivity counts the components from 1.
        CleanMobileLoader.getInstance().workingStation.workingComponentNumber = 1;
        startActivity(new Intent(this, ComponentScanActivity.class));
    }
}
