/*
 * Takes one photo with the device camera for the loader's shared working station and uploads it
 * through a fixed chain of loader calls. takeAPhoto creates a temporary JPEG and hands its
 * FileProvider URI to the camera. onActivityResult queues a PhotoItem on the station, and
 * uploadPhotos shows a blocking progress HUD and starts the chain: storage credentials, component
 * info, the upload, the upload details, then the completion notice. Each step starts the next only
 * from its success callback, and every returnError goes to getServiceInfoFailed. Each ending
 * dialog clears the station's photo queue and finishes with RESULT_OK, and request disposables are
 * pooled so onDestroy can cancel those still running.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.net.UploadCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

public class ServiceAddPhotoActivity extends InstallActivityBase {

    /**
     * Request code given to startActivityForResult and checked in onActivityResult, so results
     * from other activities started by this screen are ignored here.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    Button photoButton;
    TextView textDescription;

    /**
     * Content URI the camera writes into; set in takeAPhoto, restored from the saved bundle in
     * onCreate, and used for both URIs of the queued PhotoItem.
     */
    private Uri mCurrentPhotoUri;
    private Boolean hasCameraPermission;
    /**
     * Temporary file behind mCurrentPhotoUri; reset to null before each capture attempt so a
     * failed createTempFile leaves no stale reference, and not restored after recreation.
     */
    private File captureFile;    
    
    /**
     * Pools the disposables of in-flight requests for onDestroy; the separate fields below let
     * each callback dispose its own request once it answers.
     */
    private CompositeDisposable compositeDisposable;
    private Disposable credsDisposable;
    private Disposable setPhotoDisposable;
    private Disposable getAssetDisposable;
    private Disposable notifyUploadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) 	{	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_add_photo);
        
        // Must exist before any request starts, because every returnDisposable adds straight into
        // it.
        compositeDisposable = new CompositeDisposable();

        // transitions
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        captureFile = null;
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
        }
        
        // These station fields are set on every creation, including the recreation that can happen
        // while the camera app is in front.
        station.mode = BBSStationInfo.photo_mode;
        // A photo added here belongs to no event.
        station.serviceEventId = 0;
        station.lastModified = "0";

        // set serial number
        String serial = station.findComponent(0).barCode;
        // The serial comes from the station's component at index 0; when its barCode is null the
        // view keeps the text the layout gives it.
        TextView tv = (TextView) findViewById(R.id.service_serialnumber_text);
        if (serial != null) {
            tv.setText(serial);
        }

        textDescription = (TextView) findViewById(R.id.service_add_photo_comments);
        photoButton = (Button) findViewById(R.id.service_add_photo_button);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; onActivityResult still needs the capture's URI.
        outState.putParcelable("photoUri", mCurrentPhotoUri);
    }

    /**
     * Empties the station's photo queue before the screen finishes; does nothing when there is no
     * working station.
     */
    public void clearPhotoList() {
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        if (station != null)
            station.photosArray.clear();
    }

    /**
     * When permission is granted and some app handles ACTION_IMAGE_CAPTURE, creates an empty JPEG
     * in the app's external Pictures directory and passes it as EXTRA_OUTPUT, so the full-size
     * image lands in that file rather than in the result intent. Without permission or a camera
     * app nothing happens.
     */
    @Override
    public void takeAPhoto(View view) {
        hasCameraPermission = verifyCameraPermissions();
        if (hasCameraPermission) {
            // Create intent to take a photo
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                captureFile = null;

                // create a filename
                String timestamp = String.valueOf(System.currentTimeMillis());

                // get file location
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                // Create the file the camera writes the photo into
                try {
                    // createTempFile adds a random part after the millisecond prefix, so two
                    // captures in the same millisecond still get distinct names; it throws
                    // IOException when the file cannot be created.
                    photoFile = File.createTempFile(timestamp, ".jpg", storageDir);
                    captureFile = photoFile;
                    // The authority must match a FileProvider declared for the app; the content
                    // URI lets the camera app write into this app-private file.
                    mCurrentPhotoUri = FileProvider.getUriForFile(this,
                            "com.solderex.cleanmobile.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);

                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (IOException ex) {
                    // The OK button only closes the dialog; the screen stays open and no camera is
                    // started.
                    runOnUiThread(new Runnable() {
                        public void run()  {
                            TextView title = new TextView(ServiceAddPhotoActivity.this);
                            title.setText(R.string.photo_error);
                            title.setPadding(10, 20, 10, 10);
                            title.setGravity(Gravity.CENTER);
                            title.setTextSize(20);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAddPhotoActivity.this);
                            builder.setCustomTitle(title);
                            builder.setMessage(R.string.unable_to_create_file);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // The dialog's message view exists only after show(), so centring it
                            // has to follow the show call.
                            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                            messageView.setGravity(Gravity.CENTER);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the tracked requests still pending so their callbacks do not run against a
        // destroyed screen; the photo upload hands back no disposable and is not in the pool.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * First step of the chain: fetches storage credentials and, on success, moves on to
     * getAssetInfo.
     */
    public void getPhotoCreds() {
        CleanMobileLoader.getInstance().getStorageCredentialsInfo(this, new NetCallback<String>() {
            @Override
            public void returnResult(String response) {
                // next
                getAssetInfo();

                // Disposing here touches only this step's request; the next step keeps its
                // disposable in a different field.
                if (credsDisposable != null) {
                    credsDisposable.dispose();
                }
            }

            @Override
            public void returnError(String e) {
                getServiceInfoFailed(e);

                if (credsDisposable != null) {
                    credsDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                // Kept in this step's field for disposal when it answers, and in the pool for
                // onDestroy.
                credsDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });
    }

    /**
     * Second step: fetches the station's component info and, on success, starts the photo upload.
     */
    public void getAssetInfo() {
        CleanMobileLoader.getInstance().getServiceMultipleComponentInfo(this, new NetCallback<String>() {
            @Override
            public void returnResult(String response) {

                // next
                uploadPhoto();

                if (getAssetDisposable != null) {
                    getAssetDisposable.dispose();
                }
            }

            @Override
            public void returnError(String e) {
                getServiceInfoFailed(e);

                if (getAssetDisposable != null) {
                    getAssetDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                getAssetDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });

    }

    /**
     * Third step: uploads the queued photo and, on success, sends the upload details.
     * UploadCallback reports no disposable, so onDestroy cannot cancel this request.
     */
    public void uploadPhoto() {
        CleanMobileLoader.getInstance().uploadPhoto(this, new UploadCallback() {
            @Override
            public void returnResult(String response) {
                // next
                setPhotoInfo();
            }

            @Override
            public void returnError(String e) {
                getServiceInfoFailed(e);
            }
        });
    }

    /**
     * Fourth step: sends the upload details and, on success, sends the completion notice.
     */
    public void setPhotoInfo() {
        CleanMobileLoader.getInstance().setPhotoUploadDetails(this, new NetCallback<String>() {
            @Override
            public void returnResult(String response) {

                // next
                notifyUploadComplete();

                if (setPhotoDisposable != null) {
                    setPhotoDisposable.dispose();
                }
            }

            @Override
            public void returnError(String e) {
                getServiceInfoFailed(e);

                if (setPhotoDisposable != null) {
                    setPhotoDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                setPhotoDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });
    }

    /**
     * Last step: on success hands over to photoUploadComplete for the success dialog.
     */
    public void notifyUploadComplete() {
        CleanMobileLoader.getInstance().notifyUpload(this, new NetCallback<String>() {
            @Override
            public void returnResult(String response) {
                photoUploadComplete();

                if (notifyUploadDisposable != null) {
                    notifyUploadDisposable.dispose();
                }
            }

            @Override
            public void returnError(String e) {
                getServiceInfoFailed(e);

                if (notifyUploadDisposable != null) {
                    notifyUploadDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                notifyUploadDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });
    }

    /**
     * Copies the current description onto the station, shows a non-cancellable spinner, then
     * starts the chain. hud is set here before any request runs, which the ending handlers rely on
     * because they dismiss it without a null check.
     */
    public void uploadPhotos() {
        CleanMobileLoader.getInstance().workingStation.photoComment = textDescription.getText().toString();
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel(getString(R.string.uploading_photo))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        getPhotoCreds();
    }

    /**
     * Success end of the chain: dismisses the spinner, and the dialog's OK clears the photo queue
     * and finishes with RESULT_OK.
     */
    public void photoUploadComplete() {
        hud.dismiss();

        runOnUiThread(new Runnable() {
            public void run()  {

                TextView title = new TextView(ServiceAddPhotoActivity.this);
                title.setText(R.string.photo_upload_success);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAddPhotoActivity.this);
                builder.setCustomTitle(title);
                builder.setMessage(R.string.photo_upload_success);
                builder.setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                clearPhotoList();
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK,returnIntent);

                                finish();
                                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });

    }

    /**
     * Dismisses the spinner and shows a dialog with a title but no message; OK clears the photo
     * queue and finishes with RESULT_OK like the other endings.
     */
    public void photoUploadFailed(int statusCode) {
        hud.dismiss();

        runOnUiThread(new Runnable() {
            public void run()  {

                TextView title = new TextView(ServiceAddPhotoActivity.this);
                title.setText(R.string.create_issue_failed);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAddPhotoActivity.this);
                builder.setCustomTitle(title);
                builder.setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                clearPhotoList();
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK,returnIntent);

                                finish();
                                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a completed capture of this request; a cancelled camera leaves the photo
        // queue untouched.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

            try {
                // The return value is discarded; an IOException is only logged and the photo is
                // still queued and uploaded with the same URI.
                getCorrectlyOrientedImageFromUri(this, mCurrentPhotoUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String photoComment = textDescription.getText().toString();
            // The same capture URI fills both URI slots of the item; the comment is the
            // description text at the moment the camera returns.
            PhotoItem photo = new PhotoItem(mCurrentPhotoUri, mCurrentPhotoUri, photoComment);

            station.photosArray.add(photo);

            // Starts the upload at once, so each successful capture sends just the one queued
            // photo before the screen ends.
            uploadPhotos();
        }
    }
    /**
     * Error end of the chain: every step's returnError lands here with the loader's error string,
     * which is parsed as an integer code to choose the message.
     */
    public void getServiceInfoFailed(final String e) {

        hud.dismiss();

        runOnUiThread(new Runnable() {
            public void run()  {

                TextView title = new TextView(ServiceAddPhotoActivity.this);
                title.setText(R.string.error);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAddPhotoActivity.this);
                builder.setCustomTitle(title);
                // OK clears the photo queue and still finishes with RESULT_OK, so the caller gets
                // the same result code as on success.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearPhotoList();
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });

                // For example, "-1" shows network_unavailable. "abc" fails to parse and shows
                // cant_complete_operation. "500" matches no case and shows it too.
                int errorCode = -3;
                try {
                    errorCode = Integer.parseInt(e);
                }
                catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                if (errorCode == -1)
                    builder.setMessage(R.string.network_unavailable);
                else if (errorCode == -2)
                    builder.setMessage(R.string.serial_number_invalid);
                else if (errorCode == -3)
                    builder.setMessage(R.string.cant_complete_operation);
                else if (errorCode == -4)
                    builder.setMessage(R.string.serial_invalid_cant_switch);
                else {

                    // Any code outside -4..-1 gets the generic message and a second dont_switch
                    // button. Both buttons clear the queue and finish with RESULT_OK.
                    builder.setMessage(R.string.cant_complete_operation);
                    builder.setNegativeButton(R.string.dont_switch, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearPhotoList();
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    });

                }

                AlertDialog dialog = builder.create();
                dialog.show();

                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);

            }
        });
    }

}
