/*
 * Lets the user enter or camera-scan a barcode for one component of the station held by the
 * CleanMobileLoader singleton, and checks it with the service before moving on. onCreate uses
 * workingStation.workingComponentNumber to pick the component and its highlight image, then stores
 * that component as the loader's workingComponent. It prefills the text and enables the next
 * button only while the text is non-empty. Next saves the text into the component and shows a
 * spinner while the loader asks the service; "Ok" or "-5" opens ComponentTypeActivity, and any
 * other code opens an error or account-switch dialog. A camera scan needs permission, launches
 * ScannerActivity and writes its result into the text field.
 */
package com.solderex.cleanmobile.activities.installation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ComponentScanActivity extends InstallActivityBase {
    private TextView bctext;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Both permissions are requested together, though verifyCameraPermissions only checks CAMERA,
     * and onRequestPermissionsResult only reads the first grant result.
     */
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Button nextb;
    /**
     * Boxed and null until showCameraScanActivity first runs; it is overwritten on every call.
     */
    Boolean hasCameraPermission;
    CompositeDisposable compositeDisposable;
    /**
     * The subscription of the request in flight, also added to compositeDisposable; the callback
     * disposes it as soon as a result or an error arrives.
     */
    Disposable getServiceDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_scan);

        // Create the CompositeDisposable
        compositeDisposable = new CompositeDisposable();
        // Enable animations
        this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        //let's get the info from the current station
        BBSStationInfo currentStation = CleanMobileLoader.getInstance().workingStation;
        // Without a working station no view is wired up: bctext stays null and the next button
        // keeps whatever state the layout gives it.
        if (currentStation!=null){
            ImageView iv = (ImageView) findViewById(R.id.scan_view_components_image);
            if (iv !=null) {
                // Slot to side, for example numComponents 3 and workingComponentNumber 2 gives the
                // centre image and centre component; with 2 components any number but 1 means
                // right, and any count other than 2 or 3 is treated as a single component on the
                // left side.
                switch (currentStation.numComponents) {
                    case 2:
                        if (currentStation.workingComponentNumber == 1) {
                            iv.setImageResource(R.drawable.component_2_left_selected);
                            // The choice is written to the shared loader so later screens work on
                            // the same component; it only happens when the image view exists,
                            // otherwise workingComponent keeps its previous value.
                            CleanMobileLoader.getInstance().workingComponent = currentStation.findComponent(ComponentInfo.component_side_left);
                        } else {
                            iv.setImageResource(R.drawable.component_2_right_selected);
                            CleanMobileLoader.getInstance().workingComponent = currentStation.findComponent(ComponentInfo.component_side_right);
                        }
                        break;
                    case 3:
                        if (currentStation.workingComponentNumber == 1) {
                            iv.setImageResource(R.drawable.component_3_left_selected);
                            CleanMobileLoader.getInstance().workingComponent = currentStation.findComponent(ComponentInfo.component_side_left);
                        } else if (currentStation.workingComponentNumber == 2) {
                            iv.setImageResource(R.drawable.component_3_center_selected);
                            CleanMobileLoader.getInstance().workingComponent = currentStation.findComponent(ComponentInfo.component_side_center);
                        } else {
                            iv.setImageResource(R.drawable.component_3_right_selected);
                            CleanMobileLoader.getInstance().workingComponent = currentStation.findComponent(ComponentInfo.component_side_right);
                        }
                        break;
                    default:
                        iv.setImageResource(R.drawable.component_single_selected);
                        CleanMobileLoader.getInstance().workingComponent = currentStation.findComponent(ComponentInfo.component_side_left);
                        break;
                }
            }
            //and populate the barcode view
            String barcode = CleanMobileLoader.getInstance().workingComponent.barCode;
            bctext =(TextView) findViewById(R.id.component_barcode_text);
            //and add a listener to the text so we can enable the next button when we have data
            if (bctext != null) {
                // The watcher keeps the next button in step with the text: non-empty enables it
                // and colours it orange, and empty disables it with the disabled colour.
                bctext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // nextb is only assigned after this listener is added, hence the null
                        // check for any change that fires before then.
                        if (nextb != null) {
                            if (s.length() > 0) {
                                nextb.setEnabled(true);
                                nextb.setBackgroundColor(ContextCompat.getColor(nextb.getContext(), R.color.button_orange));
                            } else {
                                nextb.setEnabled(false);
                                nextb.setBackgroundColor(ContextCompat.getColor(nextb.getContext(), R.color.button_orange_disabled));
                            }
                        }
                    }
                });
            }
            //and get a reference to the next button so it can be enabled later
            nextb =(Button)findViewById(R.id.install_scan_next_button);
            // Start disabled; the prefill below re-enables it if a barcode is already stored.
            if (nextb!=null) {
                nextb.setEnabled(false);
                nextb.setBackgroundColor(ContextCompat.getColor(nextb.getContext(), R.color.button_orange_disabled));
            }
            // setText also fires the watcher above, which applies the same enabled state the block
            // below sets directly.
            if (barcode.length() > 0 && bctext != null) {
                bctext.setText(barcode);
                if (nextb != null) {
                    nextb.setEnabled(true);
                    nextb.setBackgroundColor(ContextCompat.getColor(nextb.getContext(), R.color.button_orange));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing every collected subscription here stops network callbacks from reaching this
        // activity after it is destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.component_scan_linear_layout);
    }

    /**
     * The text is saved into the working component before the request, so it stays there whether
     * the check succeeds or fails.
     */
    public void showNextScanActivity(View view) {
        String editBoxText = bctext.getText().toString();
        //save the entered barcode to the working component
        CleanMobileLoader.getInstance().workingComponent.barCode = editBoxText;
        // Not cancellable, so the spinner stays until getServiceInfoComplete or
        // getServiceInfoFailed dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel("")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        //Lets see if we have an account if not error
        if (CleanMobileApplication.accountList.size() > 0 && CleanMobileApplication.selectedAccountIndex != -1) {
            // This needs a non-empty account list and a selected index; otherwise it fails with
            // "-3", which shows the cant_complete_operation message.
            CleanMobileLoader.getInstance().getServiceComponentInfo(this, new NetCallback<String>() {
                @Override
                public void returnResult(String codeString) {
                    if (getServiceDisposable != null) {
                        getServiceDisposable.dispose();
                    }
                    // Any other reply is passed on as an error code, for example "-2" shows
                    // serial_number_invalid and "-4" shows serial_invalid_cant_switch.
                    if (!"Ok".equalsIgnoreCase(codeString) && !"-5".equalsIgnoreCase(codeString)) { // -5 also counts as success
                        getServiceInfoFailed(codeString);
                    }
                    else{
                        getServiceInfoComplete();
                    }
                }

                @Override
                public void returnError(String message) {
                    // The error text is used as a code: a message that is not an integer fails to
                    // parse, leaves errCode at -3 and shows cant_complete_operation.
                    getServiceInfoFailed(message);
                    if (getServiceDisposable != null) {
                        getServiceDisposable.dispose();
                    }
                }

                @Override
                public void returnDisposable(Disposable d) {
                    // Kept on its own for the early dispose in the callbacks and in the composite
                    // for the dispose in onDestroy.
                    getServiceDisposable = d;
                    compositeDisposable.add(d);
                }
            });
        }
        else{
            getServiceInfoFailed("-3");
        }
    }

    public void getServiceInfoComplete() {
        hud.dismiss();
        // A null action is ignored here; shouldProceed only needs bctext to open the type screen.
        shouldProceed(null);
    }

    /**
     * Dismisses the spinner on the calling thread, then builds and shows the dialog on the UI
     * thread.
     */
    public void getServiceInfoFailed(String errorCode) {
        hud.dismiss();
        ComponentScanActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog;
                TextView titleTextView = new TextView(ComponentScanActivity.this);
                titleTextView.setText(R.string.error);
                titleTextView.setPadding(10, 20, 10, 10);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextSize(20);
                AlertDialog.Builder builder = new AlertDialog.Builder(ComponentScanActivity.this);
                builder.setCustomTitle(titleTextView);
                // Default used when errorCode does not parse as an int.
                int errCode = -3;
                // OK finishes with RESULT_OK; in the account branch below this positive button is
                // replaced by switch_accounts.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                public void onClick(DialogInterface dialog, int which) {
                     Intent returnIntent = new Intent();
                     setResult(RESULT_OK, returnIntent);
                     finish();
                     overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                try {
                    errCode = Integer.parseInt(errorCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (errCode == -1) {
                    builder.setMessage(R.string.network_unavailable);
                } else if (errCode == -2) {
                    builder.setMessage(R.string.serial_number_invalid);
                } else if (errCode == -3) {
                    builder.setMessage(R.string.cant_complete_operation);
                } else if (errCode == -4) {
                    builder.setMessage(R.string.serial_invalid_cant_switch);
                } else {
                    // Any other integer, positive or negative, is treated as an account id: for
                    // "42" the dialog names the account found for "42" and offers to switch to its
                    // index.
                    String message = CleanMobileLoader.getInstance().getAccountNameForAccountId(errorCode);
                    final int switchAccountIndex = CleanMobileLoader.getInstance().getAccountIndexForAccountId(errorCode);
                    builder.setMessage(String.format(getString(R.string.serial_invalid_switch), message));
                    builder.setPositiveButton(R.string.switch_accounts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switching sets the global selected account, calls resetAccountInfo,
                            // then moves to the type screen through shouldProceed("") without
                            // repeating the service check.
                            CleanMobileApplication.selectedAccountIndex = switchAccountIndex;
                            resetAccountInfo();
                            shouldProceed("");
                        }
                    });
                    builder.setNegativeButton(R.string.dont_switch, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes this screen with RESULT_OK, the same result as the
                            // plain OK button.
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    });
                }

                dialog = builder.create();
                dialog.show();
                //This line centers the text make sure to use the correct id for your message or it might not work.
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * The action is ignored. This activity is not finished, so coming back from the type screen
     * returns here.
     */
    @Override
    public void shouldProceed (String action){
        //let's check we have everything.
        if (bctext !=  null) {
            Intent i= new Intent(ComponentScanActivity.this, ComponentTypeActivity.class);
            startActivity(i);
        }
    }

    public void showCameraScanActivity(View view) {
        // When permission is missing the request is fired and nothing opens; after a grant,
        // onRequestPermissionsResult calls this again with a null view.
        hasCameraPermission = (verifyCameraPermissions (this)==PackageManager.PERMISSION_GRANTED);
        if (hasCameraPermission) {
            Intent intent = new Intent(this, ScannerActivity.class);
            // Request code 1 is the one onActivityResult handles.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            setResult(Activity.RESULT_FIRST_USER, i); //Activity.RESULT_FIRST_USER means went back not next
            finish();
            // Uses the reverse slide animation from the one used when moving forward.
            overridePendingTransition(R.anim.pull_out_to_left, R.anim.hold);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the scanner request (1) is handled, and only a RESULT_OK reply. Setting the text
        // fires the watcher, so a non-empty scan enables next.
        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    String newcode = intent.getStringExtra(ScannerActivity.BARCODE_SCANNER_RESULTS_KEY);
                    if (bctext !=null) {
                        bctext.setText(newcode);
                    }
                 }
                 break;
        }
    }

    /**
     * Returns the status from before any prompt: the request is asynchronous, and its answer
     * arrives in onRequestPermissionsResult under REQUEST_CAMERA (2).
     */
    public static int verifyCameraPermissions(Activity activity) {
        // Check if we have camera permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, REQUEST_CAMERA);
        }
        return permission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // Index 0 is CAMERA, the first entry of PERMISSIONS_CAMERA.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showCameraScanActivity(null);
                } else {
                    // After a denial the scan button stays disabled for this activity instance;
                    // typing a barcode still works.
                    Button scanButton = (Button) findViewById(R.id.install_scan_barcode_button);
                    if (scanButton != null) {
                        scanButton.setEnabled(false);
                        scanButton.setBackgroundColor(ContextCompat.getColor(scanButton.getContext(), R.color.button_orange_disabled));
                    }
                    ComponentScanActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog dialog;
                            TextView titleTextView = new TextView(ComponentScanActivity.this);
                            titleTextView.setText(R.string.photo_error);
                            titleTextView.setPadding(10, 20, 10, 10);
                            titleTextView.setGravity(Gravity.CENTER);
                            titleTextView.setTextSize(20);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ComponentScanActivity.this);
                            builder.setCustomTitle(titleTextView);
                            // The OK button only closes the dialog.
                            builder.setMessage(R.string.camera_access);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                //do nothing but show alert message that we cant take photos without photo permission
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dialog = builder.create();
                            dialog.show();
                            //This line centers the text make sure to use the correct id for your message or it might not work.
                            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                        }
                    });
                }
                break;
            }
            // Other request codes are ignored.
            default: {
            }
        }
    }

}
