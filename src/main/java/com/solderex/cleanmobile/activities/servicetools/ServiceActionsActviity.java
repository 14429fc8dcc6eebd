/*
 * Shows one service station's serial number, description, stream image and maintenance badge
 * count, and offers report-issue, maintenance, inspect and photos actions. Every resume starts a
 * two-step lookup: the service component info, then the badge data for the selected account, whose
 * results are copied into station component 0 and the views. Failed lookups end in an error dialog
 * that can offer to switch accounts and retry. State is shared through the CleanMobileLoader
 * singleton (workingStation, serviceComponent) and the static account list and selected index in
 * CleanMobileApplication. Every request's Disposable is collected in compositeDisposable so that
 * onDestroy can cancel whatever is still running.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class ServiceActionsActviity extends InstallActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_actions);
        // Created before any request starts, because every returnDisposable callback adds to this
        // set, and onResume only runs after onCreate.
        compositeDisposable = new CompositeDisposable();
        // 0 means the report-issue screen and 1 means the maintenance screen; it is read only when
        // the report list result arrives.
        nextStepIndex = 0;
        myApp = (CleanMobileApplication)getApplication();
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        ImageButton reportButton = (ImageButton)findViewById(R.id.report_issue_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the report button sets actionType; the maintenance button leaves whatever
                // actionType was set before.
                CleanMobileLoader.getInstance().workingStation.actionType = BBSStationInfo.report_type;
                nextStepIndex = 0;
                gotoReportIssueOrMaintenance();
            }
        });

        ImageButton maintenanceButton = (ImageButton)findViewById(R.id.maintenace_button);
        maintenanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStepIndex = 1;
                gotoReportIssueOrMaintenance();
            }
        });

        ImageButton inspectButton = (ImageButton)findViewById(R.id.inspect_button);
        inspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inspection reuses the report issue screen
                CleanMobileLoader.getInstance().workingStation.actionType = BBSStationInfo.inspect_type;
                // Unlike report and maintenance, inspection opens its screen at once without first
                // loading the report issues list.
                Intent reportIssueIntent = new Intent(ServiceActionsActviity.this, ServiceReportIssueActivity.class);
                startActivity(reportIssueIntent);
            }
        });

        ImageButton photosButton = (ImageButton)findViewById(R.id.photos_button);
        photosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photosIntent = new Intent(ServiceActionsActviity.this, ServicePhotosActivity.class);
                startActivity(photosIntent);
            }
        });

        // Shows the cached values of component 0 until getBadgesComplete refreshes them; a null
        // barCode or description leaves the layout's default text.
        ComponentInfo stationComponent = CleanMobileLoader.getInstance().workingStation.findComponent(0);
        String serialNumber = stationComponent.barCode;
        TextView serialNumberText = (TextView)findViewById(R.id.service_serialnumber_text);

        if (serialNumber != null) {
            serialNumberText.setText(serialNumber);
        }

        TextView descriptionText = (TextView)findViewById(R.id.service_description_text);

        if( stationComponent.description != null ){
            descriptionText.setText(stationComponent.description);
        }

        ImageView streamImageView = (ImageView)findViewById(R.id.stream_image);
        streamImageView.setImageResource(stationComponent.streamImageForComponent());

        // update maintenance count
        TextView maintenanceBadgeView = (TextView) findViewById(R.id.maintenace_badge);
        if( maintenanceBadgeView != null ){
            maintenanceBadgeView.setVisibility(View.VISIBLE);
            // Locale.US keeps the count in ASCII digits whatever the device locale is.
            maintenanceBadgeView.setText(String.format(Locale.US, "%d", CleanMobileLoader.getInstance().workingStation.maintenanceBadgeCount));
        }
    }

    /**
     * Shows a non-cancellable HUD, loads the report issues list for the app's current locale, and
     * on success calls the inherited displayData before opening a screen. Because nextStepIndex is
     * read only when the result arrives, the last button tapped before then decides which screen
     * opens.
     */
    public void gotoReportIssueOrMaintenance(){
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel("")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        CleanMobileLoader.getInstance().getReportIssuesListInfo(this, myApp.getCurrentLocale(), new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
                displayData();
                if (getReportListDisposable != null) {
                    getReportListDisposable.dispose();
                }

                hideLoadingIfNecessary();
                // 0 opens ServiceReportIssueActivity; any other value, in practice 1, opens
                // ServiceMaintenanceActivity.
                if( nextStepIndex == 0 ){
                    Intent intent = new Intent(ServiceActionsActviity.this, ServiceReportIssueActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ServiceActionsActviity.this, ServiceMaintenanceActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void returnError(String error){
                // On error the inherited showAuthAlert reports the error text, and no screen is
                // opened.
                showAuthAlert(error);
                if (getReportListDisposable != null) {
                    getReportListDisposable.dispose();
                }
                hideLoadingIfNecessary();
            }

            @Override
            public void returnDisposable(Disposable value) {
                // Kept on its own so the callbacks can dispose of this request when it finishes,
                // and also added to the set so onDestroy can cancel it mid-flight.
                getReportListDisposable = value;
                compositeDisposable.add(value);
            }

        });
    }

    /**
     * First step of the badge refresh: it fetches the service component info and, if the result is
     * "Ok", goes on to getBadges. Any other outcome is handed to getServiceInfoFailed.
     */
    public void getMaintenanceBadges() {
        // A resume while the earlier lookup still runs shows a new HUD, so the earlier one goes.
        if (hud != null) {
            hud.dismiss();
        }
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel("")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // There must be at least one account and a selected index; otherwise the code "-3"
        // produces the cannot-complete message.
        if( CleanMobileApplication.accountList.size() > 0 && CleanMobileApplication.selectedAccountIndex != -1 ) {
            CleanMobileLoader.getInstance().getServiceComponentInfo(this, new NetCallback<String>() {
                @Override
                public void returnResult(String result) {
                    if (getServiceDisposable != null) {
                        getServiceDisposable.dispose();
                    }
                    // Matching ignores case, so "OK" passes too. Any other result string is handed
                    // on as a response code or an account id.
                    if( "Ok".equalsIgnoreCase(result) ) {
                        getBadges();
                    } else {
                        getServiceInfoFailed(result);
                    }
                }

                @Override
                public void returnError(String error) {
                    getServiceInfoFailed(error);
                    if (getServiceDisposable != null) {
                        getServiceDisposable.dispose();
                    }
                }

                @Override
                public void returnDisposable(Disposable value) {
                    getServiceDisposable = value;
                    compositeDisposable.add(value);
                }

            });
        } else {
            getServiceInfoFailed("-3");
        }
    }

    /**
     * Asks for badge data using the selected account's id and the service component id, sent as a
     * string. If no account is selected, no request is made.
     */
    public void getBadges() {
        if( CleanMobileApplication.selectedAccountIndex != -1 ) {
            Account currentAccount = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
            CleanMobileLoader.getInstance().getBadgeData(this, currentAccount.getId(), String.valueOf(CleanMobileLoader.getInstance().serviceComponent.getComponentId()), new NetCallback<String>() {
                @Override
                public void returnResult(String result){
                    // The result string is ignored; getBadgesComplete reads the loader's fields
                    // instead.
                    getBadgesComplete();
                    if (badgeDisposable != null) {
                        badgeDisposable.dispose();
                    }
                }

                @Override
                public void returnError(String error) {
                    getServiceInfoFailed(error);
                    if (badgeDisposable != null) {
                        badgeDisposable.dispose();
                    }
                }

                @Override
                public void returnDisposable(Disposable value) {
                    badgeDisposable = value;
                    compositeDisposable.add(value);
                }

            });
        }
    }


    /**
     * Dismisses the HUD created by the most recent show call; it assumes one has been created.
     */
    public void hideLoadingIfNecessary(){
        hud.dismiss();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on the first start and on every return from a child screen, so the badge count and
        // component details are fetched again each time.
        getMaintenanceBadges();
    }

    @Override
	protected void onDestroy() {
        // Cancels every request still pending so that no callback touches the views of a destroyed
        // activity.
        if( compositeDisposable != null && !compositeDisposable.isDisposed() ){
            compositeDisposable.dispose();
        }
		super.onDestroy();
	}

    /**
     * Copies the service component's id, stream type and description into station component 0. It
     * marks gotAllSerialNumbers as 1 and takes loader.maintenanceBadges as the station's badge
     * count. The stream image is refreshed after trashType changes, since streamImageForComponent
     * is called again then.
     */
    public void getBadgesComplete() {
        hud.dismiss();
        CleanMobileLoader loader = CleanMobileLoader.getInstance();
        loader.workingStation.gotAllSerialNumbers = 1;

        ComponentInfo stationComponent = loader.workingStation.findComponent(0);
        stationComponent.componentId = loader.serviceComponent.getComponentId();
        stationComponent.trashType = loader.serviceComponent.getStreamType();
        ImageView streamImageView = (ImageView)findViewById(R.id.stream_image);
        streamImageView.setImageResource(stationComponent.streamImageForComponent());
        stationComponent.description = loader.serviceComponent.getDescription();
        TextView descriptionText = (TextView)findViewById(R.id.service_description_text);
        if( stationComponent.description != null ){
            descriptionText.setText(stationComponent.description);
        }

        // update maintenance count
        loader.workingStation.maintenanceBadgeCount = loader.maintenanceBadges;

        TextView maintenanceBadgeView = (TextView) findViewById(R.id.maintenace_badge);
        if( maintenanceBadgeView != null ){
            maintenanceBadgeView.setVisibility(View.VISIBLE);
            maintenanceBadgeView.setText(String.format(Locale.US, "%d", loader.workingStation.maintenanceBadgeCount));
        }
    }

    /**
     * Turns a response into an error dialog. A string that does not parse keeps the default -3, so
     * "abc" shows the cannot-complete message. Any other integer, such as "1234", is treated as an
     * account id and gives a switch-accounts dialog.
     */
    public void getServiceInfoFailed(final String response){
        hud.dismiss();
        // The dialog and its views are built inside a Runnable posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView myMsg = new TextView(ServiceActionsActviity.this);
                myMsg.setText(R.string.error);
                myMsg.setPadding(10, 20, 10, 10);
                myMsg.setGravity(Gravity.CENTER);
                myMsg.setTextSize(20);

                AlertDialog.Builder alert = new AlertDialog.Builder(ServiceActionsActviity.this);
                alert.setCustomTitle(myMsg);
                // This OK button is the default. In the account-id branch, setPositiveButton is
                // called again and replaces it with the switch button.
                alert.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent resultIntent = new Intent();
                                // Finishing with RESULT_OK hands control back to the activity that
                                // started this one.
                                setResult(RESULT_OK, resultIntent);
                                finish();
                                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        });
                int responseCode = -3;
                try {
                    responseCode = Integer.parseInt(response);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (responseCode == -1) {
                    alert.setMessage(R.string.network_unavailable);
                } else if (responseCode == -2) {
                    alert.setMessage(R.string.serial_number_invalid);
                } else if (responseCode == -3) {
                    alert.setMessage(R.string.cant_complete_operation);
                } else if (responseCode == -4) {
                    alert.setMessage(R.string.serial_invalid_cant_switch);
                } else {
                    String accountName = CleanMobileLoader.getInstance().getAccountNameForAccountId(response);
                    final int switchAccountIndex = CleanMobileLoader.getInstance().getAccountIndexForAccountId(response);
                    alert.setMessage(String.format(getString(R.string.serial_invalid_switch), accountName));
                    alert.setPositiveButton(R.string.switch_accounts,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Selects the account that matches the response, calls the
                                    // inherited resetAccountInfo, then reruns the whole lookup
                                    // with a new HUD.
                                    CleanMobileApplication.selectedAccountIndex = switchAccountIndex;
                                    resetAccountInfo();
                                    getMaintenanceBadges();
                                }
                            });
                    alert.setNegativeButton(R.string.dont_switch,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Intent resultIntent = new Intent();
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                }
                            });
                }
                AlertDialog dialog = alert.create();
                dialog.show();
                // The message view can only be found after show(), because the dialog's views are
                // created then; it is centred to match the custom title.
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Created in onCreate, filled by every returnDisposable, and disposed in onDestroy.
     */
    CompositeDisposable compositeDisposable;
    CleanMobileApplication myApp;
    /**
     * Request handles kept so each one can be disposed as soon as its own request ends.
     */
    Disposable getReportListDisposable;
    Disposable getServiceDisposable;
    /**
     * Selects the destination for gotoReportIssueOrMaintenance: 0 for report issue, 1 for
     * maintenance.
     */
    int nextStepIndex;
    Disposable badgeDisposable;

}
