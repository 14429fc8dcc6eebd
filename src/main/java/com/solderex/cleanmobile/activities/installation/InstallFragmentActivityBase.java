/*
 * Does for FragmentActivity screens what InstallActivityBase does for plain ones: it forwards the
 * install step, settings and account actions to InstallBaseHelper, and owns the disposables those
 * requests add. Screens override getBaseLayout and shouldProceed.
 */
package com.solderex.cleanmobile.activities.installation;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.SettingsDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * InstallActivityBase for the install screens that hold a map fragment.
 */
public class InstallFragmentActivityBase extends FragmentActivity implements SettingsDialog.SettingsDelegate,
        AccountsDialog.AccountsDelegate {

    /**
     * Collects the Disposables of the requests started by shouldGoNext and resetAccountInfo, so
     * destroying the screen ends them.
     */
    private final CompositeDisposable installDisposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        installDisposables.dispose();
        super.onDestroy();
    }

    public LinearLayout getBaseLayout() {
        return null;
    }

    public void shouldGoNext(boolean isValidate) {
        // The returned HUD isn't kept here. The helper dismisses it itself in both the result and
        // the error callback.
        InstallBaseHelper.shouldGoNext(this, isValidate, installDisposables, this::shouldProceed);
    }

    public void shouldProceed(String action) {
    }

    public void displayData() {
    }

    /**
     * The header's settings button (android:onClick).
     */
    public void showSettings(View view) {
        InstallBaseHelper.showSettings(this);
    }

    @Override
    public void logout() {
        InstallBaseHelper.logout(this);
    }

    @Override
    public void showAccountsDialog() {
        InstallBaseHelper.showAccountsDialog(this);
    }

    @Override
    public void exitInstall() {
        InstallBaseHelper.exitInstall(this);
    }

    @Override
    public void resetAccountInfo() {
        InstallBaseHelper.resetAccountInfo(this, installDisposables);
    }
}
