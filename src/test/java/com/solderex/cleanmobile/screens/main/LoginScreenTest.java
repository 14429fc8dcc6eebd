package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends MainTestBase {

    @Test
    public void emptyFieldOrWrongPasswordStaysOnLogin() {
        // First start: remember-me is on by default, so the app tries at once with the empty fields
        LoginActivity login = launch();
        assertEquals(app().getString(R.string.pleaseEnter), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((TextView) login.findViewById(R.id.home_userNameText)).setText("tech@acme.test");
        tap(login, R.id.home_loginButton);
        assertEquals(app().getString(R.string.pleaseEnter), ShadowToast.getTextOfLatestToast());

        logIn(login, "tech@acme.test", "wrong");
        idleUntil(() -> !shown(login, R.id.home_loadingLayout), "the login answer");
        assertEquals(app().getString(R.string.unable_to_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noAccountsOrAFailedAccountLoadStaysOnLogin() {
        // No roles in the session cookie: nothing to load, the user is told
        LoginActivity login = launch();
        logIn(login, "none@acme.test", "none49");
        idleUntil(() -> !shown(login, R.id.home_loadingLayout), "the login answer");
        assertEquals(app().getString(R.string.unable_to_login), ShadowToast.getTextOfLatestToast());

        // A role on an account the server no longer has: its answer fails and the error is shown
        logIn(login, "gone@acme.test", "gone50");
        idleUntil(() -> !shown(login, R.id.home_loadingLayout), "the accounts answer");
        assertTrue(dialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInShowsAccountAndBadges() {
        DashboardActivity dashboard = dashboard("tech@acme.test", "tech43");
        assertEquals("ACME CORP", text(dashboard, R.id.dashboard_account_Name));
        assertShows("ico_fullnessv3 5", () -> tileShows(dashboard, FULLNESS));
        assertShows("ico_alertsv3 3", () -> tileShows(dashboard, ALERTS));
        // SERVICE may install: the install tile is there
        assertEquals(5, tiles(dashboard));
    }

    @Test
    public void rememberMeFillsTheFieldsAndLogsInOnTheNextStart() {
        // Unticked: the next start waits with empty fields
        LoginActivity first = launch();
        ((CheckBox) first.findViewById(R.id.home_rememberCheckBox)).setChecked(false);
        dashboard(first, "tech@acme.test", "tech43");
        assertFalse(prefs().contains("password"));
        LoginActivity second = launch();
        assertFalse(((CheckBox) second.findViewById(R.id.home_rememberCheckBox)).isChecked());
        assertEquals("", text(second, R.id.home_userNameText));

        // Ticked: the next start fills the fields and logs in by itself
        ((CheckBox) second.findViewById(R.id.home_rememberCheckBox)).setChecked(true);
        dashboard(second, "tech@acme.test", "tech43");
        LoginActivity third = launch();
        assertEquals("tech@acme.test", text(third, R.id.home_userNameText));
        assertEquals("tech43", text(third, R.id.home_passwordText));
        assertEquals("ACME CORP", text(loaded(next(third, DashboardActivity.class)), R.id.dashboard_account_Name));
    }

    @Test
    public void rolesDecideTheInstallAndAlertsTiles() {
        // DISPATCHER sees alerts but may not install
        DashboardActivity dispatcher = dashboard("dispatch@acme.test", "dispatch44");
        assertEquals(4, tiles(dispatcher));
        assertShows("ico_alertsv3 3", () -> tileShows(dispatcher, ALERTS));

        // VIEWER may do neither: the alerts tile is greyed out, without badge, and does nothing
        DashboardActivity viewer = dashboard(logOut(dispatcher), "viewer@acme.test", "viewer45");
        assertEquals(4, tiles(viewer));
        assertShows("ico_alertsv3_disabled", () -> tileShows(viewer, ALERTS));
        tile(viewer, ALERTS);
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // Integer roles: 1 may install
        DashboardActivity numeric = dashboard(logOut(viewer), "numeric@acme.test", "numeric46");
        assertEquals(5, tiles(numeric));
    }

    @Test
    public void forgotPasswordOpensTheServersWebAddress() {
        LoginActivity login = launch();
        tap(login, R.id.home_forgotPassword);
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app().getString(R.string.server_url) + "/", browser.getDataString());
        assertTrue(browser.getDataString().startsWith("http://127.0.0.1:"));
    }
}
