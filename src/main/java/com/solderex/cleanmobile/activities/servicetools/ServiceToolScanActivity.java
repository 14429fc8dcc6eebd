package com.solderex.cleanmobile.activities.servicetools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.activities.installation.ScannerActivity;
import com.solderex.cleanmobile.net.CleanMobileLoader;

/**
 * Entry of the service tool. The serial of the component to service is typed, scanned, or given
 * as the "serialNumber" extra (from a list row or a map popup, which goes straight on). Next makes
 * a new station in service mode for that serial and opens ServiceActionsActviity, which checks
 * the serial with the server.
 */
public class ServiceToolScanActivity extends InstallActivityBase {

    static final int REQUEST_SCAN = 1;

    private TextView serialText;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_tool_scan);

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        // The station exists from the start, so the header's settings open in service mode.
        createServiceStation();

        nextButton = (Button) findViewById(R.id.service_tool_next_button);
        serialText = (TextView) findViewById(R.id.service_tool_serial_text);
        // Next is enabled only while the field has text.
        serialText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(s.length() > 0);
                nextButton.setBackgroundColor(ContextCompat.getColor(ServiceToolScanActivity.this,
                        s.length() > 0 ? R.color.button_orange : R.color.button_orange_disabled));
            }
        });

        String serialNumber = getIntent().getStringExtra("serialNumber");
        if (serialNumber != null) {
            serialText.setText(serialNumber);
            if (savedInstanceState == null) {
                showServiceActions(null);
            }
        }
    }

    private BBSStationInfo createServiceStation() {
        BBSStationInfo station = new BBSStationInfo();
        station.mode = BBSStationInfo.service_mode;
        CleanMobileLoader.getInstance().workingStation = station;
        CleanMobileLoader.getInstance().workingComponent = station.findComponent(0);
        return station;
    }

    /**
     * Next: a fresh station for the serial in the field, so nothing of an earlier component stays.
     */
    public void showServiceActions(View view) {
        BBSStationInfo station = createServiceStation();
        station.findComponent(0).barCode = serialText.getText().toString();
        startActivity(new Intent(this, ServiceActionsActviity.class));
    }

    public void showCameraScanActivity(View view) {
        // Without the camera permission it is asked for; the base calls takeAPhoto on a grant.
        if (verifyCameraPermissions()) {
            startActivityForResult(new Intent(this, ScannerActivity.class), REQUEST_SCAN);
        }
    }

    /**
     * Here the camera reads a barcode rather than taking a photo.
     */
    @Override
    public void takeAPhoto(View view) {
        showCameraScanActivity(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            serialText.setText(data.getStringExtra(ScannerActivity.BARCODE_SCANNER_RESULTS_KEY));
        }
    }
}
