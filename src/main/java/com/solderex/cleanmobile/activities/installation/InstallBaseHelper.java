/*
 * Holds the behaviour that InstallActivityBase and InstallFragmentActivityBase share, as static
 * methods that take the calling activity. The main path is shouldGoNext: it checks the account,
 * shows a blocking HUD, and asks CleanMobileLoader to run one install step on the working station.
 * It then hands the server's code back through Proceed or shows an error. Each request's
 * Disposable goes into the CompositeDisposable the caller owns, so destroying the screen ends it.
 * The remaining methods open dialogs or start other activities. The settings, logout, accounts and
 * exit methods read shared state from CleanMobileLoader and CleanMobileApplication.
 */
package com.solderex.cleanmobile.activities.installation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;
import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.SettingsDialog;
import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * What InstallActivityBase (an Activity) and InstallFragmentActivityBase (a FragmentActivity)
 * share: the server step of the install flow, the alerts, and the settings and accounts delegates.
 */
final class InstallBaseHelper {

    /**
     * The base's own shouldProceed, called with the server's code when the step may go on.
     */
    interface Proceed {
        /**
         * Called only from the loader's result callback, and only for an accepted code, after the
         * HUD is already gone.
         */
        void shouldProceed(String action);
    }

    /**
     * Static members only; no instances.
     */
    private InstallBaseHelper() {
    }

    /**
     * Sends the working station to the server (a check when isValidate is true, else the real
     * create). STATUS_OK, or CHOOSE_CONNECTIVITY while validating, goes on to shouldProceed with
     * that code; anything else shows an error and stays on the screen. Returns the HUD it shows.
     */
    static KProgressHUD shouldGoNext(final Activity activity, final boolean isValidate,
                                     final CompositeDisposable disposables, final Proceed proceed) {
        // With no valid account, nothing is sent and no HUD is shown. The null return makes
        // InstallActivityBase keep whatever HUD it already had.
        if (!CleanMobileLoader.getInstance().accountIsValid()) {
            showError(activity, R.string.error, R.string.cant_complete_operation);
            return null;
        }
        // Not cancellable, so the user can't leave the screen mid-request. It is dismissed in both
        // returnResult and returnError.
        final KProgressHUD hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(activity.getString(R.string.please_wait))
                .setDetailsLabel("")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // The callback can arrive after the user has acted on nothing else, because the HUD blocks
        // input until one of the two return methods runs.
        CleanMobileLoader.getInstance().doInstallationStep(activity, isValidate, new NetCallback<String>() {
            @Override
            public void returnResult(String code) {
                // Dismissed before shouldProceed, which may show a HUD of its own.
                hud.dismiss();
                // Example: with isValidate false, CHOOSE_CONNECTIVITY falls to the error branch. A
                // null code also lands there, since "STATUS_OK".equals(null) is false.
                if ("STATUS_OK".equals(code) || (isValidate && "CHOOSE_CONNECTIVITY".equals(code))) {
                    proceed.shouldProceed(code);
                } else {
                    showError(activity, R.string.error, R.string.cant_complete_operation);
                }
            }

            // Any network or server failure gets the same generic message as a rejected code, so
            // the user cannot tell the two apart.
            @Override
            public void returnError(String error) {
                hud.dismiss();
                showError(activity, R.string.error, R.string.cant_complete_operation);
            }

            @Override
            public void returnDisposable(Disposable d) {
                // The CompositeDisposable is disposed in the owning activity's onDestroy, which
                // ends the request. In RxJava, adding to an already disposed CompositeDisposable
                // disposes the new item at once.
                disposables.add(d);
            }
        });
        // Returned while the request may still be running; the callbacks dismiss this same
        // instance.
        return hud;
    }

    /**
     * titleId and messageId are string resource ids. The OK button only closes the dialog.
     */
    static void showError(final Activity activity, final int titleId, final int messageId) {
        // runOnUiThread posts the Runnable when called off the main thread and runs it at once on
        // it, so network callbacks can call this directly.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A custom TextView title is used so the title can be centred, which the default
                // title layout doesn't allow.
                TextView title = new TextView(activity);
                title.setText(titleId);
                title.setPadding(10, 20, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCustomTitle(title);
                builder.setMessage(messageId);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                // The message view is looked up only after show(), because the dialog builds its
                // content views when it is first shown.
                alert.show();
                ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * As on the map screen: a lost session asks for a new login, any other error only tells.
     */
    static void showAuthAlert(final Activity activity) {
        // Same UI-thread rule as showError.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TextView title = new TextView(activity);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // A flag set elsewhere in the app picks the branch when the dialog is built, not
                // when the error happened.
                if (CleanMobileApplication.needToLoginAgain) {
                    title.setText(R.string.auth_error);
                    alert.setMessage(R.string.auth_login_again);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The login screen replaces this one; only this activity is finished,
                            // and other screens of the flow stay in the task.
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                    });
                } else {
                    title.setText(R.string.error);
                    alert.setMessage(R.string.failed_to_complete);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                }
                alert.setCustomTitle(title);
                AlertDialog dialog = alert.create();
                dialog.show();
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * After the selected account changed: the groups and ordered routes the install screens list
     * belong to the account, so they are loaded again for the new one.
     */
    static void resetAccountInfo(final Activity activity, final CompositeDisposable disposables) {
        // Without a valid account, nothing is reloaded and no error is shown.
        if (!CleanMobileLoader.getInstance().accountIsValid()) {
            return;
        }
        // Relies on selectedAccountIndex being a valid index into accountList, which the
        // accountIsValid check above is expected to cover.
        Account account = CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex);
        CleanMobileLoader.getInstance().getGroupData(activity, account.getId(), new NetCallback<String>() {
            @Override
            public void returnResult(String result) {
            }

            @Override
            public void returnError(String error) {
                // Any load failure goes through showAuthAlert, which decides between a re-login
                // and a plain error.
                showAuthAlert(activity);
            }

            @Override
            public void returnDisposable(Disposable d) {
                disposables.add(d);
            }
        });
    }

    static void showSettings(Activity activity) {
        // The dialog gets the same station object the loader holds, not a copy made here.
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        SettingsDialog dialog = new SettingsDialog(activity);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // Example: no working station yet gives install mode, and a station whose mode is
        // install_mode also gives install mode. Any other mode gives service mode.
        dialog.currentDisplayMode = (station == null || station.mode == BBSStationInfo.install_mode)
                ? SettingsDialog.SETTINGS_MODE_INSTALL : SettingsDialog.SETTINGS_MODE_SERVICE;
        dialog.setInstallObject(station);
        dialog.show();
    }

    static void logout(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("autoLogin", false);
        // NEW_TASK with CLEAR_TASK empties the whole task before the login screen starts, so back
        // can't return to any install or service screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    static void showAccountsDialog(Activity activity) {
        AccountsDialog dialog = new AccountsDialog(activity);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        dialog.show();
    }

    /**
     * Leaves install or service mode: back to the dashboard, closing every screen of the flow.
     */
    static void exitInstall(Activity activity) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        // CLEAR_TOP closes every activity above an existing dashboard. SINGLE_TOP then reuses that
        // dashboard instance through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
