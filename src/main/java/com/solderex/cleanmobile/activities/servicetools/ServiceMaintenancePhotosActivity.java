/*
 * Lets a technician photograph a station, write notes and report whether a service issue can be
 * fixed, then sends the photos through a chain of network calls. Photos live in the shared working
 * station's photosArray on the CleanMobileLoader singleton. The grid adapter shows that same list,
 * and the fix/can't-fix buttons unlock only when it has photos and the notes are non-empty. A fix
 * or issue request that succeeds swaps in a fresh HUD and starts the upload chain, which ends by
 * clearing the list and returning to ServiceMaintenanceActivity. Each network step keeps its
 * Disposable in its own field and in one composite that onDestroy disposes.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.adapters.PhotoAdapter;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.models.ServiceEvent;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.net.UploadCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

import org.lucasr.twowayview.TwoWayView;

public class ServiceMaintenancePhotosActivity extends InstallActivityBase {

    private ImageView mImageView;
    Button cantFixButton;
    Button canFixButton;
    /**
     * Temp JPEG that the camera app writes into. It is created anew on each takeAPhoto, and its
     * content URI is kept in mCurrentPhotoUri.
     */
    private File captureFile;
    private Uri mCurrentPhotoUri;
    private PhotoAdapter mAdapter;
    private TwoWayView mphotoGridView;
    /**
     * Boxed Boolean, refreshed from verifyCameraPermissions on every takeAPhoto and unboxed right
     * after in the if.
     */
    private Boolean hasCameraPermission;
	private ServiceEvent theEvent;
	private EditText notesText;

    /**
     * Holds every step's subscription so that onDestroy can cancel requests still in flight when
     * the screen goes away.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * One handle per network step. Each is set in returnDisposable and disposed by that step's own
     * result or error callback.
     */
    private Disposable credsDisposable;
    private Disposable getAssetDisposable;
    private Disposable setPhotoDisposable;
    private Disposable notifyUploadDisposable;
    private Disposable issueDisposable;
    private Disposable fixIssueDisposable;

    /**
     * Request code for the camera intent; onActivityResult acts only on results carrying it.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_maintenance_photos);
        compositeDisposable = new CompositeDisposable();

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        // The station comes from the loader singleton, so the adapter, the click listener and
        // setButtonEnable all read one shared photosArray by reference. Changes to it show up once
        // notifyDataSetChanged runs.
        final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
		theEvent = CleanMobileLoader.getInstance().workingServiceEvent;
		captureFile = null;
        // Restores the capture URI saved in onSaveInstanceState, so a result that arrives after
        // recreation still knows which file the camera wrote.
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
        }

        mphotoGridView = (TwoWayView) findViewById(R.id.service_maintenance_fix_photoGrid);
        mAdapter = new PhotoAdapter(mphotoGridView.getContext(), R.layout.photo_grid_item, stationInfo.photosArray, false);
        mphotoGridView.setAdapter(mAdapter);
        mphotoGridView.setItemMargin(0);

        mphotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPhotoViewer(ServiceMaintenancePhotosActivity.this, stationInfo.photosArray, position);
            }
        });

        // The serial shown at the top is the bar code of component 0 of the working station.
        String barCode = stationInfo.findComponent(0).barCode;

		TextView barCodeText = (TextView) findViewById(R.id.service_serialnumber_text);
		// The serial is set only when the layout has this view.
		if( barCodeText != null ){
			barCodeText.setText(barCode);
		}

        cantFixButton = (Button) findViewById(R.id.service_maintenance_cantfix_button);
        canFixButton = (Button) findViewById(R.id.service_maintenance_fix_button);

        notesText = (EditText) findViewById(R.id.service_maintenance_fix_notes);
        // Re-checks button state after every edit, so clearing the notes disables both buttons
        // again.
        notesText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnable();
            }
        });
        // Sets the starting button state, which counts any photos already in the shared list.
        if ((cantFixButton != null) && (canFixButton != null)){
            setButtonEnable();
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; onActivityResult still needs the capture's URI.
        outState.putParcelable("photoUri", mCurrentPhotoUri);
    }

    /**
     * Both buttons share one rule: enabled with normal colours when the list has at least one
     * photo and the notes have at least one character, otherwise disabled with dimmed colours. For
     * example, 2 photos with empty notes disables both, and typing one letter enables both.
     */
    public void setButtonEnable() {
        if ((CleanMobileLoader.getInstance().workingStation.photosArray.size() > 0) && (notesText.getText().length() > 0)) {
            canFixButton.setEnabled(true);
            canFixButton.setBackgroundColor(getResources().getColor(R.color.button_green));
            cantFixButton.setEnabled(true);
            cantFixButton.setBackgroundColor(getResources().getColor(R.color.button_orange));
        } else {
			canFixButton.setEnabled(false);
            canFixButton.setBackgroundColor(getResources().getColor(R.color.button_green_disabled));
			cantFixButton.setEnabled(false);
            cantFixButton.setBackgroundColor(getResources().getColor(R.color.button_orange_disabled));
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing the composite cancels every step still subscribed. With RxJava, anything added
        // to it afterwards is disposed at once.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void refreshContent() {
        mAdapter.notifyDataSetChanged();
        setButtonEnable();
    }

    @Override
    public LinearLayout getBaseLayout() {
        return ((LinearLayout)findViewById(R.id.service_tool_linear_layout));
    }

    @Override
    public void takeAPhoto(View view) {
        // Without camera permission nothing happens here, and nothing happens either when no app
        // can handle the capture intent.
        hasCameraPermission = verifyCameraPermissions();
        if (hasCameraPermission) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // ensure that there is a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // create the file where the photo should go
                captureFile = null;
                try {
                    // createTempFile uses the current millis as the prefix and adds its own unique
                    // characters before ".jpg". The file sits in the app's external Pictures
                    // directory.
                    captureFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    // The authority string must match the FileProvider declared for the app. The
                    // camera gets a content URI rather than a file path.
                    mCurrentPhotoUri = FileProvider.getUriForFile(ServiceMaintenancePhotosActivity.this, "com.solderex.cleanmobile.provider", captureFile);
                    // With EXTRA_OUTPUT the camera writes the full image to this URI, so
                    // onActivityResult reads the photo from mCurrentPhotoUri and ignores the
                    // returned data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (IOException ex) {
                    // takeAPhoto runs as a click handler on the main thread, so runOnUiThread runs
                    // this dialog code straight away.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TextView title = new TextView(ServiceMaintenancePhotosActivity.this);
                            title.setText(R.string.photo_error);
                            title.setPadding(10, 20, 10, 10);
                            title.setGravity(Gravity.CENTER);
                            title.setTextSize(20);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMaintenancePhotosActivity.this);
                            builder.setCustomTitle(title);
                            builder.setMessage(R.string.unable_to_create_file);
                            builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                            );
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // The message view is looked up after show(), when the dialog's
                            // content view exists, so that it can be centred.
                            TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                            msgTxt.setGravity(Gravity.CENTER);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture adds nothing to the list.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
            try {
                getCorrectlyOrientedImageFromUri(this, mCurrentPhotoUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The same URI fills both URI slots, and the comment starts empty; finishAction later
            // sets it from the notes.
            PhotoItem thePhoto = new PhotoItem(mCurrentPhotoUri, mCurrentPhotoUri, "");
            stationInfo.photosArray.add(thePhoto);
            this.mAdapter.notifyDataSetChanged();
            // Adding a first photo can unlock the buttons if notes are already typed.
            setButtonEnable();
        }
    }

    /**
     * Upload chain, one step per successful callback: credentials, then asset info, uploadPhoto,
     * setPhotoInfo, notifyUploadComplete and finally photoUploadComplete. Any error except the one
     * from the credentials step ends in getServiceInfoFailed; every error dismisses the HUD.
     */
    public void getPhotoCreds(){
        NetCallback<String> callback = new NetCallback<String>(){
            @Override
            public void returnResult(String result){
                // The next step is started before this handle is disposed. getAssetInfo uses its
                // own field, so this one still points at the credentials request.
                getAssetInfo();

                if(credsDisposable != null){
                    credsDisposable.dispose();
                }
            }

            @Override
            public void returnError(String response){
                // A credentials failure shows the auth alert rather than the error dialog and does
                // not finish the screen.
                hud.dismiss();
                showAuthAlert(response);

                if(credsDisposable != null){
                    credsDisposable.dispose();
                }
            }


            @Override
            public void returnDisposable(Disposable disposable){
                // The field lets the result and error callbacks dispose exactly this request, and
                // the composite covers it if the screen is destroyed first.
                credsDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        };
        CleanMobileLoader.getInstance().getStorageCredentialsInfo(this, callback);
    }

    /**
     * Second step: fetches component info and moves on to uploadPhoto on success. Errors go to
     * getServiceInfoFailed, which dismisses the HUD.
     */
    public void getAssetInfo(){
        NetCallback<String> callback = new NetCallback<String>(){
            @Override
            public void returnResult(String result){
                uploadPhoto();

                if(getAssetDisposable != null){
                    getAssetDisposable.dispose();
                }
            }

            @Override
            public void returnError(String response){
                getServiceInfoFailed(response);

                if(getAssetDisposable != null){
                    getAssetDisposable.dispose();
                }
            }


            @Override
            public void returnDisposable(Disposable disposable){
                getAssetDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        };
        CleanMobileLoader.getInstance().getServiceMultipleComponentInfo(this, callback);
    }

    /**
     * Third step. UploadCallback has no disposable hook here, so this request is neither kept in a
     * field nor added to the composite.
     */
    public void uploadPhoto(){
        UploadCallback callback = new UploadCallback(){
            @Override
            public void returnResult(String result){
                setPhotoInfo();
            }

            @Override
            public void returnError(String response){
                getServiceInfoFailed(response);
            }
        };
        CleanMobileLoader.getInstance().uploadPhoto(this, callback);
    }
    /**
     * Fourth step: sends the photo details and moves on to notifyUploadComplete on success.
     */
    public void setPhotoInfo(){
        NetCallback<String> callback = new NetCallback<String>(){
            @Override
            public void returnResult(String result){
                notifyUploadComplete();

                if(setPhotoDisposable != null){
                    setPhotoDisposable.dispose();
                }
            }

            @Override
            public void returnError(String response){
                getServiceInfoFailed(response);

                if(setPhotoDisposable != null){
                    setPhotoDisposable.dispose();
                }
            }


            @Override
            public void returnDisposable(Disposable disposable){
                setPhotoDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        };
        CleanMobileLoader.getInstance().setPhotoUploadDetails(this, callback);
    }
    /**
     * Last network step. Its success leads to photoUploadComplete, which dismisses the HUD and
     * clears the photos.
     */
    public void notifyUploadComplete(){
        NetCallback<String> callback = new NetCallback<String>(){
            @Override
            public void returnResult(String result){
                photoUploadComplete();

                if(notifyUploadDisposable != null){
                    notifyUploadDisposable.dispose();
                }
            }

            @Override
            public void returnError(String response){
                getServiceInfoFailed(response);

                if(notifyUploadDisposable != null){
                    notifyUploadDisposable.dispose();
                }
            }


            @Override
            public void returnDisposable(Disposable disposable){
                notifyUploadDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        };
        CleanMobileLoader.getInstance().notifyUpload(this, callback);
    }

    /**
     * The HUD cannot be cancelled, so the screen stays blocked until a callback dismisses it.
     * Success hands the result to createIssueComplete, and an error shows the auth alert.
     */
    public void createIssue(View view){
        hud = KProgressHUD.create(ServiceMaintenancePhotosActivity.this)
			.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
			.setLabel(getString(R.string.please_wait))
			.setDetailsLabel(getString(R.string.creating_issue))
			.setCancellable(false)
			.setAnimationSpeed(2)
			.setDimAmount(0.5f)
			.show();

        NetCallback<String> callback = new NetCallback<String>(){
            @Override
            public void returnResult(String result){
                createIssueComplete(result);

                if(issueDisposable != null){
                    issueDisposable.dispose();
                }
            }

            @Override
            public void returnError(String response){
                hud.dismiss();
                showAuthAlert(response);

                if(issueDisposable != null){
                    issueDisposable.dispose();
                }
            }


            @Override
            public void returnDisposable(Disposable disposable){
                issueDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        };
        CleanMobileLoader.getInstance().createNewIssue(this, callback);

    }

    /**
     * The HUD from createIssue is replaced by a new one that stays up through the whole upload
     * chain. It is dismissed only in photoUploadComplete, photoUploadFailed, getServiceInfoFailed
     * or on a credentials error.
     */
    public void createIssueComplete(String issueCode){
        hud.dismiss();
        final Activity activity = this;

        // The replacement HUD and the chain start go through runOnUiThread, so they run on the
        // main thread whichever thread delivered the callback.
        runOnUiThread(new Runnable() {
            public void run() {
				hud = KProgressHUD.create(activity)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel(getString(R.string.please_wait))
					.setDetailsLabel(getString(R.string.creating_issue))
					.setCancellable(false)
					.setAnimationSpeed(2)
					.setDimAmount(0.5f)
					.show();

                getPhotoCreds();
            }
        });
    }

    /**
     * Both buttons go through finishAction; only the flag sent to fixIssue differs.
     */
    public void canFixHit(View view) {
        finishAction(true);
    }

    public void cantFixHit(View view) {
        finishAction(false);
    }

    public void finishAction(boolean canFix) {
        final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
		// The notes are stored on the station and copied into every photo's comment before any
		// request goes out, so the fix call and the upload chain after it see the final text.
		stationInfo.serviceIssueReportText = notesText.getText().toString();
		for(PhotoItem item : stationInfo.photosArray){
			item.setPhotoComment(stationInfo.serviceIssueReportText);
		}

		hud = KProgressHUD.create(ServiceMaintenancePhotosActivity.this)
			.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
			.setLabel(getString(R.string.please_wait))
			.setDetailsLabel(getString(R.string.fixing_issue))
			.setCancellable(false)
			.setAnimationSpeed(2)
			.setDimAmount(0.5f)
			.show();

        NetCallback<String> callback = new NetCallback<String>(){
            @Override
            public void returnResult(String result){
                fixIssueComplete();

                if(fixIssueDisposable != null){
                    fixIssueDisposable.dispose();
                }
            }

            @Override
            public void returnError(String response){
                fixIssueFailed();

                if(fixIssueDisposable != null){
                    fixIssueDisposable.dispose();
                }
            }


            @Override
            public void returnDisposable(Disposable disposable){
                fixIssueDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        };
        // canFix is true from canFixHit and false from cantFixHit. Success leads to
        // fixIssueComplete and the upload chain, and an error leads to fixIssueFailed.
        CleanMobileLoader.getInstance().fixIssue(this, canFix, callback);
    }

    /**
     * Works like createIssueComplete: it swaps in a new HUD with the creating_issue label and
     * starts the upload chain.
     */
    public void fixIssueComplete(){
        hud.dismiss();
        final Activity activity = this;

        runOnUiThread(new Runnable() {
            public void run() {
				hud = KProgressHUD.create(activity)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel(getString(R.string.please_wait))
					.setDetailsLabel(getString(R.string.creating_issue))
					.setCancellable(false)
					.setAnimationSpeed(2)
					.setDimAmount(0.5f)
					.show();

                getPhotoCreds();
            }
        });
    }
    /**
     * Only the HUD is dismissed and an error dialog shown. The photos and notes stay, so the
     * buttons remain enabled for another try.
     */
    public void fixIssueFailed(){
        hud.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                TextView title = new TextView(ServiceMaintenancePhotosActivity.this);
                title.setText(R.string.error);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMaintenancePhotosActivity.this);
                builder.setCustomTitle(title);
                builder.setMessage(R.string.cant_complete_operation);
                builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
                );
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                msgTxt.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Clearing the shared list before refreshContent empties the grid and, since the count is now
     * 0, disables both buttons.
     */
    public void photoUploadComplete(){
        hud.dismiss();
        CleanMobileLoader.getInstance().workingStation.photosArray.clear();
        refreshContent();

        runOnUiThread(new Runnable() {
            public void run() {
                TextView title = new TextView(ServiceMaintenancePhotosActivity.this);
                title.setText(R.string.issue_status_success);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMaintenancePhotosActivity.this);
                builder.setCustomTitle(title);
                builder.setMessage(R.string.issue_status_success_changed);
                builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
							// CLEAR_TOP returns to an existing ServiceMaintenanceActivity in the
							// task and finishes every activity above it, this one included.
							Intent intent = new Intent(ServiceMaintenancePhotosActivity.this, ServiceMaintenanceActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
                    }
                );
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                msgTxt.setGravity(Gravity.CENTER);
            }
        });

    }
    /**
     * Like photoUploadComplete, it clears the shared photos and returns to
     * ServiceMaintenanceActivity on OK, but with failure texts.
     */
    public void photoUploadFailed(final int statusCode){
        hud.dismiss();
        CleanMobileLoader.getInstance().workingStation.photosArray.clear();
        refreshContent();

        runOnUiThread(new Runnable() {
            public void run() {
                TextView title = new TextView(ServiceMaintenancePhotosActivity.this);
                title.setText(R.string.issue_status_change_failed);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMaintenancePhotosActivity.this);
                builder.setCustomTitle(title);
                builder.setMessage(R.string.error_changing_status);
                builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(ServiceMaintenancePhotosActivity.this, ServiceMaintenanceActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
                    }
                );
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                msgTxt.setGravity(Gravity.CENTER);
            }
        });

    }

    public void getServiceInfoFailed(final String response){
       // Ends the HUD that has stayed up since createIssueComplete or fixIssueComplete.
       hud.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                TextView title = new TextView(ServiceMaintenancePhotosActivity.this);
                title.setText(R.string.error);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMaintenancePhotosActivity.this);
                builder.setCustomTitle(title);

                // a response that is not a number counts as a generic failure
                int errorCode = -3;
                try{
                    // For example, a response of "-2" parses to -2 and selects
                    // serial_number_invalid, while a body such as "timeout" leaves the code at -3.
                    errorCode = Integer.parseInt(response);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Negative codes pick a fixed message. Any other number, for example 500, gets the
                // generic message and an extra dont_switch button. Both buttons finish with
                // RESULT_OK either way.
                if (errorCode ==  -1) {
                    builder.setMessage(R.string.network_unavailable);
                } else if (errorCode == -2) {
                    builder.setMessage(R.string.serial_number_invalid);
                } else if (errorCode == -3) {
                    builder.setMessage(R.string.cant_complete_operation);
                } else if (errorCode == -4) {
                    builder.setMessage(R.string.serial_invalid_cant_switch);
                } else {
                    builder.setMessage(R.string.cant_complete_operation);
                    builder.setNegativeButton(R.string.dont_switch,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        }
                    );
                }
                builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
					}
				});
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                msgTxt.setGravity(Gravity.CENTER);
            }
        });
    }

}
