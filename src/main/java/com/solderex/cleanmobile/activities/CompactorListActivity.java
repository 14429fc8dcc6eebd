/*
 * Shows either the loaded collection points or the loaded alerts, grouped by alert type, in an
 * expandable list, choosing between them by the application-wide showFullness flag. The data lives
 * in static lists on CleanMobileApplication. This activity keeps filtered and sorted copies of
 * them, which doSearch, sortAlerts and the sort callbacks rebuild before displayData hands them to
 * the adapter. loadData fetches from the network through CleanMobileLoader, and each request's
 * Disposable stays in compositeDisposable until its callback removes it, so the loading overlay is
 * hidden only when no request is pending. Load failures become dialogs posted to the UI thread,
 * and the header and footer buttons lead to the map, filter, settings and sort screens.
 */
package com.solderex.cleanmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;
import com.solderex.cleanmobile.adapters.AlertListExpandableListAdapter;
import com.solderex.cleanmobile.adapters.CollectionPointExpandableListAdapter;
import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.SettingsDialog;
import com.solderex.cleanmobile.dialogs.SortDialog;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Component;
import com.solderex.cleanmobile.models.Station;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.utils.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CompactorListActivity extends Activity implements View.OnClickListener, SettingsDialog.SettingsDelegate, AccountsDialog.AccountsDelegate, SortDialog.SortDelegate {
    private static final String LOG_TAG = CompactorListActivity.class.getName();
    /**
     * The values of sortByOption.
     */
    protected static final int kSortByOptionDescription = 1;
    protected static final int kSortByOptionFullness = 0;
    protected static final int kSortByOptionSortOrder = 2;
    /**
     * Handles of the in-flight alert and collection point requests, kept so the result and error
     * callbacks can remove exactly that request from compositeDisposable.
     */
    Disposable alertsDisposable;
    Disposable collectionsDisposable;
    /**
     * Created in onCreate and disposed in onDestroy, which cancels any request it still holds when
     * the activity goes away.
     */
    CompositeDisposable compositeDisposable;
    private boolean isOrderedRoute;
    private CollectionPointExpandableListAdapter mAdapter;
    private AlertListExpandableListAdapter mAlertAdapter;
    private EditText searchField;
    private ExpandableListView theList;
    private String viewTitle;
    /**
     * Collection points after search and sort; in fullness mode displayData gives this list, not
     * the global one, to the adapter.
     */
    private List<CollectionPoint> filteredCPs = new ArrayList<>();
    /**
     * Alerts that passed the search, still in one flat list; sortAlerts groups them into
     * filteredAlerts, which is what the alert adapter shows.
     */
    private ArrayList<AlertItem> filteredAlertList = new ArrayList<>(CleanMobileApplication.alertList);
    /**
     * Maps each alert type to its alerts, sorted within the type according to sortByOption.
     */
    private HashMap<String, ArrayList<AlertItem>> filteredAlerts = new HashMap<>();
    /**
     * Fullness is 0, so this default and any value other than 1 or 2 make sortAlerts use the plain
     * alert comparator.
     */
    private int sortByOption = kSortByOptionFullness;

    /**
     * Builds the error dialog for a failed load. If the application has flagged that login must be
     * redone, OK goes to the login screen; otherwise OK only closes the dialog.
     */
    class AuthAlertRunnable implements Runnable {
        public void run() {
            TextView noticeTitle = new TextView(CompactorListActivity.this);
            noticeTitle.setPadding(10, 20, 10, 10);
            noticeTitle.setGravity(Gravity.CENTER);
            noticeTitle.setTextSize(20.0f);
            AlertDialog.Builder builder = new AlertDialog.Builder(CompactorListActivity.this);
            if (CleanMobileApplication.needToLoginAgain) {
                noticeTitle.setText(R.string.auth_error);
                builder.setMessage(R.string.auth_login_again);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CompactorListActivity.this.gotoLoginActivity();
                    }
                });
            } else {
                noticeTitle.setText(R.string.error);
                builder.setMessage(R.string.failed_to_complete);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            builder.setCustomTitle(noticeTitle);
            AlertDialog dlg = builder.create();
            // The message view exists only after show(), so the centring of its text has to come
            // after this call.
            dlg.show();
            ((TextView) dlg.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Shows an error dialog for a failure code given as text and, on OK, finishes this activity
     * with RESULT_OK.
     */
    class ServiceInfoFailedRunnable implements Runnable {
        final String response;

        class FinishOnOkListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent();
                CompactorListActivity.this.setResult(Activity.RESULT_OK, intent);
                CompactorListActivity.this.finish();
                CompactorListActivity.this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        }

        ServiceInfoFailedRunnable(String str) {
            this.response = str;
        }

        public void run() {
            TextView noticeTitle = new TextView(CompactorListActivity.this);
            noticeTitle.setText(R.string.error);
            noticeTitle.setPadding(10, 20, 10, 10);
            noticeTitle.setGravity(Gravity.CENTER);
            noticeTitle.setTextSize(20.0f);
            AlertDialog.Builder builder = new AlertDialog.Builder(CompactorListActivity.this);
            builder.setCustomTitle(noticeTitle);
            builder.setPositiveButton(R.string.ok, new FinishOnOkListener());
            // Starts at -3, so a response that is not a number, such as "timeout", still gets the
            // cannot-complete message. A number outside -1 to -4, such as "-7", leaves the dialog
            // with a title and a button but no message.
            int errorNumber = -3;
            try {
                errorNumber = Integer.parseInt(this.response);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (errorNumber == -1) {
                builder.setMessage(R.string.network_unavailable);
            } else if (errorNumber == -2) {
                builder.setMessage(R.string.serial_number_invalid);
            } else if (errorNumber == -3) {
                builder.setMessage(R.string.cant_complete_operation);
            } else if (errorNumber == -4) {
                builder.setMessage(R.string.serial_invalid_cant_switch);
            }
            AlertDialog dlg = builder.create();
            dlg.show();
            ((TextView) dlg.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Runs doSearch after every edit, including each programmatic setText, so every setText("")
     * elsewhere in this class also reruns the search.
     */
    class SearchTextWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            CompactorListActivity.this.doSearch();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "CompactorListActivity onCreate");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
        setContentView(R.layout.compactor_list);
        // Must exist before loadData runs below, because the load callbacks add their requests to
        // it and remove them from it.
        this.compositeDisposable = new CompositeDisposable();
        ((RelativeLayout) findViewById(R.id.compactorList_loadingLayout)).setVisibility(View.VISIBLE);
        // The title passed in by the launching activity; it is also forwarded to the map screen so
        // that screen keeps the same heading.
        this.viewTitle = getIntent().getStringExtra("title");
        TextView titleView = (TextView) findViewById(R.id.header_Full_or_Alert_Title);
        if (titleView != null) {
            titleView.setText(this.viewTitle);
        }
        this.theList = (ExpandableListView) findViewById(R.id.compactorList_compactorListView);
        // An ordered route opens in route order. Otherwise it opens sorted by fullness.
        if (CleanMobileLoader.getInstance().isOrderedRoute) {
            this.sortByOption = kSortByOptionSortOrder;
        } else {
            this.sortByOption = kSortByOptionFullness;
        }
        if (CleanMobileApplication.showFullness) {
            // The adapter starts on the global list, but displayData later passes it filteredCPs
            // through setCollectionPointData.
            this.mAdapter = new CollectionPointExpandableListAdapter(this, CleanMobileApplication.collectionPointList);
            this.theList.setAdapter(this.mAdapter);
            this.filteredCPs = new ArrayList<>(CleanMobileApplication.collectionPointList);
            // An empty global list means nothing is loaded yet, so it is fetched; otherwise the
            // data already in memory is only sorted and shown.
            if (CleanMobileApplication.collectionPointList.size() == 0) {
                loadData();
            } else {
                displayData(true);
            }
        } else {
            // sortAlerts runs before the adapter is built so the adapter receives the grouped map
            // rather than the empty map from the field initialiser.
            this.filteredAlertList = new ArrayList<>(CleanMobileApplication.alertList);
            sortAlerts();
            this.mAlertAdapter = new AlertListExpandableListAdapter(this, this.filteredAlerts);
            this.theList.setAdapter(this.mAlertAdapter);
            if (CleanMobileApplication.alertList.size() == 0) {
                loadData();
            } else {
                displayData(true);
            }
        }
        setGroupIndicatorToRight();
        ((ImageButton) findViewById(R.id.header_refreshButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.header_settingsButton)).setOnClickListener(this);
        ImageButton sortButton = (ImageButton) findViewById(R.id.sortIcon);
        if (sortButton != null) {
            sortButton.setOnClickListener(this);
        }
        ((Button) findViewById(R.id.footer_filterButton)).setOnClickListener(this);
        Button listButton = (Button) findViewById(R.id.footer_listButton);
        listButton.setOnClickListener(this);
        // The list button is drawn as the selected footer tab and the map button as unselected,
        // marking this as the list view.
        listButton.setBackgroundResource(R.drawable.footer_button_selected);
        listButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_icon_invert, 0, 0, 0);
        listButton.setTextColor(ContextCompat.getColor(listButton.getContext(), R.color.white));
        Button mapButton = (Button) findViewById(R.id.footer_map_button);
        mapButton.setOnClickListener(this);
        mapButton.setBackgroundResource(R.drawable.footer_button_unselected);
        mapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_icon, 0, 0, 0);
        mapButton.setTextColor(ContextCompat.getColor(mapButton.getContext(), R.color.black));
        this.searchField = (EditText) findViewById(R.id.search_list_edit_field);
        if (this.searchField != null) {
            // The watcher is attached only after this clear, so clearing here does not start a
            // search before any data is shown.
            this.searchField.setText("");
            this.searchField.addTextChangedListener(new SearchTextWatcher());
        }
        // The keyboard does not open on entry even though the search field exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Rebuilds the filtered data from the global lists on every text change. The input is trimmed
     * and lower-cased, so " Ab " becomes "ab". A collection point matches when its lower-cased
     * description contains the input, or when a station serial string or a component serial string
     * of its stations contains it. The contains check on the result list keeps each point at most
     * once. An alert matches on its description, its combined station and component serial display
     * string, or its numeric station serial. An empty field restores full copies of the global
     * lists.
     */
    private void doSearch() {
        if (this.searchField.length() > 0) {
            String lowerFilterInput = this.searchField.getText().toString().trim().toLowerCase();
            ArrayList<CollectionPoint> newFilteredCPList;
            if (CleanMobileApplication.showFullness) {
                newFilteredCPList = new ArrayList<>();
                for (CollectionPoint point : CleanMobileApplication.collectionPointList) {
                    if (point.getDescription().toLowerCase().contains(lowerFilterInput)) {
                        newFilteredCPList.add(point);
                    } else {
                        Iterator<Component> it;
                        for (Station s : point.getStations()) {
                            // Null stations are skipped.
                            if (s != null) {
                                if (s.getSerialNumberString().contains(lowerFilterInput)) {
                                    if (!newFilteredCPList.contains(point)) {
                                        newFilteredCPList.add(point);
                                    }
                                    // A station match settles this point, so its remaining
                                    // stations are not checked.
                                    break;
                                } else {
                                    List<Component> componentList = s.getComponents();
                                    if (componentList != null) {
                                        it = componentList.iterator();
                                        while (it.hasNext()) {
                                            Component component = it.next();
                                            if (component != null && component.getSerialNumberString().contains(lowerFilterInput)) {
                                                if (!newFilteredCPList.contains(point)) {
                                                    newFilteredCPList.add(point);
                                                }
                                                // This break leaves only the component loop, so
                                                // later stations are still visited; the contains
                                                // check above stops them from adding the point a
                                                // second time.
                                                break;
                                            }
                                        }
                                    } else {
                                        // A station without a component list adds nothing.
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
                this.filteredCPs = new ArrayList<>(newFilteredCPList);
                displayData(false);
                return;
            }
            ArrayList<AlertItem> newFilteredAlertList = new ArrayList<>();
            // Iterates over a copy of the global alert list rather than the list itself.
            Iterator<AlertItem> it2 = new ArrayList<>(CleanMobileApplication.alertList).iterator();
            while (it2.hasNext()) {
                AlertItem alert = it2.next();
                String description = alert.getDescription();
                // A missing description is treated as empty, so such an alert can still match on
                // its serial numbers.
                if (description == null) {
                    description = "";
                }
                if (description.toLowerCase().contains(lowerFilterInput)) {
                    newFilteredAlertList.add(alert);
                } else {
                    String stationSerialNumAndComponentSerialNum = alert.getDisplayStationSerialNumberString().toLowerCase();
                    // The numeric station serial alone is checked as well as the combined display
                    // string.
                    String stationOnlySerialNum = String.valueOf(alert.getStationSerialNumber());
                    if (stationSerialNumAndComponentSerialNum.contains(lowerFilterInput) || stationOnlySerialNum.contains(lowerFilterInput)) {
                        newFilteredAlertList.add(alert);
                    }
                }
            }
            this.filteredAlertList = new ArrayList<>(newFilteredAlertList);
            sortAlerts();
            displayData(false);
            return;
        }
        // Empty search: both modes go back to the full global data.
        if (CleanMobileApplication.showFullness) {
            this.filteredCPs = new ArrayList<>(CleanMobileApplication.collectionPointList);
        } else {
            this.filteredAlertList = new ArrayList<>(CleanMobileApplication.alertList);
            sortAlerts();
        }
        displayData(false);
    }

    /**
     * Groups filteredAlertList by alert type into a fresh map, then sorts each group in place. For
     * example, three alerts of type A and one of type B give two entries: A with three sorted
     * items and B with one. The map is a HashMap, so this method fixes no order for the types
     * themselves.
     */
    private void sortAlerts() {
        this.filteredAlerts = new HashMap<>();
        for (AlertItem alertItem : this.filteredAlertList) {
            ArrayList<AlertItem> alertsOfThisType = this.filteredAlerts.get(alertItem.getAlertType());
            if (alertsOfThisType == null) {
                alertsOfThisType = new ArrayList<>();
            }
            alertsOfThisType.add(alertItem);
            this.filteredAlerts.put(alertItem.getAlertType(), alertsOfThisType);
        }
        for (String key : this.filteredAlerts.keySet()) {
            ArrayList<AlertItem> listOfAlerts = this.filteredAlerts.get(key);
            if (this.sortByOption == kSortByOptionDescription) {
                Collections.sort(listOfAlerts, AlertItem.getAlertItemDescriptionComparator());
            } else if (this.sortByOption == kSortByOptionSortOrder) {
                Collections.sort(listOfAlerts, AlertItem.getAlertItemOrderRouteComparator());
            } else {
                Collections.sort(listOfAlerts, AlertItem.getAlertItemComparator());
            }
            // Replacing the value of an existing key is not a structural change, so it is allowed
            // while iterating over keySet.
            this.filteredAlerts.put(key, listOfAlerts);
        }
    }

    // Places the expand/collapse indicator near the right edge of the screen
    private void setGroupIndicatorToRight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Both bounds are measured back from the full screen width. With a width of 1080 and a
            // density of 2.0, getDipsFromPixel gives 70 and 10, so the indicator spans 1010 to
            // 1070. The relative variant exists from API 18 (JELLY_BEAN_MR2); older versions use
            // the absolute one.
            this.theList.setIndicatorBoundsRelative(widthPixels - getDipsFromPixel(35.0f), widthPixels - getDipsFromPixel(5.0f));
        } else {
            this.theList.setIndicatorBounds(widthPixels - getDipsFromPixel(35.0f), widthPixels - getDipsFromPixel(5.0f));
        }
    }

    /**
     * Opens the service scan screen for the given serial number, passed as the "serialNumber"
     * extra.
     */
    public void gotoService(String serialNumber) {
        Intent intent = new Intent(this, ServiceToolScanActivity.class);
        intent.putExtra("serialNumber", serialNumber);
        startActivity(intent);
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so the result rounds to
     * the nearest whole number; at a density of 1.5, 35 gives 52.5 + 0.5 = 53.
     */
    public int getDipsFromPixel(float pixels) {
        return (int) ((getResources().getDisplayMetrics().density * pixels) + 0.5f);
    }

    protected void onRestart() {
        super.onRestart();
        // Shows the current filtered data again without re-sorting, so the chosen order and the
        // search results are kept on return.
        displayData(false);
    }

    protected void onPause() {
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_left);
        super.onPause();
    }

    protected void onStop() {
        // Hides the overlay that the map button shows, so it is gone if this activity is seen
        // again.
        super.onStop();
        ((RelativeLayout) findViewById(R.id.compactorList_inactiveLayout)).setVisibility(View.GONE);
    }

    protected void onDestroy() {
        Log.i(LOG_TAG, "CompactorListActivity onDestroy");
        // Disposing cancels every request still held in the composite.
        if (!(this.compositeDisposable == null || this.compositeDisposable.isDisposed())) {
            this.compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    public void onClick(View v) {
        // The settings and sort dialogs are shown full screen over a transparent background.
        if (v.getId() == R.id.header_refreshButton) {
            refreshData();
        } else if (v.getId() == R.id.header_settingsButton) {
            SettingsDialog settingsDlg = new SettingsDialog(this);
            settingsDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            settingsDlg.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
            // The settings dialog opens in the full/alert list mode, with no install object.
            settingsDlg.currentDisplayMode = SettingsDialog.SETTINGS_MODE_FULL_ALERT;
            settingsDlg.setInstallObject(null);
            settingsDlg.show();
        } else if (v.getId() == R.id.footer_map_button) {
            ((RelativeLayout) findViewById(R.id.compactorList_inactiveLayout)).setVisibility(View.VISIBLE);
            // The inactive overlay shown just before covers this screen during the hand-over to
            // the map activity, which gets the same title. Finishing here means the map replaces
            // the list rather than stacking on top of it.
            Intent mapIntent = new Intent(this, CompactorMapActivity.class);
            mapIntent.putExtra("title", this.viewTitle);
            startActivity(mapIntent);
            finish();
        } else if (v.getId() == R.id.footer_filterButton) {
            // Request code 99 is checked again in onActivityResult.
            startActivityForResult(new Intent(this, CompactorFilterActivity.class), 99);
        } else if (v.getId() == R.id.sortIcon) {
            SortDialog sortDialog = new SortDialog(this);
            sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sortDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
            // The dialog is given the current sort option and the mode being shown.
            sortDialog.currentMode = this.sortByOption;
            sortDialog.showingFullness = CleanMobileApplication.showFullness;
            sortDialog.show();
        }
    }

    /**
     * Shows the loading overlay and fetches the data set that the current mode displays.
     */
    public void loadData() {
        ((RelativeLayout) findViewById(R.id.compactorList_loadingLayout)).setVisibility(View.VISIBLE);
        if (CleanMobileApplication.showFullness) {
            loadRTCInfo();
        } else {
            loadAlertInfo();
        }
    }

    public void resetCompactorFilter() {
        displayData(true);
    }

    public void loadRTCInfo() {
        // With no accounts or no selected account, no request is made and the failure dialog is
        // shown with code -3, the cannot-complete message.
        if (CleanMobileApplication.accountList.size() <= 0 || CleanMobileApplication.selectedAccountIndex == -1) {
            getServiceInfoFailed("-3");
        } else {
            CleanMobileLoader.getInstance().loadCollectionPoints(this, new NetCallback<String>() {
                @Override
                public void returnResult(String netResponse) {
                    // Copies the freshly loaded global list into filteredCPs before the search
                    // field is cleared.
                    CompactorListActivity.this.filteredCPs = new ArrayList<>(CleanMobileApplication.collectionPointList);
                    if (CompactorListActivity.this.searchField != null) {
                        // Clearing the field also reruns doSearch through the watcher, so an
                        // earlier search no longer applies to the new data.
                        CompactorListActivity.this.searchField.setText("");
                    }
                    if (CompactorListActivity.this.collectionsDisposable != null) {
                        // CompositeDisposable.remove also disposes the request, and the
                        // composite's size then tells hideLoadingIfNecessary whether any other
                        // request is still pending.
                        CompactorListActivity.this.compositeDisposable.remove(CompactorListActivity.this.collectionsDisposable);
                    }
                    CompactorListActivity.this.hideLoadingIfNecessary();
                    // Sorting here resets the order for the new data, as described in displayData.
                    CompactorListActivity.this.displayData(true);
                }

                @Override
                public void returnError(String netResponse) {
                    // The error dialog also hides the loading overlay, because
                    // hideLoadingIfNecessary is not called on this path.
                    CompactorListActivity.this.showAuthAlert(netResponse);
                    if (CompactorListActivity.this.collectionsDisposable != null) {
                        CompactorListActivity.this.compositeDisposable.remove(CompactorListActivity.this.collectionsDisposable);
                    }
                }

                @Override
                public void returnDisposable(Disposable disposable) {
                    // Stored so the result and error callbacks can remove exactly this request
                    // from the composite.
                    CompactorListActivity.this.collectionsDisposable = disposable;
                    CompactorListActivity.this.compositeDisposable.add(disposable);
                }
            });
        }
    }

    public void loadAlertInfo() {
        // With no selected account, no alert request is made.
        if (CleanMobileApplication.selectedAccountIndex != -1) {
            CleanMobileLoader.getInstance().loadAlerts(this, "", new NetCallback<String>() {
                @Override
                public void returnResult(String netResponse) {
                    // Copies and regroups the freshly loaded alerts before the search field is
                    // cleared.
                    CompactorListActivity.this.filteredAlertList = new ArrayList<>(CleanMobileApplication.alertList);
                    CompactorListActivity.this.sortAlerts();
                    if (CompactorListActivity.this.searchField != null) {
                        CompactorListActivity.this.searchField.setText("");
                    }
                    if (CompactorListActivity.this.alertsDisposable != null) {
                        CompactorListActivity.this.compositeDisposable.remove(CompactorListActivity.this.alertsDisposable);
                    }
                    CompactorListActivity.this.hideLoadingIfNecessary();
                    CompactorListActivity.this.displayData(true);
                }

                @Override
                public void returnError(String netResponse) {
                    CompactorListActivity.this.showAuthAlert(netResponse);
                    if (CompactorListActivity.this.alertsDisposable != null) {
                        CompactorListActivity.this.compositeDisposable.remove(CompactorListActivity.this.alertsDisposable);
                    }
                }

                @Override
                public void returnDisposable(Disposable disposable) {
                    CompactorListActivity.this.alertsDisposable = disposable;
                    CompactorListActivity.this.compositeDisposable.add(disposable);
                }
            });
        }
    }

    /**
     * The overlay stays up while any request remains in the composite. For example, with two
     * requests pending, the first one to finish leaves the size at 1 and the overlay visible; the
     * second brings it to 0 and hides it.
     */
    public void hideLoadingIfNecessary() {
        if (this.compositeDisposable.size() == 0) {
            ((RelativeLayout) findViewById(R.id.compactorList_loadingLayout)).setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the filtered data for the current mode into its adapter and hides the loading
     * overlay; with shouldSort set, it first resets the sort order.
     */
    public void displayData(boolean shouldSort) {
        if (shouldSort) {
            // A sorting refresh never keeps description order. On an ordered route it sorts by
            // route order, as onCreate chose. Without an ordered route it always ends at fullness.
            if (!CleanMobileLoader.getInstance().isOrderedRoute) {
                this.sortByOption = kSortByOptionFullness;
                Collections.sort(this.filteredCPs, CollectionPoint.getCollectionPointComparator());
                if (!CleanMobileApplication.showFullness) {
                    this.filteredAlertList = new ArrayList<>(CleanMobileApplication.alertList);
                    sortAlerts();
                }
            } else {
                this.sortByOption = kSortByOptionSortOrder;
                Collections.sort(this.filteredCPs, CollectionPoint.getCollectionPointOrderRouteComparator());
                // On an ordered route the alert groups are re-sorted from the current
                // filteredAlertList, which this branch does not rebuild from the global list.
                sortAlerts();
            }
        }
        RelativeLayout noItemsLayout = (RelativeLayout) findViewById(R.id.compactorList_noItemsLayout);
        if (CleanMobileApplication.showFullness) {
            // Until the application marks the data as loaded, nothing is shown and the loading
            // overlay is left as it is.
            if (!CleanMobileApplication.compactorDataLoaded) {
                return;
            }
            // The empty-state view follows the global list, not the filtered one, so a search with
            // no hits shows an empty list without it.
            if (CleanMobileApplication.collectionPointList.size() == 0) {
                noItemsLayout.setVisibility(View.VISIBLE);
            } else {
                noItemsLayout.setVisibility(View.GONE);
            }
            this.mAdapter.setCollectionPointData(this.filteredCPs);
            this.mAdapter.notifyDataSetChanged();
        } else {
            if (!CleanMobileApplication.alertDataLoaded) {
                return;
            }
            if (CleanMobileApplication.alertList.size() == 0) {
                noItemsLayout.setVisibility(View.VISIBLE);
            } else {
                noItemsLayout.setVisibility(View.GONE);
            }
            // The map given to the adapter is the one built by the last sortAlerts call, since
            // sortAlerts replaces filteredAlerts each time.
            this.mAlertAdapter.setAlertListData(this.filteredAlerts);
            this.mAlertAdapter.notifyDataSetChanged();
        }
        ((RelativeLayout) findViewById(R.id.compactorList_loadingLayout)).setVisibility(View.GONE);
    }

    /**
     * Clears both global lists so the reload starts from nothing, whichever mode is shown.
     */
    public void refreshData() {
        CleanMobileApplication.collectionPointList.clear();
        CleanMobileApplication.alertList.clear();
        loadData();
    }

    public void logout() {
        // Opens the login screen with autoLogin set to false and closes this screen.
        startActivity(new Intent(this, LoginActivity.class).putExtra("autoLogin", false));
        finish();
    }

    /**
     * Shows the account picker full screen over a transparent background.
     */
    public void showAccountsDialog() {
        AccountsDialog accountsDlg = new AccountsDialog(this);
        accountsDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        accountsDlg.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        accountsDlg.show();
    }

    /**
     * Drops the cached groups and ordered routes as well as both data lists, then reloads.
     */
    public void resetAccountInfo() {
        CleanMobileApplication.allGroups.clear();
        CleanMobileApplication.orderedRoutes.clear();
        refreshData();
    }

    /**
     * Hides the overlay at once and posts the dialog through runOnUiThread, which runs it
     * immediately when already on the UI thread and queues it otherwise.
     */
    public void showAuthAlert(String response) {
        ((RelativeLayout) findViewById(R.id.compactorList_loadingLayout)).setVisibility(View.GONE);
        runOnUiThread(new AuthAlertRunnable());
    }

    /**
     * Same pattern as showAuthAlert; the response code goes to the runnable, which turns it into a
     * message.
     */
    public void getServiceInfoFailed(String response) {
        ((RelativeLayout) findViewById(R.id.compactorList_loadingLayout)).setVisibility(View.GONE);
        runOnUiThread(new ServiceInfoFailedRunnable(response));
    }

    /**
     * Opens the login screen with no extras and finishes this screen.
     */
    public void gotoLoginActivity() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Only logs when the object is garbage collected.
     */
    protected void finalize() throws Throwable {
        Log.i(LOG_TAG, "CompactorListActivity  finalize");
        super.finalize();
    }

    public void goBackMapListActivity(View v) {
        // RESULT_FIRST_USER is distinct from RESULT_OK and RESULT_CANCELED.
        setResult(Activity.RESULT_FIRST_USER, new Intent());
        // Ends this screen with an empty intent and slides it out to the left.
        finish();
        overridePendingTransition(R.anim.pull_out_to_left, R.anim.hold);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99 is the request code used to start CompactorFilterActivity. Only a confirmed filter
        // (RESULT_OK) triggers a full reload.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    public void exitInstall() {
    }

    /**
     * Clearing the search first matters. The watcher reruns doSearch, which replaces filteredCPs
     * with an unsorted copy of the global list, and the sort below then orders that copy by
     * fullness.
     */
    public void fullnessSelected() {
        if (this.searchField != null) {
            this.searchField.setText("");
        }
        Collections.sort(this.filteredCPs, CollectionPoint.getCollectionPointComparator());
        this.sortByOption = kSortByOptionFullness;
        if (!CleanMobileApplication.showFullness) {
            // In alert mode the flat list is also rebuilt from the global list and regrouped, so
            // sortAlerts applies the fullness comparator to every alert.
            this.filteredAlertList = new ArrayList<>(CleanMobileApplication.alertList);
            sortAlerts();
        }
        displayData(false);
    }

    /**
     * As in fullnessSelected, the field is cleared before sorting; then the collection points are
     * ordered by description and the alert groups are re-sorted with the description comparator.
     */
    public void descriptionSelected() {
        if (this.searchField != null) {
            this.searchField.setText("");
        }
        Collections.sort(this.filteredCPs, CollectionPoint.getCollectionPointDescriptionComparator());
        this.sortByOption = kSortByOptionDescription;
        sortAlerts();
        displayData(false);
    }

    /**
     * The field is cleared before sorting, as in the other sort callbacks; then the collection
     * points and the alert groups are put in route order.
     */
    public void sortOrderSelected() {
        if (this.searchField != null) {
            this.searchField.setText("");
        }
        Collections.sort(this.filteredCPs, CollectionPoint.getCollectionPointOrderRouteComparator());
        this.sortByOption = kSortByOptionSortOrder;
        sortAlerts();
        displayData(false);
    }
}
