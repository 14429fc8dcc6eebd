/*
 * Runs the sign-in screen: it restores saved credentials, sends a login request, reads the account
 * roles packed into the returned auth cookie, loads the matching accounts, and then opens the
 * dashboard. Work flows in a chain of callbacks: onClick starts the login, authorizationLoadNext
 * handles its response, and one account request per parsed role is merged so that handleResults
 * runs on each batch and handleLoadComplete runs once at the end. Any error in either stage ends
 * in handleAuthError, which hides the loading overlay and shows a dialog. Results go into static
 * fields of CleanMobileApplication, which the dashboard and other screens share.
 */
package com.solderex.cleanmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.services.RetrofitClient;
import com.solderex.cleanmobile.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Handles both of its buttons itself, so onClick tells them apart by view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = LoginActivity.class.getName();
    /**
     * Holds the login and account-load subscriptions, so their callbacks stop once the activity is
     * destroyed. It is created in onCreate and must exist before onClick runs.
     */
    CompositeDisposable compositeDisposable;

    /**
     * Initialize/configure activity elements.
     *
     * @param savedInstanceState state
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Drops any cookie left from an earlier session before this screen can start a new login.
        CleanMobileApplication.removeAuthCookie(getApplicationContext());

        compositeDisposable = new CompositeDisposable();

        SharedPreferences settings = getApplicationContext().getSharedPreferences("cleanmobile", MODE_PRIVATE);
        boolean rememberMe;
        // A missing key counts as true, so on first launch the box starts checked and auto-login
        // is tried. With empty fields that attempt only shows the "please enter" toast.
        if (settings.contains("rememberMe")) rememberMe = settings.getBoolean("rememberMe", false);
        else rememberMe = true;

        if (rememberMe) {
            String userName = settings.getString("userName", "");
            String password = settings.getString("password", "");
            EditText userNameText = (EditText) findViewById(R.id.home_userNameText);
            userNameText.setText(userName);
            EditText passwordText = (EditText) findViewById(R.id.home_passwordText);
            passwordText.setText(password);
        }

        final Button loginButton = (Button) findViewById(R.id.home_loginButton);
        loginButton.setOnClickListener(this);

        Button forgotPasswordLink = (Button) findViewById(R.id.home_forgotPassword);
        forgotPasswordLink.setPaintFlags(forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordLink.setOnClickListener(this);

        CheckBox rememberCheckBox = (CheckBox) findViewById(R.id.home_rememberCheckBox);
        rememberCheckBox.setChecked(rememberMe);

        // Clears the shared static lists so data from a previous user is not shown after signing
        // in again.
        CleanMobileApplication.collectionPointList.clear();
        CleanMobileApplication.alertList.clear();
        CleanMobileApplication.needToLoginAgain = false;

        // Defaults to true, so a caller has to pass false explicitly to keep a remembered user
        // from being logged in straight away.
        Boolean autoLogin = getIntent().getBooleanExtra("autoLogin", true);

        // click login button automatically.
        if ((rememberMe && autoLogin))
            onClick(loginButton);
    }

    @Override
    protected void onDestroy() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Configure button actions.
     *
     * @param v clicked view
     */
    public void onClick(View v) {
        // Validates the fields, saves the preferences, resets the session state that
        // authorizationLoadNext and processAuthCookie read, and then starts the login request off
        // the main thread.
        if (v.getId() == R.id.home_loginButton) {
            Log.i(LOG_TAG, "login clicked ");

            EditText userNameText = (EditText) findViewById(R.id.home_userNameText);
            EditText passwordText = (EditText) findViewById(R.id.home_passwordText);

            if (userNameText.getText().length() == 0 || passwordText.getText().length() == 0) {
                Toast toast = Toast.makeText(this, CleanMobileApplication.resources.getString(R.string.pleaseEnter), Toast.LENGTH_SHORT);
                toast.show();

            } else {
                RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.home_loadingLayout);
                loadingLayout.setVisibility(View.VISIBLE);

                final CheckBox rememberCheckBox = (CheckBox) findViewById(R.id.home_rememberCheckBox);

                Context context = getApplicationContext();

                //store the "remember me" flag value, the user name, and the password only when it is to be remembered
                SharedPreferences settings = context.getSharedPreferences("cleanmobile", MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.putBoolean("rememberMe", rememberCheckBox.isChecked());
                final String userName = userNameText.getText().toString();
                final String password = passwordText.getText().toString();
                settingsEditor.putString("userName", userName);
                // The user name is always saved. The password is saved only when "remember me" is
                // checked; otherwise any stored copy is removed.
                if (rememberCheckBox.isChecked()) settingsEditor.putString("password", password);
                else settingsEditor.remove("password");
                // Writes synchronously, so the saved values are in place before the network call
                // starts.
                settingsEditor.commit();

                // Resets the cookie, the account maps and the user id so that the cookie check in
                // authorizationLoadNext reflects only this attempt.
                CleanMobileApplication.removeAuthCookie(context);

                if (CleanMobileApplication.accounts != null) {
                    CleanMobileApplication.accounts.clear();
                }

                CleanMobileApplication.userId = "";

                Observable<Response<String>> call = RetrofitClient.getInstance(context)
                        .getMyApi().loginUser(userName, password);

                // Runs the request on the io scheduler and delivers the result on the main thread,
                // because all three callbacks touch views.
                compositeDisposable.add(call.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::authorizationLoadNext,
                                this::handleAuthError,
                                this::handleAuthComplete));
            }
        } else if (v.getId() == R.id.home_forgotPassword) {
            Log.i(LOG_TAG, "forgot password clicked");
            // Opens the address stored under "webURL" in whatever app handles ACTION_VIEW for it.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CleanMobileApplication.urlMap.get("webURL")));
            startActivity(myIntent);
        }
    }

    /**
     * Runs after the single login response has been handled, which can be while the account
     * requests it started are still pending.
     */
    private void handleAuthComplete() {
        CleanMobileApplication.needToLoginAgain = false;
    }

    /**
     * Also serves as the error path for account loading. Known connection failures are replaced by
     * localized messages, and any other text is shown as it is, using toString when the message is
     * null.
     */
    private void handleAuthError(Throwable e) {

        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.home_loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        String eMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        if (eMessage.contains("Failed to connect")) {
            eMessage = getString(R.string.server_connection_refused);
        } else if (eMessage.contains("Unable to resolve host")) {
            eMessage = getString(R.string.unreliable_internet_connection);
        }

        showLoginErrorDialog(eMessage);
    }

    /**
     * Treats login as successful only if an auth cookie is present afterwards; the HTTP code alone
     * decides nothing except the agreement flag.
     */
    private void authorizationLoadNext(Response<String> response) {
        int responseCode = response.code();
        Boolean showUpdateDialog = false;

        // Status 511 tells the loader that an agreement must be accepted. Any other code clears
        // that flag, so it never carries over from an earlier attempt.
        if (responseCode == 511) { // 511: network authentication required
            CleanMobileLoader.getInstance().agreementNeedsToBeAccepted = true;

        } else {
            CleanMobileLoader.getInstance().agreementNeedsToBeAccepted = false;
        }

        String authCookie = CleanMobileApplication.getAuthCookie(this);
        if (authCookie != null && authCookie.length() > 0) {
            // Starts a fresh list, because handleResults appends each batch of accounts to it.
            CleanMobileApplication.accountList = new ArrayList<Account>();

            CleanMobileApplication.accounts = processAuthCookie(this);

            if (CleanMobileApplication.accounts.size() > 0) {
                ArrayList<Observable<List<Account>>> listOfObservableItems = new ArrayList<>();

                for (Map<String, String> map : CleanMobileApplication.accounts) {
                    String accountId = map.get("id");
                    // A role entry with id "*" becomes a null id, which sends a request with no
                    // account id.
                    accountId = (accountId != null && accountId.equals("*")) ? null : accountId;

                    Observable<List<Account>> call2 = RetrofitClient.getInstance(this)
                            .getMyApi().getAccounts(accountId);

                    listOfObservableItems.add(call2);
                }

                // Merge emits each request's list as soon as it arrives. A single failure ends the
                // whole load through handleLoadError, and handleLoadComplete runs only after every
                // request has succeeded.
                compositeDisposable.add(Observable.merge(listOfObservableItems).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleResults,
                                this::handleLoadError,
                                this::handleLoadComplete));
            } else {
                // A cookie that holds no role entries gets the same failure message as a missing
                // cookie.
                Toast.makeText(this, getString(R.string.unable_to_login), Toast.LENGTH_LONG).show();
                findViewById(R.id.home_loadingLayout).setVisibility(View.GONE);
            }
        } else {
            String title = getString(R.string.unable_to_login);
            Log.i(LOG_TAG, "Login failed: " + title);

            if (showUpdateDialog)
                showPlayStoreDialog();
            else
            {
                Toast toast = Toast.makeText(this, title, Toast.LENGTH_LONG);
                toast.show();
            }

            RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.home_loadingLayout);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this activity after starting the dashboard, so Back does not return to the login
     * form.
     */
    private void handleLoadComplete() {
        Log.i(LOG_TAG, "load complete");

        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.home_loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        RelativeLayout inactiveLayout = (RelativeLayout) findViewById(R.id.home_inactiveLayout);
        inactiveLayout.setVisibility(View.VISIBLE);

        Intent myIntent = new Intent(this, DashboardActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Parses '&'-separated fields. For example, "id=42&roles=[7,2]:[9,3]" sets userId to "42" and
     * returns the maps {id=7, role=2} and {id=9, role=3}.
     */
    public List<Map<String, String>> processAuthCookie(Context appContext) {
        List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();

        Boolean allAccountsFound = false;
        Boolean rolesFound = false;
        String authCookieString = CleanMobileApplication.getAuthCookie(appContext);
        // Assumes a cookie is present; a null cookie would throw here. authorizationLoadNext calls
        // this only after checking for a non-empty cookie.
        String[] splitByValue = authCookieString.split("&");

        for (int i = 0; i < splitByValue.length && !allAccountsFound; i++) {
            if (splitByValue[i].startsWith("roles")) {
                // Skips the six characters of "roles=" and splits the rest on ':' into bracketed
                // "id,role" pairs.
                String roleStr = splitByValue[i].substring(6);
                String[] splitByAccountRole = roleStr.split(":");
                for (int j = 0; j < splitByAccountRole.length; j++) {
                    // Strips the first and last character of each pair, for example "[7,2]"
                    // becomes "7,2". Each pair must contain a comma, or reading index 1 throws.
                    String tmpAccountRoleStr = splitByAccountRole[j].substring(1, splitByAccountRole[j].length() - 1);
                    String[] splitAccounts = tmpAccountRoleStr.split(",");

                    Map<String, String> account = new HashMap<String, String>();
                    account.put("id", splitAccounts[0]);

                    String role = splitAccounts[1];
                    // Only the first role decides the integer-roles flag. A non-negative number
                    // sets it true, non-numeric text sets it false, and a negative number leaves
                    // it unchanged.
                    if (!rolesFound) {
                        try {
                            int ret = Integer.parseInt(role);
                            if (ret >= 0)
                                CleanMobileApplication.isUsingIntegerRoles = true;
                        } catch (final NumberFormatException e) {
                            CleanMobileApplication.isUsingIntegerRoles = false;
                        } catch (final NullPointerException e) {
                            CleanMobileApplication.isUsingIntegerRoles = false;
                        }
                        rolesFound = true;
                    }

                    account.put("role", role);
                    accounts.add(account);

                    // A "*" id stops both loops at once, so any "id=" field that comes after it is
                    // never read.
                    if (splitAccounts[0].equalsIgnoreCase("*")) {
                        allAccountsFound = true;
                        break;
                    }
                }
            } else if (splitByValue[i].startsWith("id=")) {
                CleanMobileApplication.userId = splitByValue[i].substring(3);
            }
        }
        // When "*" was found, the list is replaced by a single entry {id=*, role=0}, and integer
        // roles are forced on.
        if (allAccountsFound) {
            accounts.clear();
            Map<String, String> account = new HashMap<String, String>();
            account.put("id", "*");
            CleanMobileApplication.isUsingIntegerRoles = true;
            account.put("role", "0");
            accounts.add(account);
        }

        return accounts;
    }

    private void handleLoadError(Throwable e) {
        Log.i(LOG_TAG, "thrown");
        handleAuthError(e);
    }

    /**
     * Called once for each merged account request, so the list grows and is re-sorted batch by
     * batch.
     */
    private void handleResults(List<Account> accounts) {
        Log.i(LOG_TAG, "got another result in handleResults");
        if (accounts != null && accounts.size() != 0) {
            CleanMobileApplication.accountList.addAll(accounts);
        }

        int accountCount = CleanMobileApplication.accountList.size();
        // With saved id "B" and sorted names [A, B, C], the index becomes 1. If nothing is saved
        // or the id is not found, it stays -1.
        if (accountCount > 1) {
            Collections.sort(CleanMobileApplication.accountList, Account.getNameComparator());

            SharedPreferences settings = getSharedPreferences("cleanmobile", MODE_PRIVATE);
            String accountId = settings.getString("selectedAccount", null);
            CleanMobileApplication.selectedAccountIndex = -1;
            if (accountId != null) {
                for (int i = 0; i < CleanMobileApplication.accountList.size(); i++) {
                    if (CleanMobileApplication.accountList.get(i).getId().equals(accountId)) {
                        CleanMobileApplication.selectedAccountIndex = i;
                        break;
                    }
                }
            }
        } else {
            // A list of zero or one account gets index 0, even when it is empty.
            CleanMobileApplication.selectedAccountIndex = 0;
        }
    }

    private void showLoginErrorDialog(String eMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_error);
        builder.setMessage(eMessage);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showPlayStoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Offers to open the app's store page for this package name.
        builder.setMessage(CleanMobileApplication.resources.getString(R.string.versionTooOld));
        builder.setPositiveButton(CleanMobileApplication.resources.getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                final String appPackageName = getPackageName();
                try {
                    // Try first in market app...
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                } catch (ActivityNotFoundException anfe) {
                    // Open in web browser if market not present
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        builder.setNegativeButton(CleanMobileApplication.resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i(LOG_TAG, "LoginActivity  finalize");
        super.finalize();
    }

}
