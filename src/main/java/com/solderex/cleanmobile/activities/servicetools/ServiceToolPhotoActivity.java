package com.solderex.cleanmobile.activities.servicetools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.adapters.PhotoAdapter;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.net.UploadCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.lucasr.twowayview.TwoWayView;

/**
 * Last step of a report or an inspection: shows the serial, the category, the text and the photos
 * taken so far (going back to the report screen takes more), and submits them. Submitting creates
 * the service event, then runs the photo chain: credentials, component ids, upload, photo records,
 * notify. Success goes back to the actions screen.
 */
public class ServiceToolPhotoActivity extends InstallActivityBase {

    private PhotoAdapter mAdapter;
    private Button submitButton;

    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_tool_photo);
        compositeDisposable = new CompositeDisposable();

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        final BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        station.mode = BBSStationInfo.service_mode;

        ((TextView) findViewById(R.id.service_serialnumber_text)).setText(station.findComponent(0).barCode);
        TextView title = (TextView) findViewById(R.id.service_tool_photo_title);
        TextView category = (TextView) findViewById(R.id.service_tool_photo_category);
        if (station.actionType == BBSStationInfo.report_type) {
            title.setText(R.string.report_issue);
            category.setText(station.serviceIssueReportType);
        } else {
            title.setText(R.string.inspect_component);
            category.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.service_tool_photo_description)).setText(station.serviceIssueReportText);

        TwoWayView photoGrid = (TwoWayView) findViewById(R.id.service_tool_photoGrid);
        // The adapter shows the station's own list, so a photo added or removed shows at once.
        mAdapter = new PhotoAdapter(photoGrid.getContext(), R.layout.photo_grid_item, station.photosArray, false);
        photoGrid.setAdapter(mAdapter);
        photoGrid.setItemMargin(0);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPhotoViewer(ServiceToolPhotoActivity.this, station.photosArray, position);
            }
        });

        submitButton = (Button) findViewById(R.id.service_tool_submit_button);
        setButtonEnable();
    }

    /**
     * Submit needs a photo: with none, the upload step would never report back.
     */
    public void setButtonEnable() {
        boolean hasPhotos = CleanMobileLoader.getInstance().workingStation.photosArray.size() > 0;
        submitButton.setEnabled(hasPhotos);
        submitButton.setBackgroundColor(getResources().getColor(hasPhotos ? R.color.button_orange : R.color.button_orange_disabled));
    }

    @Override
    protected void onDestroy() {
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

    /**
     * Submit: the report text goes with every photo, as the fix notes do on the maintenance
     * screen. Then the service event is created and the photo chain runs under the HUD.
     */
    public void createIssue(View view) {
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        for (PhotoItem item : station.photosArray) {
            item.setPhotoComment(station.serviceIssueReportText);
        }
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel(getString(R.string.creating_issue))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        CleanMobileLoader.getInstance().createNewIssue(this, new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                getPhotoCreds();
            }

            @Override
            public void returnError(String response) {
                hud.dismiss();
                showMessage(R.string.error, R.string.create_issue_failed, false);
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                compositeDisposable.add(disposable);
            }
        });
    }

    /**
     * One step of the photo chain: success runs the next step, an error ends in
     * getServiceInfoFailed.
     */
    private NetCallback<String> chainStep(final Runnable next) {
        return new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                next.run();
            }

            @Override
            public void returnError(String response) {
                getServiceInfoFailed(response);
            }

            @Override
            public void returnDisposable(Disposable disposable) {
                compositeDisposable.add(disposable);
            }
        };
    }

    public void getPhotoCreds() {
        CleanMobileLoader.getInstance().getStorageCredentialsInfo(this, chainStep(this::getAssetInfo));
    }

    public void getAssetInfo() {
        CleanMobileLoader.getInstance().getServiceMultipleComponentInfo(this, chainStep(this::uploadPhoto));
    }

    public void uploadPhoto() {
        CleanMobileLoader.getInstance().uploadPhoto(this, new UploadCallback() {
            @Override
            public void returnResult(String result) {
                setPhotoInfo();
            }

            @Override
            public void returnError(String response) {
                getServiceInfoFailed(response);
            }
        });
    }

    public void setPhotoInfo() {
        CleanMobileLoader.getInstance().setPhotoUploadDetails(this, chainStep(this::notifyUploadComplete));
    }

    public void notifyUploadComplete() {
        CleanMobileLoader.getInstance().notifyUpload(this, chainStep(this::photoUploadComplete));
    }

    /**
     * The photos are sent, so the station's list is emptied; OK goes back to the actions screen.
     */
    public void photoUploadComplete() {
        hud.dismiss();
        CleanMobileLoader.getInstance().workingStation.photosArray.clear();
        showMessage(R.string.issue_created, R.string.issue_created_message, true);
    }

    /**
     * An error in the photo chain: the event exists already, so the photos are dropped and OK goes
     * back to the actions screen.
     */
    public void getServiceInfoFailed(String response) {
        hud.dismiss();
        CleanMobileLoader.getInstance().workingStation.photosArray.clear();
        showMessage(R.string.error, R.string.cant_complete_operation, true);
    }

    private void showMessage(int titleId, int messageId, final boolean backToActions) {
        TextView title = new TextView(this);
        title.setText(titleId);
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (backToActions) {
                    Intent intent = new Intent(ServiceToolPhotoActivity.this, ServiceActionsActviity.class);
                    // CLEAR_TOP closes the report screens above the actions screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
        msgTxt.setGravity(Gravity.CENTER);
    }
}
