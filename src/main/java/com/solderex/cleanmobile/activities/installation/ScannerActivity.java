/*
 * A full-screen camera barcode reader that hands the first decoded text back to its caller and
 * closes. The scanner view is built once in onCreate, wired and started in onResume and stopped in
 * onPause, so the camera runs only while the screen is in front. handleResult puts the text in the
 * result intent under BARCODE_SCANNER_RESULTS_KEY, sets RESULT_OK and finishes.
 */
package com.solderex.cleanmobile.activities.installation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads a barcode with the camera and returns its text under BARCODE_SCANNER_RESULTS_KEY.
 */
public class ScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    public static final String BARCODE_SCANNER_RESULTS_KEY = "barcode_scanner_results";
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is attached again on every resume, just before the camera restarts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here frees the camera each time the screen leaves the foreground; onResume
        // starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent result = new Intent();
        result.putExtra(BARCODE_SCANNER_RESULTS_KEY, rawResult.getText());
        setResult(RESULT_OK, result);
        // Finishing right after the first result means each launch returns exactly one code.
        finish();
    }
}
