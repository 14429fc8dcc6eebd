/*
 * Exercises choosing an account: a login that can reach several accounts gets an accounts dialog,
 * and the choice sets the dashboard's name and tile badges. The accounts tile reopens the dialog
 * with the current choice checked. A later start reuses the choice without asking, and the list
 * screen's settings can switch it too, storing it under "selectedAccount".
 */
package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.ListView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.dialogs.AccountsDialog;

import org.junit.Test;

import java.util.Arrays;

public class AccountsTest extends MainTestBase {

    @Test
    public void pickAnAccountOnTheDashboardAndKeepIt() {
        // All accounts and no choice yet: the dashboard asks
        DashboardActivity dashboard = dashboard("root@acme.test", "root47");
        Dialog accounts = dialog();
        assertEquals(Arrays.asList("Acme Corp", "Beta Town"), rows(accounts.findViewById(R.id.accounts_list)));
        // Row 1 is Beta Town in the order asserted just above.
        tapRow(accounts, R.id.accounts_list, 1);
        loaded(dashboard);
        assertEquals("BETA TOWN", text(dashboard, R.id.dashboard_account_Name));
        assertShows("ico_fullnessv3 2", () -> tileShows(dashboard, FULLNESS));
        assertShows("ico_alertsv3 1", () -> tileShows(dashboard, ALERTS));

        // The accounts tile shows the choice and changes it
        tile(dashboard, ACCOUNTS);
        ListView list = dialog().findViewById(R.id.accounts_list);
        // The checked row is the account picked earlier.
        assertEquals(1, list.getCheckedItemPosition());
        tapRow(dialog(), R.id.accounts_list, 0);
        assertShows("ACME CORP", () -> text(dashboard, R.id.dashboard_account_Name));
        // Badges are polled, not read once, because they change after the account switch.
        assertShows("ico_fullnessv3 5", () -> tileShows(dashboard, FULLNESS));

        // The next start logs in to the chosen account without asking
        DashboardActivity next = loaded(next(launch(), DashboardActivity.class));
        // instanceof is false for null too, so this passes whether no dialog or some other dialog
        // is showing.
        assertFalse(dialog() instanceof AccountsDialog);
        assertEquals("ACME CORP", text(next, R.id.dashboard_account_Name));
    }

    /** Several accounts, not all of them, and none chosen yet: the dashboard asks too. */
    @Test
    public void severalAccountsAreOffered() {
        dashboard("admin@acme.test", "admin42");
        assertEquals(Arrays.asList("Acme Corp", "Beta Town"), rows(dialog().findViewById(R.id.accounts_list)));
    }

    @Test
    public void switchAccountFromSettingsOnTheList() {
        DashboardActivity dashboard = dashboard("root@acme.test", "root47");
        tapRow(dialog(), R.id.accounts_list, 0);
        loaded(dashboard);
        // With defaultView 1 the fullness tile opens CompactorListActivity.
        prefs().edit().putInt("defaultView", 1).commit();
        CompactorListActivity list = open(dashboard, FULLNESS, CompactorListActivity.class);
        assertEquals(5, groups(list, R.id.compactorMapItem_description).size());

        // Settings row 0 is Log out (see logOut); row 1 opens the accounts dialog.
        tapRow(settings(list), R.id.settings_account_action_list, 1);
        tapRow(dialog(), R.id.accounts_list, 1);
        waitLoaded(list);
        assertEquals(Arrays.asList("North Depot", "River Rd"), groups(list, R.id.compactorMapItem_description));
        // Picking Beta Town stores "9" as the selected account.
        assertEquals("9", prefs().getString("selectedAccount", null));
        // No dialog is left open after the switch.
        assertNull(dialog());
    }
}
