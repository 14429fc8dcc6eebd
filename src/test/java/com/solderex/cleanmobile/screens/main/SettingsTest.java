/*
 * Tests the settings dialog opened from the dashboard: its version label, its account actions, and
 * the default-view choice. That choice is saved to shared preferences as an int under
 * "defaultView" and decides whether fullness opens the list (1) or the map (0). A second test logs
 * out from each of the two screens and checks that the login screen stays idle.
 */
package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;
import com.solderex.cleanmobile.dialogs.SettingsDefaultViewDialog;

import org.junit.Test;

import java.util.Arrays;

public class SettingsTest extends MainTestBase {

    @Test
    public void versionAndTheDefaultViewSavedAndUsed() {
        DashboardActivity dashboard = dashboard("tech@acme.test", "tech43");
        Dialog settings = settings(dashboard);
        // The label must match exactly, including the build number in brackets.
        assertEquals("Version 5.9.1 (137)", text(settings.getWindow().getDecorView(), R.id.settings_versionLabel));
        assertEquals(Arrays.asList("Log out", "Switch account"), rows(settings.findViewById(R.id.settings_account_action_list)));

        // Row 0 of the fullness actions opens the default-view dialog, and the map box starts
        // checked.
        tapRow(settings, R.id.settings_fullness_action_list, 0);
        Dialog defaultView = dialog();
        assertTrue(defaultView instanceof SettingsDefaultViewDialog);
        assertTrue(((CheckBox) defaultView.findViewById(R.id.default_view_map_checkBox)).isChecked());
        // Clicking the list box closes the dialog at once and stores 1. Because getInt falls back
        // to 0, a missing key reads the same as the map choice.
        defaultView.findViewById(R.id.default_view_list_checkBox).performClick();
        assertFalse(defaultView.isShowing());
        assertEquals(1, prefs().getInt("defaultView", 0));
        settings.findViewById(R.id.header_layout_doneButton).performClick();
        assertFalse(settings.isShowing());

        // With 1 saved, fullness is expected to open CompactorListActivity rather than the map.
        open(dashboard, FULLNESS, CompactorListActivity.class);
    }

    /** With remember-me on, Log out from the list or the map stays on the login screen. */
    @Test
    public void logOutFromTheListOrTheMapStaysLoggedOut() {
        DashboardActivity dashboard = dashboard("tech@acme.test", "tech43");
        // commit() writes synchronously, so the value is in place before the screen is opened.
        prefs().edit().putInt("defaultView", 1).commit();
        LoginActivity login = logOut(open(dashboard, FULLNESS, CompactorListActivity.class));
        // No loading layout means no automatic sign-in was started, yet the email is still filled
        // in.
        assertFalse(shown(login, R.id.home_loadingLayout));
        assertEquals("tech@acme.test", text(login, R.id.home_userNameText));

        // The second round signs in again from the same login screen and stores 0, so fullness
        // opens the map.
        dashboard = dashboard(login, "tech@acme.test", "tech43");
        prefs().edit().putInt("defaultView", 0).commit();
        login = logOut(open(dashboard, FULLNESS, CompactorMapActivity.class));
        assertFalse(shown(login, R.id.home_loadingLayout));
    }
}
