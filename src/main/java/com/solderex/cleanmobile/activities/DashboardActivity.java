/*
 * Runs the home screen: a grid of feature buttons whose taps open the fullness, alerts, service
 * and installation screens or the accounts dialog. Per-account group, stream and badge data is
 * loaded through the shared loader singleton into static lists on the application class. Each
 * request's Disposable is tracked in one CompositeDisposable so the loading overlay hides only
 * when every request has finished. A terms-and-conditions dialog takes priority over other flows,
 * and the acceptingAgreement flag keeps it from being reopened while it is showing or while
 * acceptance is being sent. After data loads, the badge counts, alerts icon and account name are
 * written back into the grid.
 */
package com.solderex.cleanmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.StationConfigurationActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;
import com.solderex.cleanmobile.adapters.DashboardAdapter;
import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.SettingsDialog;
import com.solderex.cleanmobile.dialogs.TsAndCsDialog;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the delegate for the accounts, settings and terms dialogs, so their buttons call back
 * into the loading, logout and resume logic here.
 */
public class DashboardActivity extends Activity implements AccountsDialog.AccountsDelegate,
        SettingsDialog.SettingsDelegate, TsAndCsDialog.TsAndCsDelegate {

    /**
     * Holds the Disposable of every request still in flight. Each success callback removes its own
     * entry, so size() doubles as a count of unfinished loads for hideLoadingIfNecessary.
     */
    CompositeDisposable compositeDisposable;

    /**
     * Each request kind keeps its own handle so that its callback can remove exactly that entry
     * from compositeDisposable.
     */
    Disposable streamsDisposable;
    Disposable badgeDisposable;
    Disposable termsDisposable;
    Disposable groupDisposable;

    /**
     * Tap positions are translated back to actions using the *_BUTTON indices below.
     */
    private GridView theGrid;
    private DashboardAdapter dashboardAdapter;
    /**
     * Each element is a JSON object with "title", "icon" (a drawable id) and "badge" (an int). The
     * elements are in grid order, and DashboardAdapter renders them.
     */
    private JSONArray buttons;
    /**
     * Set while the terms dialog is open or acceptance is being sent. onResume and displayData
     * both skip their work while it is true, so the terms dialog is not opened a second time.
     */
    private Boolean acceptingAgreement;

    /**
     * These indices must match the order in which onCreate appends the button objects.
     * Installation is last, so removing it leaves indices 0 to 3 unchanged.
     */
    private static final int ACCOUNTS_BUTTON = 0;
    private static final int FULLNESS_BUTTON = 1;
    private static final int ALERTS_BUTTON = 2;
    private static final int SERVICE_BUTTON = 3;
    private static final int INSTALL_BUTTON = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        compositeDisposable = new CompositeDisposable();

        theGrid = (GridView) findViewById(R.id.dashboard_grid_id);

        // The objects are appended in the same order as the index constants: accounts, fullness,
        // alerts, service, install. Every badge starts at 0 until displayData fills in the counts.
        buttons = new JSONArray();
        try {
            // add accounts
            JSONObject accountsObject = new JSONObject();
            accountsObject.put("title", "Show Accounts");
            accountsObject.put("icon", R.drawable.ico_accountsv3);
            accountsObject.put("badge", 0);
            buttons.put(accountsObject);

            // add fullness
            JSONObject fullnessObject = new JSONObject();
            fullnessObject.put("title", "Fullness");
            fullnessObject.put("icon", R.drawable.ico_fullnessv3);
            fullnessObject.put("badge", 0);
            buttons.put(fullnessObject);

            // add alerts
            JSONObject alertsObject = new JSONObject();
            alertsObject.put("title", "Alerts");
            alertsObject.put("icon", R.drawable.ico_alertsv3);
            alertsObject.put("badge", 0);
            buttons.put(alertsObject);

            // add service
            JSONObject serviceObject = new JSONObject();
            serviceObject.put("title", "Service");
            serviceObject.put("icon", R.drawable.ico_servicev4);
            serviceObject.put("badge", 0);
            buttons.put(serviceObject);

            // add install
            JSONObject installObject = new JSONObject();
            installObject.put("title", "Installation");
            installObject.put("icon", R.drawable.ico_installv4);
            installObject.put("badge", 0);
            buttons.put(installObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dashboardAdapter = new DashboardAdapter(this, buttons);
        if (theGrid != null) {
            theGrid.setAdapter(dashboardAdapter);
        }
        theGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position comes straight from the adapter. Once the install entry has been
                // removed only four cells exist, so position 4 is never delivered.
                switch (position) {
                    case ACCOUNTS_BUTTON:
                        showAccounts(view);
                        break;
                    case FULLNESS_BUTTON:
                        showFullnessView(view);
                        break;
                    case ALERTS_BUTTON:
                        showAlertsView(view);
                        break;
                    case SERVICE_BUTTON:
                        showService(view);
                        break;
                    case INSTALL_BUTTON:
                        showAddContainer(view);
                        break;
                }
            }
        });

        // Starts as false so that the first onResume can decide whether the terms dialog is
        // needed.
        acceptingAgreement = false;

        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);

        // A full reload happens only when both cached lists are empty. Returning to a dashboard
        // whose data is already cached therefore skips the group/badge/streams requests.
        if (CleanMobileApplication.sortedGroupList.size() == 0 && CleanMobileApplication.sortedOrderedRouteList.size() == 0) {
            ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.VISIBLE);
            refreshData();
        }

        // Accounts that have loaded but whose user lacks install-admin rights lose the
        // Installation cell. If accounts are still null, the button stays until displayData runs
        // the same check.
        if (CleanMobileApplication.accounts != null && !CleanMobileApplication.isInstallAdminUser()) {
            buttons.remove(INSTALL_BUTTON);
            dashboardAdapter.setButtonArray(buttons);
            dashboardAdapter.notifyDataSetChanged();
        }

        // Checks for Google Play services. A user-resolvable problem shows Google's own error
        // dialog with request code 1. Any other failure shows a plain dialog whose OK button only
        // closes it.
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(code)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GoogleApiAvailability.getInstance().getErrorDialog(DashboardActivity.this, code, 1).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView title = new TextView(DashboardActivity.this);
                        title.setText(R.string.GooglePlayServicesError);
                        title.setPadding(10, 10, 10, 10);
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(20);

                        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                        builder.setCustomTitle(title);

                        builder.setMessage(R.string.version_out_of_date);

                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Priority order: a pending agreement opens the terms dialog. Otherwise, if there is a
        // non-empty auth cookie and at least one account, either the account picker is shown
        // (nothing selected yet, index -1) or the badge counts are refreshed.
        if (!acceptingAgreement) {
            if (CleanMobileLoader.getInstance().agreementNeedsToBeAccepted) {
                showTsAndCs(null);
            } else {
                String cookie = CleanMobileApplication.getAuthCookie(this);
                if (cookie != null && cookie.length() > 0 && (CleanMobileApplication.accountList != null && CleanMobileApplication.accountList.size() > 0)) {
                    if (CleanMobileApplication.selectedAccountIndex == -1) {
                        showAccounts(null);
                    } else {
                        refreshBadge();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when canSeeAlerts() is false. This matches displayData, which greys out this
     * cell and zeroes its badge in that case.
     */
    public void showAlertsView(View view) {
        // are we allowed to see this?
        if (CleanMobileApplication.canSeeAlerts()) {

            Intent targetIntent;
            SharedPreferences settings = this.getSharedPreferences("cleanmobile", MODE_PRIVATE);

            // The "defaultView" preference picks the screen type: 0 or missing opens the map, and
            // any other value such as 1 opens the list.
            int mode = 0;
            if (settings.contains("defaultView")) {
                mode = settings.getInt("defaultView", 0);
            }

            if (mode == 0) {
                targetIntent = new Intent(this, CompactorMapActivity.class);
            } else {
                targetIntent = new Intent(this, CompactorListActivity.class);
            }

            targetIntent.putExtra("title", CleanMobileApplication.resources.getString(R.string.alerts_title));
            // The static showFullness flag and the loader's reasonFilter are written here rather
            // than passed as extras, so they must be set before startActivity.
            CleanMobileApplication.showFullness = false;

            // Alerts mode filters on the alert-changed reason only. The fullness view instead
            // passes a comma-joined list of three reasons.
            CleanMobileLoader.getInstance().reasonFilter = CleanMobileApplication.ALERT_CHANGED_REASON;

            // The shared caches are cleared so the opened screen starts from empty lists rather
            // than whatever an earlier view left behind.
            CleanMobileApplication.collectionPointList.clear();
            CleanMobileApplication.alertList.clear();
            startActivity(targetIntent);
        }
    }

    public void showFullnessView(View view) {

        Intent targetIntent;
        SharedPreferences settings = this.getSharedPreferences("cleanmobile", MODE_PRIVATE);

        int mode = 0;
        if (settings.contains("defaultView")) {
            mode = settings.getInt("defaultView", 0);
        }

        if (mode == 0) {
            targetIntent = new Intent(this, CompactorMapActivity.class);
        } else {
            targetIntent = new Intent(this, CompactorListActivity.class);
        }

        targetIntent.putExtra("title", CleanMobileApplication.resources.getString(R.string.fullness_title));
        // Uses the same map/list choice as showAlertsView, but with fullness mode on and a wider
        // filter. Fullness, alert and age changes are joined as "a,b,c".
        CleanMobileApplication.showFullness = true;

        CleanMobileLoader.getInstance().reasonFilter = CleanMobileApplication.ALERT_CHANGED_REASON + "," + CleanMobileApplication.FULLNESS_CHANGED_REASON + "," + CleanMobileApplication.AGE_CHANGED_REASON;

        CleanMobileApplication.collectionPointList.clear();
        CleanMobileApplication.alertList.clear();
        startActivity(targetIntent);
    }

    public void showAccounts(View view) {
        AccountsDialog dialog = new AccountsDialog(this);
        // The layout and background are set on the dialog window before show(), so the dialog
        // fills the screen over a transparent background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        dialog.show();
    }

    public void showTsAndCs(View view) {
        // The flag is raised before the dialog opens so that onResume and displayData calls made
        // while it is up do not open a second copy.
        acceptingAgreement = true;
        TsAndCsDialog dialog = new TsAndCsDialog(this);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        dialog.show();
    }

    public void showAddContainer(View view) {
        Intent intent = new Intent(this, StationConfigurationActivity.class);
        startActivity(intent);
    }

    public void showDashboardSettings(View view) {
        SettingsDialog dialog = new SettingsDialog(this);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // The dashboard display mode with a null install object tells the shared settings dialog
        // that no installation is being edited.
        dialog.currentDisplayMode = SettingsDialog.SETTINGS_MODE_DASHBOARD;
        dialog.setInstallObject(null);
        dialog.show();
    }

    /**
     * TsAndCsDelegate
     */
    @Override
    public void exitTerms() {
        // Clears the guard and re-runs onResume. If the loader still reports the agreement as
        // pending, the terms dialog opens again.
        acceptingAgreement = false;
        onResume();
    }

    @Override
    public void acceptTerms() {

        // Keeps the guard raised during the network call, so displayData and onResume will not
        // reopen the terms dialog until the request finishes.
        acceptingAgreement = true;

        ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.VISIBLE);

            CleanMobileLoader.getInstance().doAcceptTerms(DashboardActivity.this, new NetCallback<String>() {
                @Override
                public void returnResult(String result) {
                    displayData();
                    if (termsDisposable != null) {
                        compositeDisposable.remove(termsDisposable);
                    }
                    hideLoadingIfNecessary();

                    // The success and error paths both drop the guard and the loader's pending
                    // flag before calling onResume. The dashboard then continues with the account
                    // picker or a badge refresh, whatever the outcome.
                    acceptingAgreement = false;
                    CleanMobileLoader.getInstance().agreementNeedsToBeAccepted = false;

                    onResume();
                }

                @Override
                public void returnError(String e) {
                    // showAuthAlert hides the overlay itself, so this path does not call
                    // hideLoadingIfNecessary.
                    showAuthAlert(e);
                    if (termsDisposable != null) {
                        compositeDisposable.remove(termsDisposable);
                    }

                    acceptingAgreement = false;
                    CleanMobileLoader.getInstance().agreementNeedsToBeAccepted = false;

                    onResume();
                }

                @Override
                public void returnDisposable(Disposable disposable) {
                    // The handle is kept so that the result callbacks can remove this exact entry
                    // from the composite.
                    termsDisposable = disposable;
                    compositeDisposable.add(disposable);
                }
            });
    }

    @Override
    public void logoutTerms() {
        acceptingAgreement = false;
        // The guard is cleared before leaving so that the terms flow cannot block the next
        // dashboard that opens.
        logout();
    }

    /**
     * SettingsDelegate
     */
    @Override
    public void exitInstall() {

    }

    /**
     * AccountsDelegate
     */
    @Override
    public void resetAccountInfo() {
        // Called after the accounts dialog changes the selection. It refetches groups, streams and
        // badges for the newly selected account.
        refreshData();
    }

    @Override
    public void showAccountsDialog() {
        showAccounts(null);
    }

    @Override
    public void logout() {

        acceptingAgreement = false;

        Intent intent = new Intent(this, LoginActivity.class);
        // autoLogin=false is passed so the login screen does not sign straight back in, and
        // finish() removes the dashboard from the back stack.
        intent.putExtra("autoLogin", false);
        startActivity(intent);
        finish();
    }

    /**
     * Loading Data
     */
    public void refreshData() {
        ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.VISIBLE);
        // The cached collection points and alerts belong to the previous fetch, so they are
        // cleared before the three requests start. Each request registers its own Disposable, so
        // the overlay stays up until all three have succeeded.
        CleanMobileApplication.collectionPointList.clear();
        CleanMobileApplication.alertList.clear();
        loadGroupData();
        loadBadgeData();
        loadStreamsData();
    }

    public void refreshBadge() {
        ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.VISIBLE);
        // Only the badge counts are refetched. Group and stream data are left as cached.
        loadBadgeData();
    }

    public void hideLoadingIfNecessary() {
        // Example: after the group and badge requests succeed, only the streams handle remains, so
        // size() is 1 and the overlay stays. When the streams callback removes that handle, size()
        // drops to 0 and the overlay is hidden.
        if (compositeDisposable.size() == 0) {
            ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.GONE);
        }
    }

    public void showAuthAlert(final String error) {
        ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView title = new TextView(DashboardActivity.this);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);

                AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);

                // needToLoginAgain chooses between two messages. When it is set, OK sends the user
                // to the login screen. Otherwise OK only closes a generic failure message.
                if (CleanMobileApplication.needToLoginAgain) {
                    title.setText(R.string.auth_error);
                    builder.setMessage(R.string.auth_login_again);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            gotoLoginActivity();
                        }
                    });
                } else {
                    title.setText(R.string.error);
                    builder.setMessage(R.string.failed_to_complete);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                }
                builder.setCustomTitle(title);

                AlertDialog alert = builder.create();
                alert.show();
                ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Unlike logout, this starts the login screen without the autoLogin extra.
     */
    public void gotoLoginActivity() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing the composite cancels any request still registered, so no callback touches
        // this activity's views after it is destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    public void loadGroupData() {
        // Requires a selected account. With index -1 no request is made and no Disposable is
        // registered.
        if (CleanMobileApplication.selectedAccountIndex != -1) {
            // The selected index is assumed to be valid for accountList whenever it is not -1.
            Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
            CleanMobileLoader.getInstance().getGroupData(DashboardActivity.this, account.getId(), new NetCallback<String>() {
                @Override
                public void returnResult(String result) {
                    displayData();
                    if (groupDisposable != null) {
                        compositeDisposable.remove(groupDisposable);
                    }
                    // The overlay is hidden only once the other requests have also completed (see
                    // hideLoadingIfNecessary).
                    hideLoadingIfNecessary();
                }

                @Override
                public void returnError(String e) {
                    // On failure the handle is removed but the overlay is not hidden by count,
                    // because showAuthAlert has already made it GONE.
                    showAuthAlert(e);
                    if (groupDisposable != null) {
                        compositeDisposable.remove(groupDisposable);
                    }
                }

                @Override
                public void returnDisposable(Disposable disposable) {
                    groupDisposable = disposable;
                    compositeDisposable.add(disposable);
                }
            });
        }
    }

    public void loadStreamsData() {
        if (CleanMobileApplication.selectedAccountIndex != -1) {
            Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
            // Follows the same register-then-remove Disposable pattern as loadGroupData, using the
            // streams handle.
            CleanMobileLoader.getInstance().getStreamsData(DashboardActivity.this, account.getId(), new NetCallback<String>() {
                @Override
                public void returnResult(String result) {
                    displayData();
                    if (streamsDisposable != null) {
                        compositeDisposable.remove(streamsDisposable);
                    }
                    hideLoadingIfNecessary();
                }

                @Override
                public void returnError(String e) {
                    showAuthAlert(e);
                    if (streamsDisposable != null) {
                        compositeDisposable.remove(streamsDisposable);
                    }
                }

                @Override
                public void returnDisposable(Disposable disposable) {
                    streamsDisposable = disposable;
                    compositeDisposable.add(disposable);
                }
            });

        }
    }

    public void loadBadgeData() {
        if (CleanMobileApplication.selectedAccountIndex != -1) {
            Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
            // The null third argument is passed through unchanged. The result updates the
            // application's badge counts, which displayData then reads.
            CleanMobileLoader.getInstance().getBadgeData(DashboardActivity.this, account.getId(), null, new NetCallback<String>() {
                @Override
                public void returnResult(String result) {
                    displayData();
                    if (badgeDisposable != null) {
                        compositeDisposable.remove(badgeDisposable);
                    }
                    hideLoadingIfNecessary();
                }

                @Override
                public void returnError(String e) {
                    showAuthAlert(e);
                    if (badgeDisposable != null) {
                        compositeDisposable.remove(badgeDisposable);
                    }
                }

                @Override
                public void returnDisposable(Disposable disposable) {
                    badgeDisposable = disposable;
                    compositeDisposable.add(disposable);
                }
            });
        }
    }

    public void displayData() {

        // Runs only when the terms dialog is not active. A pending agreement takes precedence over
        // redrawing the grid.
        if (!acceptingAgreement) {
            if (CleanMobileLoader.getInstance().agreementNeedsToBeAccepted) {
                showTsAndCs(null);
            } else {
                ((RelativeLayout) findViewById(R.id.dashboard_loadingLayout)).setVisibility(View.GONE);

                String accountName;
                // Falls back to the label "Account:" when there are no accounts, no selection (-1)
                // or a null entry. Otherwise the account name is shown; a name such as "north
                // yard" displays as "NORTH YARD".
                if (CleanMobileApplication.accountList.size() > 0 && CleanMobileApplication.selectedAccountIndex != -1) {
                    Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
                    if (account != null) {
                        accountName = account.getName();
                    } else {
                        accountName = "Account:";
                    }
                } else {
                    accountName = "Account:";
                }

                TextView accNameView = (TextView) findViewById(R.id.dashboard_account_Name);
                if (accNameView != null) {
                    accNameView.setText(accountName.toUpperCase());
                }

                // Repeats the install-button removal from onCreate, because accounts may only have
                // loaded after onCreate ran.
                if ((CleanMobileApplication.accounts != null) && !CleanMobileApplication.isInstallAdminUser()) {
                    buttons.remove(INSTALL_BUTTON);
                }

                try {
                    // fullness badge
                    JSONObject fullnessObject = buttons.getJSONObject(FULLNESS_BUTTON);
                    if (fullnessObject != null) {
                        fullnessObject.put("badge", CleanMobileApplication.fullnessBadge);
                    }

                    // alerts icon and badge
                    JSONObject alertsObject = buttons.getJSONObject(ALERTS_BUTTON);
                    if (alertsObject != null) {
                        // Users who cannot see alerts get the disabled alerts icon and a badge of
                        // 0, which matches the early return in showAlertsView.
                        alertsObject.put("icon", CleanMobileApplication.canSeeAlerts() ? R.drawable.ico_alertsv3 : R.drawable.ico_alertsv3_disabled);
                    }
                    if (CleanMobileApplication.canSeeAlerts()) {
                        alertsObject.put("badge", CleanMobileApplication.alertsBadge);
                    } else {
                        alertsObject.put("badge", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The modified array is handed back and the adapter is told to redraw, so new
                // badge counts and the removed cell appear.
                dashboardAdapter.setButtonArray(buttons);
                dashboardAdapter.notifyDataSetChanged();

            }
        }
    }

    public void showService(View view) {
        // Opens the service-tool scan screen. No shared state is reset before it starts.
        Intent serviceIntent = new Intent(this, ServiceToolScanActivity.class);
        startActivity(serviceIntent);
    }

}
