/*
 * A singleton that makes the app's server calls and keeps the results in static fields of
 * CleanMobileApplication and in its own public fields, which screens read afterwards. Most methods
 * build a Retrofit request from the selected account and the filter fields, run it on the IO
 * scheduler, handle the reply on the main thread, pass the Disposable to the caller's NetCallback
 * and end with "Ok", a result code or an error string. Many methods read workingStation, so a
 * caller must set it first. The methods also feed one another: createNewIssue stores the
 * serviceEventId that fixIssue, setPhotoUploadDetails and notifyUpload send,
 * getReportIssuesListInfo fills the issueList that getReportType searches, and
 * getStorageCredentialsInfo stores the credentials that uploadPhoto uses. A photo batch goes
 * through uploadPhoto (copy and S3 transfer, which sets each item's S3 path), then
 * setPhotoUploadDetails (registers those paths), then notifyUpload.
 */
package com.solderex.cleanmobile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.AmazonS3Client;
import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.AlertItems;
import com.solderex.cleanmobile.models.Badge;
import com.solderex.cleanmobile.models.Badges;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Component;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.InstallOrderedRouteParameters;
import com.solderex.cleanmobile.models.InstallParameters;
import com.solderex.cleanmobile.models.InstallResponse;
import com.solderex.cleanmobile.models.Inventory;
import com.solderex.cleanmobile.models.MenuList;
import com.solderex.cleanmobile.models.Menus;
import com.solderex.cleanmobile.models.OrderedRouteInfo;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.models.PhotoList;
import com.solderex.cleanmobile.models.ServiceComponentInfo;
import com.solderex.cleanmobile.models.ServiceEvent;
import com.solderex.cleanmobile.models.ServiceEvents;
import com.solderex.cleanmobile.models.SetPhotoResponse;
import com.solderex.cleanmobile.models.Storage;
import com.solderex.cleanmobile.models.StorageCredentials;
import com.solderex.cleanmobile.services.RetrofitClient;
import com.solderex.cleanmobile.types.StreamType;
import com.solderex.cleanmobile.utils.Log;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * There is one shared instance, so the filters, the working objects and the photo callbacks set by
 * one screen are seen by every other caller.
 */
public class CleanMobileLoader {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static CleanMobileLoader instance;
    private static final String LOG_TAG = CleanMobileLoader.class.getName();
    /**
     * The default sends all three change reasons as one comma-joined list; loadCollectionPoints
     * turns an empty string into null, so the reasons parameter is then left out.
     */
    public String reasonFilter = CleanMobileApplication.ALERT_CHANGED_REASON + "," + CleanMobileApplication.FULLNESS_CHANGED_REASON + "," + CleanMobileApplication.AGE_CHANGED_REASON;
    /**
     * streamFilter, groupFilter and alertTypeFilter follow the same rule: an empty string means no
     * filter and is sent as null.
     */
    public String streamFilter = "";
    public String groupFilter = "";
    public String alertTypeFilter = "";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public Boolean agreementNeedsToBeAccepted;

    private CleanMobileLoader() {
    }

    /**
     * The outer null check skips the lock once the instance exists; the second check inside the
     * lock stops a thread that waited on the lock from building another instance.
     */
    public static CleanMobileLoader getInstance() {
        if (instance == null) {
            synchronized (CleanMobileLoader.class) {
                if (instance == null) {
                    instance = new CleanMobileLoader();
                }

            }
        }

        return instance;
    }

    /******
     * Connection utility method.
     ******/
    public Boolean checkNetworkStatus() {
        // Needs the application object to exist, because the connectivity service is taken from it
        // rather than from a caller's Context.
        ConnectivityManager cm = (ConnectivityManager) CleanMobileApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available; no active network gives
        // false.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting()) ? true : false;
    }

    /**
     * A selection is valid only when the account list is non-empty and the index is below its
     * size, with -1 meaning nothing is selected; for example, three accounts with index 3 gives
     * false.
     */
    public Boolean accountIsValid() {
        if (CleanMobileApplication.selectedAccountIndex == -1 || CleanMobileApplication.accountList.size() == 0 || CleanMobileApplication.selectedAccountIndex >= CleanMobileApplication.accountList.size()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Linear search that returns the name of the first account with a matching id, or the empty
     * string when no account matches; the scan-validation handlers treat that empty string as
     * "account not found".
     */
    public String getAccountNameForAccountId(String switchAccountId) {
        for (int i = 0; i < CleanMobileApplication.accountList.size(); i++) {
            Account account = CleanMobileApplication.accountList.get(i);
            if (account.getId().equals(switchAccountId)) {
                return account.getName();
            }
        }
        return "";
    }

    /**
     * Returns -1 when no account matches, the same value accountIsValid treats as no selection.
     */
    public int getAccountIndexForAccountId(String switchAccountId) {
        for (int i = 0; i < CleanMobileApplication.accountList.size(); i++) {
            Account account = CleanMobileApplication.accountList.get(i);
            if (account.getId().equals(switchAccountId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads group data for a specific account
     */
    public void getGroupData(Context context, String accountId, final NetCallback<String> callback) {
        // subscribeOn runs the request on an IO thread and observeOn delivers the result on the
        // main thread, so the shared lists below are only ever changed on the main thread.
        RetrofitClient.getInstance(context).getMyApi().getGroups(accountId, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<List<Group>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Passing the Disposable back lets the caller cancel the request, for example
                    // when its screen goes away.
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(List<Group> groups) {
                    // A null list leaves every group list unchanged but still reports "Ok".
                    if (groups != null) {
                        // All three lists are cleared before refilling, so a reload replaces the
                        // old groups instead of adding to them; clearing filteredGroups and
                        // setting showAllGroups drops any group filter the user had picked.
                        CleanMobileApplication.allGroups.clear();
                        CleanMobileApplication.orderedRoutes.clear();
                        CleanMobileApplication.filteredGroups.clear();

                        for (Group group : groups) {
                            // group type 4 & 5 should be counted as ordered routes
                            if ((group.getGroupType() == Group.OrderedRouteType) || (group.getGroupType() == Group.OrderedRouteBaselineType)) {
                                // Groups of the ordered-route type and the ordered-route baseline
                                // type go only to orderedRoutes; groups of every other type go to
                                // allGroups.
                                CleanMobileApplication.orderedRoutes.add(group);
                            } else {
                                CleanMobileApplication.allGroups.add(group);
                            }
                        }
                        // sort group & ordered route lists
                        CleanMobileApplication.sortedGroupList = new ArrayList<>(CleanMobileApplication.allGroups);
                        // The sorted lists are fresh copies, so allGroups and orderedRoutes keep
                        // the order in which the server sent them.
                        Collections.sort(CleanMobileApplication.sortedGroupList, Group.getGroupComparator());
                        CleanMobileApplication.sortedOrderedRouteList = new ArrayList<>(CleanMobileApplication.orderedRoutes);
                        Collections.sort(CleanMobileApplication.sortedOrderedRouteList, Group.getGroupComparator());
                        CleanMobileApplication.showAllGroups = true;
                        Log.i(LOG_TAG, "groups loaded: " + CleanMobileApplication.allGroups.size() + ", ordered routes loaded: " + CleanMobileApplication.orderedRoutes.size());
                    }
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    // Every transport or parse error is reduced to "failed"; the Throwable is not
                    // passed on.
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Loads stream data for a specific account
     */
    public void getStreamsData(Context context, String accountId, final NetCallback<String> callback) {
        // The reply body is read as raw text and parsed by hand rather than mapped to a model
        // class.
        RetrofitClient.getInstance(context).getMyApi().getStreamsInfo(accountId, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<Response<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(Response<String> response) {
                    try {
                        // Both stream lists are cleared first, so a parse failure part-way through
                        // leaves only the entries added before the failure.
                        CleanMobileApplication.accountStreamTypes.clear();
                        CleanMobileApplication.filteredStreamTypes.clear();

                        // The body must be a JSON array of integers; for example "[1,3]" adds
                        // StreamType.fromInt(1) and then StreamType.fromInt(3).
                        JSONArray streams = new JSONArray(response.body());

                        for (int i = 0; i < streams.length(); i++) {
                            StreamType streamType = StreamType.fromInt(streams.getInt(i));
                            CleanMobileApplication.accountStreamTypes.add(streamType);
                        }
                        CleanMobileApplication.showAllStreams = true;
                        Log.i(LOG_TAG, "streams loaded " + CleanMobileApplication.accountStreamTypes.size());
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Parse stream info failed", e);
                    }
                    // "Ok" is reported even after a parse failure, which shows up only in the log.
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void getBadgeData(Context context, String accountId, String serviceComponentId, final NetCallback<String> callback) {
        // A null serviceComponentId selects the account-wide badge request, which fills
        // alertsBadge and fullnessBadge; any other value selects the service request, which fills
        // only maintenanceBadges.
        if (serviceComponentId == null) {
            RetrofitClient.getInstance(context).getMyApi().getBadgeInfo(accountId, true, "load", "badges", serviceComponentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Badges>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.returnDisposable(d);
                    }

                    @Override
                    public void onNext(Badges badges) {
                        // Both counts are reset before reading, so a null or empty reply shows
                        // zero badges instead of the previous counts.
                        CleanMobileApplication.alertsBadge = 0;
                        CleanMobileApplication.fullnessBadge = 0;
                        if (badges != null) {
                            List<Badge> badgeList = badges.getBadges();
                            if ((badgeList != null) && (badgeList.size() > 0)) {
                                // Only the first Badge in the list is read; any further entries
                                // are ignored.
                                Badge badge = badgeList.get(0);
                                CleanMobileApplication.alertsBadge = badge.getAlertsBadge();
                                CleanMobileApplication.fullnessBadge = badge.getFullnessBadge();
                            }
                        }
                        callback.returnResult("Ok");
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.returnError("failed");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        } else {
            RetrofitClient.getInstance(context).getMyApi().getServiceBadgeInfo(accountId, true, "load", "badges", serviceComponentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Badges>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.returnDisposable(d);
                    }

                    @Override
                    public void onNext(Badges badges) {
                        // maintenanceBadges is an Integer field of this class and stays null until
                        // this handler runs once.
                        maintenanceBadges = 0;
                        if (badges != null) {
                            List<Badge> badgeList = badges.getBadges();
                            if ((badgeList != null) && (badgeList.size() > 0)) {
                                Badge badge = badgeList.get(0);
                                maintenanceBadges = badge.getMaintenanceBadge();
                            }
                        }
                        callback.returnResult("Ok");
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.returnError("failed");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        }
    }

    public void doAcceptTerms(Context context, final NetCallback<String> callback) {
        // One timestamp, turned into a decimal string, is sent alongside each of the two fixed
        // strings, so both acceptances carry the same time.
        long millis = System.currentTimeMillis();
        RetrofitClient.getInstance(context).getMyApi().acceptTerms("update", "userAgreement", CleanMobileApplication.userId, "01.02.03", millis + "", "01.04.03", millis + "")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<Response<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(Response<String> response) {
                    // The reply content is not inspected; any successful HTTP exchange counts as
                    // accepted.
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void loadCollectionPoints(Context context, final NetCallback<String> callback) {
        // The flag is false while the request is in flight and is set back to true on both success
        // and error, so code waiting on it is never left waiting after a failure.
        CleanMobileApplication.compactorDataLoaded = false;
        // Assumes accountIsValid() holds; the selected index is used without checking it.
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        String reasons = reasonFilter.length() > 0 ? reasonFilter : null;
        String streams = streamFilter.length() > 0 ? streamFilter : null;
        String groups = groupFilter.length() > 0 ? groupFilter : null;
        // Days are sent as hours; for example predictiveDays = 3 gives "72", and 0 or less sends
        // null. Locale.US keeps the digits ASCII whatever the device language is.
        String futureHours = CleanMobileApplication.predictiveDays > 0 ? String.format(Locale.US, "%d", CleanMobileApplication.predictiveDays * 24) : null;

        // isOrderedRoute is sent as the literal text "true" or "false".
        RetrofitClient.getInstance(context).getMyApi().getCollectionPoints(account.getId(), true, "get", "fullness", reasons, streams, groups, futureHours, isOrderedRoute ? "true" : "false")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<List<CollectionPoint>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(List<CollectionPoint> collectionPoints) {
                    // The new points are appended without clearing the list first, so points from
                    // an earlier load remain unless the list was cleared before this call.
                    CleanMobileApplication.collectionPointList.addAll(collectionPoints);
                    // The whole list is re-sorted after each append, so old and new points are
                    // mixed in comparator order.
                    Collections.sort(CleanMobileApplication.collectionPointList, CollectionPoint.getCollectionPointComparator());
                    CleanMobileApplication.compactorDataLoaded = true;
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    CleanMobileApplication.compactorDataLoaded = true;
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void loadAlerts(Context context, String serviceComponentId, final NetCallback<String> callback) {
        CleanMobileApplication.alertDataLoaded = false;
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        // A null or empty component id is sent as null, which leaves the alerts unrestricted by
        // component.
        String componentId = (serviceComponentId != null) && (serviceComponentId.length() > 0) ? serviceComponentId : null;
        String alertType = alertTypeFilter.length() > 0 ? alertTypeFilter : null;
        String groups = groupFilter.length() > 0 ? groupFilter : null;
        String futureHours = CleanMobileApplication.predictiveDays > 0 ? String.format(Locale.US, "%d", CleanMobileApplication.predictiveDays * 24) : null;

        // The fixed arguments ask for alerts ordered by timestamp, ascending; the list is sorted
        // again on arrival in any case.
        RetrofitClient.getInstance(context).getMyApi().getAlerts(account.getId(), true, "load", "alerts", "true", "timestamp", "asc", componentId, alertType, groups, isOrderedRoute ? "true" : "false")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<AlertItems>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(AlertItems alertItems) {
                    // Appends to alertList like loadCollectionPoints does, then re-sorts the whole
                    // list with the alert comparator.
                    CleanMobileApplication.alertList.addAll(alertItems.getAlerts());
                    Collections.sort(CleanMobileApplication.alertList, AlertItem.getAlertItemComparator());
                    CleanMobileApplication.alertDataLoaded = true;
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    CleanMobileApplication.alertDataLoaded = true;
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Needs workingStation and its working component, whose id is sent as the station code.
     */
    public void getServiceEventInfo(Context context, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);

        String stationCode = workingStation.getWorkingComponent().getComponentIdString();
        RetrofitClient.getInstance(context).getMyApi().getServiceEvents(account.getId(), true, "load", "serviceEvent", stationCode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ServiceEvents>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(ServiceEvents serviceEvent) {
                    // A new list replaces serviceEventList on each reply, so events from an
                    // earlier station are not mixed in.
                    serviceEventList = new ArrayList<ServiceEvent>();
                    serviceEventList.addAll(serviceEvent.getServiceEventList());
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Sends the same request as getServiceEventInfo and also sorts every event's photos into the
     * four per-type photo arrays.
     */
    public void getServiceEventInfoForPhotos(Context context, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);

        String stationCode = workingStation.getWorkingComponent().getComponentIdString();
        RetrofitClient.getInstance(context).getMyApi().getServiceEvents(account.getId(), true, "load", "serviceEvent", stationCode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ServiceEvents>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(ServiceEvents serviceEvent) {
                    serviceEventList = new ArrayList<ServiceEvent>();
                    serviceEventList.addAll(serviceEvent.getServiceEventList());

                    // clear service arrays
                    installPhotosArray.clear();
                    issuesPhotosArray.clear();
                    inspectionPhotosArray.clear();
                    photosPhotosArray.clear();

                    for (ServiceEvent event : serviceEventList) {
                        String serviceType = event.getServiceType();
                        // Any service type other than the four known names is filed under "OTHER";
                        // for example "PHOTO" lands in photosPhotosArray.
                        if (!serviceType.equals("INSTALL") && !serviceType.equals("REPORT_ISSUE") && !serviceType.equals("INSPECTION") && !serviceType.equals("OTHER")) {
                            serviceType = "OTHER";
                        }

                        List<PhotoList> photoList = event.getPhotoList();
                        if ((photoList != null) && (photoList.size() > 0)) {
                            for (PhotoList photo : photoList) {
                                // The same parsed Uri is passed as both of the first two PhotoItem
                                // arguments, so both point to the server photo.
                                Uri image = Uri.parse(photo.getPhoto());
                                String comment = photo.getComment();

                                PhotoItem current = new PhotoItem(image, image, comment);
                                // After the normalisation above, the service type is always one of
                                // these four case labels, so every photo is added to exactly one
                                // array.
                                switch (serviceType) {
                                    case "INSTALL":
                                        installPhotosArray.add(current);
                                        break;

                                    case "REPORT_ISSUE":
                                        issuesPhotosArray.add(current);
                                        break;

                                    case "INSPECTION":
                                        inspectionPhotosArray.add(current);
                                        break;

                                    case "OTHER":
                                        photosPhotosArray.add(current);
                                        break;
                                }
                            }
                        }
                    }
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void getReportIssuesListInfo(Context context, Locale locale, final NetCallback<String> callback) {
        // The request asks for the REPORT_ISSUE menu in the caller's locale, so the descriptions
        // come back in that language.
        RetrofitClient.getInstance(context).getMyApi().getReportIssuesList(true, "load", "menu", "REPORT_ISSUE", locale)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<MenuList>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(MenuList menuList) {
                    // Each menu becomes a map with the keys "description" and "menuItem";
                    // getReportType later matches on the first and returns the second.
                    issueList = new ArrayList<>();
                    for (Menus menus : menuList.getMenus()) {
                        HashMap<String, String> menuEntry = new HashMap<>();
                        menuEntry.put("description", menus.getDescription());
                        menuEntry.put("menuItem", menus.getMenuItem());
                        issueList.add(menuEntry);
                    }
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void getServiceComponentInfo(Context context, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);

        // Sends the barcode of the working component; a valid code resolves to the inventory entry
        // with that label.
        RetrofitClient.getInstance(context).getMyApi().getServiceComponentInfo(true, "validate", "scan", account.getId(), workingStation.getWorkingComponent().barCode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ServiceComponentInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(ServiceComponentInfo serviceComponentInfo) {
                    // Result codes are "Ok" on a match, "-2" when the status is OK but the
                    // inventory is empty, "-3" for any other error code, and "-1" (through
                    // returnError) on a transport failure; INVALID_ACCOUNT is handled below.
                    if ("STATUS_OK".equalsIgnoreCase(serviceComponentInfo.getErrorCode())) {
                        if ((serviceComponentInfo.getInventory() != null) && (serviceComponentInfo.getInventory().size() > 0)) {
                            // Only the first inventory entry is used; its component id and groups
                            // are copied onto the working component so later service calls send
                            // that id.
                            serviceComponent = new Component(serviceComponentInfo.getInventory().get(0));
                            workingStation.getWorkingComponent().componentId = serviceComponent.getComponentId();
                            workingStation.getWorkingComponent().groups = serviceComponent.getGroups();
                            callback.returnResult("Ok");
                        } else {
                            callback.returnResult("-2");
                        }
                    } else {
                        // Handle the error type
                        if ("INVALID_ACCOUNT".equalsIgnoreCase(serviceComponentInfo.getErrorCode())) {
                            // On INVALID_ACCOUNT the barcode belongs to another account: its id is
                            // returned when that account is in the local list, "-4" when it is
                            // not, and "-5" when the server sent no account id.
                            if (serviceComponentInfo.getAccountId() != null) {
                                String returnedAccountId = serviceComponentInfo.getAccountId();
                                // check to see we have this account in our account list
                                String foundAccountName = getAccountNameForAccountId(returnedAccountId);
                                if (foundAccountName.equalsIgnoreCase("")) {
                                    callback.returnResult("-4");
                                } else {
                                    // The result is then the account id itself, which callers can
                                    // tell apart from the negative codes and the "Ok" text.
                                    callback.returnResult(returnedAccountId);
                                }
                            } else {
                                callback.returnResult("-5");
                            }
                        } else {
                            callback.returnResult("-3");
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("-1");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void getServiceMultipleComponentInfo(Context context, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        // Builds a comma-separated list of barcodes that skips empty slots; for example components
        // with barcodes "12", null and "34" give "12,34".
        boolean doComma = false;
        String qrCodes = "";
        for (ComponentInfo componentInfo : workingStation.components) {
            if (doComma && componentInfo != null) {
                qrCodes += ",";
            }
            if (componentInfo != null) {
                qrCodes += componentInfo.barCode;
                doComma = true;
            }
        }
        RetrofitClient.getInstance(context).getMyApi().getServiceComponentInfo(true, "validate", "scan", account.getId(), qrCodes)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ServiceComponentInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(ServiceComponentInfo serviceComponentInfo) {
                    // Result codes match getServiceComponentInfo, except that an INVALID_ACCOUNT
                    // reply without an account id gives "-4" here.
                    if ("STATUS_OK".equalsIgnoreCase(serviceComponentInfo.getErrorCode())) {
                        if ((serviceComponentInfo.getInventory() != null) && (serviceComponentInfo.getInventory().size() > 0)) {
                            for (ComponentInfo info : workingStation.components) {
                                // Empty slots are skipped, and only components still at id 0
                                // are matched, so ids already resolved are kept. A match needs the
                                // barcode to parse as an int equal to the inventory label number.
                                // A non-numeric barcode is logged and its component stays at 0.
                                if (info != null && info.componentId == 0) {
                                    // Every inventory entry is compared in turn, so if two labels
                                    // equal the barcode the later entry's component id wins; for
                                    // example barcode "0042" parses to 42 and matches label 42.
                                    for (Inventory inventory : serviceComponentInfo.getInventory()) {
                                        int labelNumber = inventory.getLabelNumber();
                                        try {
                                            int barcodeNumber = Integer.parseInt(info.barCode);
                                            if (labelNumber == barcodeNumber) {
                                                info.componentId = inventory.getComponentId();
                                            }
                                        } catch (NumberFormatException e) {
                                            // The parse is repeated for each inventory entry, so a
                                            // non-numeric barcode is logged once per entry.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // "Ok" is reported even when no component matched, leaving those
                            // components with id 0.
                            callback.returnResult("Ok");
                        } else {
                            callback.returnResult("-2");
                        }
                    } else {
                        // Handle the error type
                        if ("INVALID_ACCOUNT".equalsIgnoreCase(serviceComponentInfo.getErrorCode())) {
                            if (serviceComponentInfo.getAccountId() != null) {
                                String returnedAccountId = serviceComponentInfo.getAccountId();
                                // check to see we have this account in our account list
                                String foundAccountName = getAccountNameForAccountId(returnedAccountId);
                                if (foundAccountName.equalsIgnoreCase("")) {
                                    callback.returnResult("-4");
                                } else {
                                    callback.returnResult(returnedAccountId);
                                }
                            } else {
                                callback.returnResult("-4");
                            }
                        } else {
                            callback.returnResult("-3");
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("-1");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Needs a valid selected account; its id picks which storage credentials are returned.
     */
    public void getStorageCredentialsInfo(Context context, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);

        RetrofitClient.getInstance(context).getMyApi().getStorageCredentials(true, account.getId(), "get", "storage")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<StorageCredentials>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(StorageCredentials storageCredentials) {
                    // uploadPhoto passes AWS_Cred_1 and then AWS_Cred_2 to BasicAWSCredentials as
                    // the access key and the secret key, so the order of these two assignments
                    // matters.
                    Storage storage = storageCredentials.getStorage();
                    CleanMobileApplication.AWS_Cred_1 = storage.getAk4();
                    CleanMobileApplication.AWS_Cred_2 = storage.getAk1();
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void createNewIssue(Context context, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        String actionType = null;
        String serviceType = null;
        // Install mode sends INSTALL for both types; otherwise a report sends REPORT_ISSUE with
        // the menu item from getReportType, which needs issueList to be loaded, and anything else
        // sends INSPECTION with a null action type.
        if (getInstance().workingStation.mode != BBSStationInfo.install_mode) {
            if (getInstance().workingStation.actionType == BBSStationInfo.report_type) {
                actionType = getReportType();
                serviceType = "REPORT_ISSUE";
            } else {
                actionType = null;
                serviceType = "INSPECTION";
            }
        } else {
            actionType = "INSTALL";
            serviceType = "INSTALL";
        }
        String componentId = null;
        // With no working component the component id is sent as null.
        if (workingStation.getWorkingComponent() != null) {
            componentId = workingStation.getWorkingComponent().getComponentIdString();
        }

        RetrofitClient.getInstance(context).getMyApi().createNewIssue(account.getId(), "create", "serviceEvent", actionType, serviceType, workingStation.serviceIssueReportText, componentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ServiceEvents>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(ServiceEvents events) {
                    // An empty event list is reported with the same "failed" error as a network
                    // failure.
                    if (events.getServiceEventList().size() > 0) {
                        ServiceEvent event = events.getServiceEventList().get(0);
                        BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
                        stationInfo.lastModified = event.getLastModifiedByName();
                        // The new event's id and last-modified name are stored on workingStation,
                        // where fixIssue, setPhotoUploadDetails and notifyUpload read them.
                        stationInfo.serviceEventId = event.getServiceEventId();
                        callback.returnResult("Ok");
                    } else {
                        callback.returnError("failed");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void fixIssue(Context context, boolean success, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        String componentId = null;
        if (workingStation.getWorkingComponent() != null) {
            componentId = workingStation.getWorkingComponent().getComponentIdString();
        }
        // The boolean is sent as the status text "FIXED" or "NOT_FIXED".
        String fixedString = success ? "FIXED" : "NOT_FIXED";
        // Updates the event stored on workingStation.serviceEventId, so createNewIssue must have
        // succeeded first.
        RetrofitClient.getInstance(context).getMyApi().fixIssue(true, account.getId(), "update", "serviceEvent",
                fixedString, String.valueOf(workingStation.serviceEventId), workingStation.serviceIssueReportText, componentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ServiceEvents>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(ServiceEvents events) {
                    // Only the last-modified name is updated; the event id stays the one stored by
                    // createNewIssue.
                    if ((events.getServiceEventList() != null) && (events.getServiceEventList().size() > 0)) {
                        ServiceEvent event = events.getServiceEventList().get(0);
                        CleanMobileLoader.getInstance().workingStation.lastModified = event.getLastModifiedByName();
                        callback.returnResult("Ok");
                    } else {
                        callback.returnError("failed");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void setPhotoUploadDetails(Context context, final NetCallback<String> callback) {
        // Every photo row is sent with the full comma-separated list of the station's component
        // ids, not with a single component.
        String componentId = getComponentIdsString();
        ArrayList<io.reactivex.Observable<SetPhotoResponse>> calls = new ArrayList<>();
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        // The callback is kept in a field and the handlers below read it through getInstance(), so
        // a second call made before the first batch ends sends the first batch's reports to the
        // newer callback.
        photoSetCallback = callback;
        for (PhotoItem photoItem : workingStation.photosArray) {
            String actionType = "INSTALL";
            int mode = getInstance().workingStation.mode;
            // service_mode maps to REPORT_ISSUE or INSPECTION depending on the action type,
            // photo_mode maps to PHOTO, and install_mode or any other mode maps to INSTALL.
            switch (mode) {
                case BBSStationInfo.service_mode:
                    if (getInstance().workingStation.actionType == BBSStationInfo.report_type) {
                        actionType = "REPORT_ISSUE";
                    } else {
                        actionType = "INSPECTION";
                    }
                    break;
                case BBSStationInfo.photo_mode:
                    actionType = "PHOTO";
                    break;
                case BBSStationInfo.install_mode:
                default:
                    actionType = "INSTALL";
                    break;
            }

            // Each photo sends the S3 path that uploadPhoto set on it together with the stored
            // event id and last-modified name; building the Observable does not start the request.
            io.reactivex.Observable<SetPhotoResponse> call =
                RetrofitClient.getInstance(context).getMyApi().setPhotoInfo(account.getId(), true, "create", "photo",
                    componentId, photoItem.getPhotoComment(), photoItem.getS3_path(),
                    actionType, String.valueOf(workingStation.serviceEventId), workingStation.lastModified);
            calls.add(call);
        }

        // merge subscribes to all photo requests at once; onComplete runs only after every one has
        // succeeded, while the first error ends the stream and reports "Failure". With no photos
        // the merged stream completes at once and reports "Ok".
        io.reactivex.Observable.merge(calls)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SetPhotoResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    if (getInstance().photoSetCallback != null) {
                        getInstance().photoSetCallback.returnDisposable(d);
                    }
                }

                @Override
                public void onNext(SetPhotoResponse objectCallResult) {
                    // The individual responses are only logged; their content is not checked.
                    Log.i(TAG, "*** --- setPhotoUploadDetails handle results called");
                }

                @Override
                public void onError(Throwable throwable) {
                    if (getInstance().photoSetCallback != null) {
                        getInstance().photoSetCallback.returnError("Failure");
                    }
                }

                @Override
                public void onComplete() {
                    Log.i(TAG, "*** --- setPhotoUploadDetails complete called");
                    if (getInstance().photoSetCallback != null) {
                        getInstance().photoSetCallback.returnResult("Ok");
                    }
                }
            });
    }

    /**
     * Filled by the service branch of getBadgeData.
     */
    public Integer maintenanceBadges;
    /**
     * Records whether the last doInstallationStep call was a validation ("validate") rather than a
     * creation ("create").
     */
    public Boolean installValidating = false;

    /**
     * Filled by getOrderedRouteInfo; each key is a key of the server's orderedRouteMappings
     * object.
     */
    public HashMap<String, ArrayList<OrderedRouteInfo>> workingOrderedRoutesMap;
    /**
     * The first inventory entry found by getServiceComponentInfo.
     */
    public Component serviceComponent;

    public ComponentInfo workingComponent;
    public AlertItem workingAlertItem;
    public ServiceEvent workingServiceEvent;
    /**
     * The station being installed, serviced or photographed; most request methods read it and fail
     * with an exception if it has not been set.
     */
    public BBSStationInfo workingStation;
    public ArrayList<ServiceEvent> serviceEventList;
    /**
     * Menu entries from getReportIssuesListInfo, each a map with the keys "description" and
     * "menuItem".
     */
    public ArrayList<HashMap<String, String>> issueList;

    /**
     * getServiceEventInfoForPhotos clears these four lists without creating them, so they must be
     * assigned before it runs.
     */
    public ArrayList<PhotoItem> installPhotosArray;
    public ArrayList<PhotoItem> issuesPhotosArray;
    public ArrayList<PhotoItem> inspectionPhotosArray;
    public ArrayList<PhotoItem> photosPhotosArray;

    /**
     * Sent by loadCollectionPoints and loadAlerts as the text "true" or "false".
     */
    public Boolean  isOrderedRoute = false;
    static String TAG = "CleanMobileLoader";

    /**
     * Holds the callback of the latest setPhotoUploadDetails call.
     */
    private NetCallback<String> photoSetCallback;

    /**
     * Joins the non-null components' id strings with commas in slot order; for example ids 5 and 9
     * with an empty slot between them give "5,9", and no components gives "".
     */
    private String getComponentIdsString() {
        String componentIds = "";
        boolean doComma = false;
        for (ComponentInfo componentInfo : workingStation.components) {
            if (doComma && componentInfo != null) {
                componentIds += ",";
            }
            if (componentInfo != null) {
                componentIds += componentInfo.getComponentIdString();
                doComma = true;
            }
        }
        return componentIds;
    }

    public void notifyUpload(Context context, final NetCallback<String> callback) {
        Log.i(TAG, "*** --- notifyUpload called");
        // A serviceEventId of 0 means no event was created, so "Ok" is reported without sending
        // any request.
        if (workingStation.serviceEventId != 0) {
            RetrofitClient.getInstance(context).getMyApi().notifyPhotoUploads(true, "notify",
                "serviceEvent", String.valueOf(getInstance().workingStation.serviceEventId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.returnDisposable(d);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        callback.returnResult("Ok");
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.returnError("failed");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        } else {
            callback.returnResult("Ok");
        }
    }

    public void doInstallationStep(Context context, Boolean isValidate, final NetCallback<String> callback) {
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        // The flag is set before the request is sent, so it holds the mode of the last request
        // started, not of the last one that finished.
        installValidating = isValidate;

        String stationType = "SINGLE";
        String connectivityString = null;
        // Two components give DOUBLE; three give TRIPLE, with CENTER_LEFT or CENTER_RIGHT
        // connectivity for left or right wiring and null connectivity otherwise; one component or
        // any other count gives SINGLE.
        switch (workingStation.numComponents) {
            case 2:
                stationType = "DOUBLE";
                break;
            case 3:
                stationType = "TRIPLE";
                if (workingStation.wiringConfig == BBSStationInfo.station_wiring_left) {
                    stationType = "TRIPLE";
                    connectivityString = "CENTER_LEFT";
                } else if (workingStation.wiringConfig == BBSStationInfo.station_wiring_right) {
                    stationType = "TRIPLE";
                    connectivityString = "CENTER_RIGHT";
                }
                break;
            case 1:
            default:
                // 1 component is the special case - single is all that is allowed
                break;
        }

        // A coordinate of exactly 0 is treated as not set and sent as null; for example latitude
        // 0.0 with longitude 12.5 sends only the longitude.
        Double latitude = workingStation.latitude != 0 ? workingStation.latitude : null;
        Double longitude = workingStation.longitude != 0 ? workingStation.longitude : null;

        Integer streamLeftInt = null;
        Integer streamCenterInt = null;
        Integer streamRightInt = null;
        String serialNumberLeft = null;
        String serialNumberCenter = null;
        String serialNumberRight = null;

        // Each component fills the stream and serial number of its side; a center or unrecognised
        // side fills the center fields, and a later component on the same side overwrites an
        // earlier one.
        for (ComponentInfo componentInfo : workingStation.components) {
            if (componentInfo != null) {
                switch (componentInfo.componentSide) {
                    case ComponentInfo.component_side_left:
                        streamLeftInt = componentInfo.getTrashTypeIndexInteger();
                        serialNumberLeft = componentInfo.barCode;
                        break;
                    case ComponentInfo.component_side_right:
                        streamRightInt = componentInfo.getTrashTypeIndexInteger();
                        serialNumberRight = componentInfo.barCode;
                        break;
                    case ComponentInfo.component_side_center:
                    default:
                        streamCenterInt = componentInfo.getTrashTypeIndexInteger();
                        serialNumberCenter = componentInfo.barCode;
                        break;
                }
            }
        }

        ArrayList<Integer> routeGroups = new ArrayList<>();
        if (workingStation.groups.size() > 0) {
            for (int i = 0; i < workingStation.groups.size(); i++) {
                // Each group id is turned into text and parsed back to an int; a value that does
                // not parse is logged and left out of the list.
                String id = String.valueOf(workingStation.groups.get(i).getId());
                try {
                    int integer = Integer.parseInt(id);
                    routeGroups.add(integer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        InstallParameters parameters = new InstallParameters();
        parameters.setConnectivity(connectivityString);
        parameters.setDescription(workingStation.description);
        parameters.setGroupList(routeGroups);
        parameters.setLatitude(latitude);
        parameters.setLongitude(longitude);
        parameters.setSerialNumberCenter(serialNumberCenter);
        parameters.setSerialNumberLeft(serialNumberLeft);
        parameters.setSerialNumberRight(serialNumberRight);
        parameters.setStationType(stationType);
        parameters.setStreamCenter(streamCenterInt);
        parameters.setStreamLeft(streamLeftInt);
        parameters.setStreamRight(streamRightInt);
        // add orderRoute on install parameters
        if (workingStation.orderRoutesMap.size() > 0) {
            parameters.setOrderedRoutesMap(workingStation.orderRoutesMap);
        }

        // isValidate picks the "validate" method, which checks the station, or the "create"
        // method, which installs it; both send the same parameters.
        RetrofitClient.getInstance(context).getMyApi().doInstallation(true, account.getId(), isValidate ? "validate" : "create", "station", parameters)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<InstallResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(InstallResponse response) {
                    // The server's error code is passed on as the result, so callers must compare
                    // it themselves rather than look for "Ok".
                    callback.returnResult(response.getErrorCode());
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    public void getOrderedRouteInfo(Context context, final NetCallback<String> callback) {
        String method = "get";
        String format = "mobileApp";
        ArrayList<Integer> routeGroups = new ArrayList<>();
        // Every group of the working station is sent as a route id, whatever its group type.
        for (Group group : workingStation.groups) {
            routeGroups.add(group.getId());
        }
        InstallOrderedRouteParameters parameters = new InstallOrderedRouteParameters();
        parameters.setOrderedRouteList(routeGroups);
        RetrofitClient.getInstance(context).getMyApi().getOrderedRoutesInfo(method, format, parameters)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<Response<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    callback.returnDisposable(d);
                }

                @Override
                public void onNext(Response<String> response) {
                    try {
                        Gson gson = new Gson();

                        // Expects a root object with an "orderedRouteMappings" object; each key
                        // whose value is an array becomes a list of OrderedRouteInfo, and keys
                        // with non-array values are skipped. For example
                        // {"orderedRouteMappings":{"12":[{..},{..}],"x":5}} gives a map with only
                        // key "12" and two entries.
                        JSONObject jRoot = new JSONObject(response.body());
                        JSONObject ordersObj = jRoot.getJSONObject("orderedRouteMappings");
                        Iterator<String> iter = ordersObj.keys();
                        // The map is replaced only after both JSON objects have parsed, so a body
                        // without orderedRouteMappings keeps the previous map, while a failure
                        // later on leaves a partly filled new map.
                        workingOrderedRoutesMap = new HashMap<>();

                        while (iter.hasNext()) {
                            String key = iter.next();
                            Object item = ordersObj.get(key);
                            if (item instanceof JSONArray) {
                                JSONArray arr = ordersObj.getJSONArray(key);
                                ArrayList<OrderedRouteInfo> orderedRouteInfoArrayList = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    OrderedRouteInfo orderedRouteInfo = gson.fromJson(String.valueOf(arr.getJSONObject(i)), OrderedRouteInfo.class);
                                    orderedRouteInfoArrayList.add(orderedRouteInfo);
                                }
                                workingOrderedRoutesMap.put(key, orderedRouteInfoArrayList);
                            }
                        }
                        Log.i(LOG_TAG, "ordered routes map loaded ");
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Parse stream info failed", e);
                    }
                    // "Ok" is reported even after a parse failure, which is only logged.
                    callback.returnResult("Ok");
                }

                @Override
                public void onError(Throwable e) {
                    callback.returnError("failed");
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * One observer per transfer started by the latest uploadPhoto call; checkForCompletion scans
     * this list.
     */
    private ArrayList<TransferObserver> observers;

    /**
     * Starts one S3 transfer per photo in workingStation.photosArray, keyed
     * "<accountId>/<fileName>". It reports through the callback once every transfer has stopped, or
     * with an error as soon as a photo cannot be copied. A valid selected account is required.
     */
    public void uploadPhoto(Context context, UploadCallback callback) {
        // Stored in a field because the listener events arrive later and report through
        // checkForCompletion, not through this method.
        this.uploadCallback = callback;

        // Uses the two values stored by getStorageCredentialsInfo, so that call must have
        // succeeded first.
        BasicAWSCredentials credentialsProvider = new BasicAWSCredentials(
            CleanMobileApplication.AWS_Cred_1,
            CleanMobileApplication.AWS_Cred_2);

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        String s3Url = context.getString(com.solderex.cleanmobile.R.string.s3_url);
        s3.setEndpoint(s3Url);
        // The endpoint comes from the s3_url string resource, and path-style access puts the
        // bucket name in the URL path instead of the host name.
        s3.setS3ClientOptions(com.amazonaws.services.s3.S3ClientOptions.builder().setPathStyleAccess(true).build());
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        // A new TransferUtility is built on each call and kept in a field.
        transferUtility = new com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility(s3, context);

        observers = new ArrayList<>();
        for (PhotoItem item : workingStation.photosArray) {
            // The copy goes to the public Pictures directory under the last path segment of the
            // source Uri, so two photos with the same last segment share one file.
            File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + item.getFullImageUri().getLastPathSegment());
            // A photo that could not be copied fails the batch; uploads already started finish
            // unreported.
            if (!createFile(context, item.getFullImageUri(), file)) {
                // Clearing uploadCallback stops transfers already started from reporting
                // completion, so the error is the only result the caller gets.
                uploadCallback = null;
                callback.returnError("failed");
                return;
            }
            // The stored path has the form s3_url/AWS_BUCKET_BASE/accountId/fileName;
            // setPhotoUploadDetails later sends this path to the server.
            item.setS3_path(s3Url + "/" + CleanMobileApplication.AWS_BUCKET_BASE + "/" + account.getId() + "/" + file.getName());
            // The transfer starts here with object key accountId/fileName in the AWS_BUCKET_BASE
            // bucket, and its listener is attached just afterwards.
            TransferObserver observer = transferUtility.upload(CleanMobileApplication.AWS_BUCKET_BASE, account.getId() + "/" + file.getName(), file);
            observer.setTransferListener(new UploadListener());
            observers.add(observer);
        }
    }

    /**
     * COMPLETED, CANCELED and FAILED all count as finished, so a batch with failed transfers still
     * reports "ok"; every listener event that finds all transfers finished calls returnResult
     * again.
     */
    private void checkForCompletion() {
        Boolean allCompleted = true;
        for (int i = 0; i < observers.size(); i++) {
            TransferObserver observer = observers.get(i);

            if (!TransferState.COMPLETED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState())) {
                allCompleted = false;
            }
        }

        // An empty observer list leaves allCompleted true, but with no observers no listener event
        // arrives to call this method.
        if (allCompleted) {
            // are we done ?
            if (uploadCallback != null) {
                uploadCallback.returnResult("ok");
            }
        }
    }

    /**
     * Only logs when the runtime finalizes the object; no resources are released here.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.i(LOG_TAG, "CleanMobileLoader finalize");
        super.finalize();
    }

    private com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility transferUtility;

    private UploadCallback uploadCallback;

    /**
     * Every event, whether progress, state change or error, triggers a full completion scan;
     * upload errors are only logged and count as finished through the FAILED state.
     */
    private class UploadListener implements com.amazonaws.mobileconnectors.s3.transferutility.TransferListener {
        @Override
        public void onError(int id, Exception e) {
            android.util.Log.e(TAG, "Error during upload: " + id, e);
            checkForCompletion();
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            android.util.Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d", id, total, current));
            checkForCompletion();
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            android.util.Log.d(TAG, "onStateChanged: " + id + ", " + newState);
            checkForCompletion();
        }
    }

    // Copies the content behind srcUri into dstFile; false when the copy is missing or partial
    private boolean createFile(Context context, Uri srcUri, File dstFile) {
        // Try-with-resources closes both streams on every path; a FileNotFoundException from
        // opening either side is an IOException and also gives false.
        try (InputStream inputStream = context.getContentResolver().openInputStream(srcUri)) {
            // A null stream leaves dstFile unwritten.
            if (inputStream == null) {
                return false;
            }
            try (OutputStream outputStream = new FileOutputStream(dstFile)) {
                // Copies the whole stream through the AWS SDK helper; a failure part-way through
                // leaves a partial file and gives false.
                com.amazonaws.util.IOUtils.copy(inputStream, outputStream);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // service event report issue type
    // if no description matches use OTHER
    public String getReportType() {
        // Compares each menu description exactly, case included, with the station's chosen report
        // type and returns the first match's menuItem; issueList must be loaded by
        // getReportIssuesListInfo before this runs.
        for (HashMap<String, String> map : issueList) {
            if (map.get("description").equals(getInstance().workingStation.serviceIssueReportType)) {
                return map.get("menuItem");
            }
        }
        return "OTHER";
    }

}
