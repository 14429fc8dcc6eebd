/*
 * Collects the description of a service issue or inspection, and for reports also its category,
 * then captures a photo and moves on. The working station's actionType picks report or inspect
 * mode, which sets the hints and decides whether the category row shows. takeAPhoto refuses to
 * continue until the required fields are filled, then starts the camera writing into a new temp
 * file shared through FileProvider. When the capture returns RESULT_OK, the photo joins the
 * station's photo list, the description is stored on the station and ServiceToolPhotoActivity
 * starts. The category comes back from ServiceIssueListActivity under request code 1.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import java.io.File;
import java.io.IOException;

public class ServiceReportIssueActivity extends InstallActivityBase {

    /**
     * Its text is required in both modes and is copied to the station before the next screen
     * starts.
     */
    TextView textDescription;
    /**
     * Assigned only in report mode; in inspect mode it stays null.
     */
    TextView categoryText;
    Button photoButton;
    /**
     * Differs from request code 1, used for the issue list, so onActivityResult can tell the two
     * results apart.
     */
    static final int REQUEST_TAKE_PHOTO = 2;
    /**
     * Holds the last answer from verifyCameraPermissions.
     */
    private Boolean hasCameraPermission;

    private File captureFile;
    /**
     * The URI the camera writes into; saved across recreation because onActivityResult reads it.
     */
    private Uri mCurrentPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_report_issue);

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

        captureFile = null;
        // Restores the capture URI if this activity was recreated, for example while the camera
        // app was in front.
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
        }

        //---[ set the serial number label ]---
        String serialNumber = station.findComponent(0).barCode;

        TextView serialNumberText = (TextView) findViewById(R.id.service_serialnumber_text);
        if (serialNumber != null)
            serialNumberText.setText(serialNumber);

        textDescription= (TextView) findViewById(R.id.service_issue_description);
        photoButton = (Button) findViewById(R.id.service_add_photo_button);

        RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.categoryView);

        TextView subTitle = (TextView) findViewById(R.id.subTitle);
        // Report mode shows the category row with the station's current issue type. Inspect mode
        // hides the row but keeps its space, and any other actionType leaves the layout's
        // defaults.
        if (station.actionType == BBSStationInfo.report_type) {
            subTitle.setText(R.string.report_issue);
            textDescription.setHint(R.string.issue_description);

            categoryText = (TextView) findViewById(R.id.categoryText);
            categoryText.setText(station.serviceIssueReportType);

            categoryLayout.setVisibility(View.VISIBLE);
        }
        else if (station.actionType == BBSStationInfo.inspect_type) {
            subTitle.setText(R.string.inspect_component);
            textDescription.setHint(R.string.inspection_comments);

            categoryLayout.setVisibility(View.INVISIBLE);
        }

        textDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even one that empties the field, enables the photo button; takeAPhoto
                // still checks that the text is not empty.
                if (photoButton != null)
                    photoButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; onActivityResult still needs the capture's URI.
        outState.putParcelable("photoUri", mCurrentPhotoUri);
    }

    /**
     * Returns false while the label still equals getString(R.string.select), and true once a
     * category has replaced it. Only called in report mode, where categoryText is assigned in
     * onCreate.
     */
    public boolean isCategoryReady() {

        String title = categoryText.getText().toString();

        if (title.equals(getString(R.string.select)))
            return false;

        return true;
    }

    public void showServiceIssueListActivity(View view) {

        // Opens the issue-type picker under request code 1; onActivityResult applies its choice.
        Intent intent = new Intent(this, ServiceIssueListActivity.class);
        startActivityForResult(intent, 1);

        if (photoButton != null)
            photoButton.setEnabled(true);
    }

    @Override
    public void takeAPhoto(View view) {

        // Check to see if any of the EditTexts have the focus and close keyboard
        View field = getCurrentFocus();
        // The keyboard is hidden using the tapped view's window token.
        if (field != null) {
            field.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

        // Any non-empty text counts, even spaces alone.
        boolean descriptionReady = false;
        if (textDescription.getText().toString().length() > 0)
            descriptionReady = true;

        // Report mode needs both a description and a chosen category, and every other mode needs
        // only the description. For example, in report mode with text entered but the label still
        // on the select prompt, the not-finished alert shows and no photo is taken.
        if (station.actionType == BBSStationInfo.report_type) {
            if (!descriptionReady || !isCategoryReady()) {
                showNotFinishedAlert();
                return;
            }
        } else {
            if (!descriptionReady) {
                showNotFinishedAlert();
                return;
            }
        }

        // When permission is not granted, the method ends without requesting a photo.
        hasCameraPermission = verifyCameraPermissions();

        if (hasCameraPermission) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // resolveActivity returns null when no app can handle the capture intent, and then
            // nothing happens.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go

                captureFile = null;

                try {
                    // The file goes in the app's external pictures folder, named from the current
                    // time in milliseconds plus the characters createTempFile adds, ending in
                    // ".jpg".
                    captureFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg",
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    // The FileProvider URI lets the camera app write into this app's file; the
                    // authority string must match the provider declared for the app.
                    mCurrentPhotoUri = FileProvider.getUriForFile(this, "com.solderex.cleanmobile.provider", captureFile);

                    // With EXTRA_OUTPUT set, the full-size photo lands in captureFile rather than
                    // in the result Intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (IOException e) {
                    // Error occurred while creating the File
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView titleView = new TextView(ServiceReportIssueActivity.this);
                            titleView.setText(R.string.photo_error);
                            titleView.setPadding(10, 20, 10, 10);
                            titleView.setGravity(Gravity.CENTER);
                            titleView.setTextSize(20);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceReportIssueActivity.this);
                            builder.setCustomTitle(titleView);
                            builder.setMessage(R.string.unable_to_create_file);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();

                            TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
                            messageView.setGravity(Gravity.CENTER);
                        }
                    });
                }
           }

        }
    }

    /**
     * Shows an error dialog whose message is the given string resource.
     */
    private void showNoPermissionsAlert(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView titleView = new TextView(ServiceReportIssueActivity.this);
                titleView.setText(R.string.error);
                titleView.setPadding(10, 20, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceReportIssueActivity.this);
                builder.setCustomTitle(titleView);
                builder.setMessage(message);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
    }

    public void showNotFinishedAlert() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView titleView = new TextView(ServiceReportIssueActivity.this);
                titleView.setText(R.string.error);
                titleView.setPadding(10, 20, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceReportIssueActivity.this);
                builder.setCustomTitle(titleView);
                builder.setMessage(R.string.unable_to_create_file);

                // The message depends on the mode: the report text in report mode, the inspection
                // text otherwise.
                BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
                if (station.actionType == BBSStationInfo.report_type)
                    builder.setMessage(R.string.report_issue_not_finished);
                else
                    builder.setMessage(R.string.inspection_not_finished);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
    }

    public void showNextScanActivity(View view) {

        // Copies the description onto the station before starting ServiceToolPhotoActivity. The
        // view argument is not read, so onActivityResult can pass null.
        Intent intent = new Intent(this, ServiceToolPhotoActivity.class);

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

        station.serviceIssueReportText = textDescription.getText().toString();

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

        // Request code 1 is the issue picker: the chosen title updates both the label and the
        // station's serviceIssueReportType.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String issueTitle = data.getStringExtra(ServiceIssueListActivity.SERVICE_ISSUE_KEY);
                categoryText.setText(issueTitle);

                station.serviceIssueReportType = issueTitle;
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // A cancelled capture adds nothing and leaves this screen open.
            if (resultCode == Activity.RESULT_OK) {

                try {

                    // An IOException here is only printed; the photo is still added below.
                    getCorrectlyOrientedImageFromUri(this, mCurrentPhotoUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The same capture URI serves as both PhotoItem URIs, with an empty comment.
                PhotoItem photo = new PhotoItem(mCurrentPhotoUri, mCurrentPhotoUri, "");
                station.photosArray.add(photo);

                // Each successful capture moves straight on to the next screen.
                showNextScanActivity(null);
            }
        }
    }
}
