/*
 * Tests the terms-of-use flow for users who have not accepted yet. The terms dialog loads HTML
 * into a WebView, and accepting is recorded on the user in StubServer.data(); the dashboard then
 * loads. Tests look users up in that shared server data and may change them before signing in.
 */
package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.TsAndCsDialog;

import org.junit.Test;

import java.util.Set;

import stubs.server.Seed;
import stubs.server.StubServer;

public class TermsTest extends MainTestBase {

    /**
     * Finds a user by exact email. get() throws when none matches, so the email must exist in the
     * server data.
     */
    private static Seed.User user(String email) {
        return StubServer.data().users.stream().filter(u -> u.email.equals(email)).findFirst().get();
    }

    @Test
    public void acceptTheTermsThenTheNextLoginGoesStraightIn() {
        DashboardActivity dashboard = dashboard("new@acme.test", "new48");
        TsAndCsDialog terms = (TsAndCsDialog) dialog();
        // Robolectric's shadow keeps the last loadDataWithBaseURL call, so the page's HTML can be
        // checked without rendering it.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.tsandcswebview)).getLastLoadDataWithBaseURL().data.contains("Terms of use"));

        terms.findViewById(R.id.acceptTermsButton).performClick();
        // The acceptance reaches the server asynchronously, so the test waits for the server-side
        // flag rather than for the click.
        idleUntil(() -> user("new@acme.test").termsAccepted, "the acceptance");
        assertEquals("01.04.03", user("new@acme.test").agreement.get("lastTermsVersion"));
        loaded(dashboard);
        assertFalse(shown(dashboard, R.id.dashboard_loadingLayout));
        assertEquals("ACME CORP", text(dashboard, R.id.dashboard_account_Name));
        // The cookies of every answer are kept: the session's and the one the acceptance sets
        Set<String> kept = prefs().getStringSet("PREF_COOKIES", null);
        // Exactly two cookies are stored; the set must contain the termsVersion cookie exactly as
        // the server sent it.
        assertEquals(2, kept.size());
        assertTrue(kept.contains("termsVersion=01.04.03; Path=/"));

        // After logging out and signing in again, the terms dialog does not come back.
        DashboardActivity again = dashboard(logOut(dashboard), "new@acme.test", "new48");
        assertFalse(dialog() instanceof TsAndCsDialog);
        assertEquals("ACME CORP", text(again, R.id.dashboard_account_Name));
    }

    /** With several accounts and none chosen yet, accepting still reaches the server, then the accounts come up. */
    @Test
    public void acceptWithSeveralAccountsAndNoChoiceYet() {
        // Clears the user's flag so that the terms dialog comes up for this sign-in.
        user("root@acme.test").termsAccepted = false;
        DashboardActivity dashboard = dashboard("root@acme.test", "root47");
        dialog().findViewById(R.id.acceptTermsButton).performClick();
        // Both must hold together: acceptance recorded on the server, and the accounts dialog now
        // in front.
        idleUntil(() -> user("root@acme.test").termsAccepted && dialog() instanceof AccountsDialog, "the accounts");
        assertFalse(shown(dashboard, R.id.dashboard_loadingLayout));
    }
}
