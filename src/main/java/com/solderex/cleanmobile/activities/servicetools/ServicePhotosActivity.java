/*
 * Lists a station's service photos in four horizontal grids and reloads them from the network.
 * onCreate puts the working station into photo mode, clears its photo list and gives the shared
 * loader four fresh lists, one per grid, each bound to its own PhotoAdapter. getServiceEvents then
 * asks the loader to fetch service events under a blocking spinner, and on success it tells all
 * four adapters to redraw. Adding a photo goes through ServiceAddPhotoActivity, and a RESULT_OK
 * from that screen triggers another fetch. The request's Disposable is kept in a
 * CompositeDisposable so onDestroy can cancel it.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.adapters.PhotoAdapter;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class ServicePhotosActivity extends InstallActivityBase {

    /**
     * Each adapter backs one grid; refreshContent and the success callback notify all four
     * together.
     */
    private PhotoAdapter mInstallAdapter;
    private PhotoAdapter mIssuesAdapter;
    private PhotoAdapter mInspectionAdapter;
    private PhotoAdapter mPhotosAdapter;

    private TwoWayView mphotoInstallGridView;
    private TwoWayView mphotoIssuesGridView;
    private TwoWayView mphotoInspectionGridView;
    private TwoWayView mphotoPhotosGridView;

    private File captureFile;
    private Uri mCurrentPhotoUri;

    /**
     * The handle of the latest request, disposed by whichever callback ends that request.
     */
    private Disposable serviceDisposable;
    /**
     * Holds every request handle this screen starts, so one dispose in onDestroy cancels any
     * request still running.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_photos);

        // Must exist before getServiceEvents runs at the end of onCreate, because returnDisposable
        // adds to it.
        compositeDisposable = new CompositeDisposable();

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

        captureFile = null;

        // Puts the shared working station into photo mode before any photos are loaded.
        station.mode = BBSStationInfo.photo_mode;

        // Clearing the station's photo list and replacing the loader's four lists drops photos
        // left from an earlier visit, so every grid starts empty until the fetch returns.
        station.photosArray.clear();

        CleanMobileLoader.getInstance().installPhotosArray = new ArrayList<>();
        CleanMobileLoader.getInstance().issuesPhotosArray = new ArrayList<>();
        CleanMobileLoader.getInstance().inspectionPhotosArray = new ArrayList<>();
        CleanMobileLoader.getInstance().photosPhotosArray = new ArrayList<>();

        mphotoInstallGridView = (TwoWayView) findViewById(R.id.service_photo_install_photoGrid);
        // Each grid gets the loader list created just above; its click handler looks the list up
        // on the loader at tap time and passes the tapped position into it.
        mInstallAdapter = new PhotoAdapter(mphotoInstallGridView.getContext(), R.layout.photo_grid_item, CleanMobileLoader.getInstance().installPhotosArray, false);
        mphotoInstallGridView.setAdapter(mInstallAdapter);
        // A zero margin places thumbnails edge to edge.
        mphotoInstallGridView.setItemMargin(0);

        mphotoInstallGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openPhotoViewer(ServicePhotosActivity.this, CleanMobileLoader.getInstance().installPhotosArray, position);
            }
        });

        mphotoIssuesGridView = (TwoWayView) findViewById(R.id.service_photo_issues_photoGrid);
        mIssuesAdapter = new PhotoAdapter(mphotoIssuesGridView.getContext(), R.layout.photo_grid_item, CleanMobileLoader.getInstance().issuesPhotosArray, false);
        mphotoIssuesGridView.setAdapter(mIssuesAdapter);
        mphotoIssuesGridView.setItemMargin(0);

        mphotoIssuesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openPhotoViewer(ServicePhotosActivity.this, CleanMobileLoader.getInstance().issuesPhotosArray, position);
            }
        });

        mphotoInspectionGridView = (TwoWayView) findViewById(R.id.service_photo_inspection_photoGrid);
        mInspectionAdapter = new PhotoAdapter(mphotoInspectionGridView.getContext(), R.layout.photo_grid_item, CleanMobileLoader.getInstance().inspectionPhotosArray, false);
        mphotoInspectionGridView.setAdapter(mInspectionAdapter);
        mphotoInspectionGridView.setItemMargin(0);

        mphotoInspectionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openPhotoViewer(ServicePhotosActivity.this, CleanMobileLoader.getInstance().inspectionPhotosArray, position);
            }
        });

        mphotoPhotosGridView = (TwoWayView) findViewById(R.id.service_photo_photos_photoGrid);
        mPhotosAdapter = new PhotoAdapter(mphotoPhotosGridView.getContext(), R.layout.photo_grid_item, CleanMobileLoader.getInstance().photosPhotosArray, false);
        mphotoPhotosGridView.setAdapter(mPhotosAdapter);
        mphotoPhotosGridView.setItemMargin(0);

        mphotoPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openPhotoViewer(ServicePhotosActivity.this, CleanMobileLoader.getInstance().photosPhotosArray, position);
            }
        });

        //---[ set the serial number label ]---
        String serialNumber = station.findComponent(0).barCode;

        // The label shows the bar code of the station's component at index 0, and is set only if
        // the layout contains it.
        TextView serialNumberText = (TextView) findViewById(R.id.service_serialnumber_text);
        if (serialNumberText != null)
            serialNumberText.setText(serialNumber);

        // The fetch runs last, after all four adapters exist, because its success callback
        // notifies each of them.
        getServiceEvents();
    }

    @Override
    protected void onDestroy() {
        // Cancels a service-event request still running, so its callback does not reach this
        // destroyed activity.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void refreshContent() {
        // Redraws every grid from its current list.
        mPhotosAdapter.notifyDataSetChanged();
        mInspectionAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mIssuesAdapter.notifyDataSetChanged();
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.service_tool_photos_linear_layout);
    }

    /**
     * Request code for ServiceAddPhotoActivity; onActivityResult matches on it.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    public void showAddPhotoActivity(View view) {
        Intent intent = new Intent(this, ServiceAddPhotoActivity.class);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the add-photo screen triggers a reload; a cancel leaves the grids
        // as they are.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // we should reload the service events
                getServiceEvents();
            }
        }
    }

    /**
     * The spinner cannot be cancelled by the user; each callback dismisses it. A request is only
     * made while an account is selected (index other than -1); else the spinner goes at once.
     */
    public void getServiceEvents() {

        // let's show a spinner to the user
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.please_wait))
            .setDetailsLabel(getString(R.string.getting_service_events))
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show();

        if (CleanMobileApplication.selectedAccountIndex != -1) {

            // returnDisposable hands over the request's handle, and the other two callbacks each
            // dismiss the spinner and then dispose that handle.
            CleanMobileLoader.getInstance().getServiceEventInfoForPhotos(ServicePhotosActivity.this,
                new NetCallback<String>() {
                    @Override
                    public void returnResult(String result) {

                        hud.dismiss();

                        // The spinner goes first, then all four grids redraw from the loader's
                        // lists.
                        mPhotosAdapter.notifyDataSetChanged();
                        mInspectionAdapter.notifyDataSetChanged();
                        mInstallAdapter.notifyDataSetChanged();
                        mIssuesAdapter.notifyDataSetChanged();

                        // The null check covers a result that arrives before returnDisposable has
                        // stored a handle.
                        if (serviceDisposable != null)
                            serviceDisposable.dispose();
                    }

                    @Override
                    public void returnError(String error) {
                        // On failure the grids are left unchanged and only the error dialog
                        // appears.
                        hud.dismiss();

                        // Let's show an error message to the user
                        showNetworkErrorDialog();

                        if (serviceDisposable != null)
                            serviceDisposable.dispose();
                    }

                    @Override
                    public void returnDisposable(Disposable disposable) {
                        serviceDisposable = disposable;
                        // Added to the composite so onDestroy can cancel the request if the screen
                        // closes first.
                        compositeDisposable.add(serviceDisposable);
                    }
                });
        } else {
            hud.dismiss();
        }
    }

    /**
     * Builds the dialog on the UI thread, so this method may be called from any thread.
     */
    public void showNetworkErrorDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView titleView = new TextView(ServicePhotosActivity.this);
                titleView.setText(R.string.error);
                titleView.setPadding(10, 20, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(ServicePhotosActivity.this);
                builder.setCustomTitle(titleView);
                builder.setMessage(R.string.cant_complete_operation);
                // The OK button needs no action; tapping it only dismisses the dialog.
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                // The message view is looked up only after show(), once the dialog has built its
                // views, so it can be centred.
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
    }
}
