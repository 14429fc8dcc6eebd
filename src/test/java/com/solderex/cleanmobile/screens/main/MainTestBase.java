package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.ServerTestBase;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Steps shared by the main screens' tests, all from the app's start: log in, open screens, read what they show. */
public abstract class MainTestBase extends ServerTestBase {
    protected static final int ACCOUNTS = 0, FULLNESS = 1, ALERTS = 2;

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    protected static LoginActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Types the user name and password and taps Log in. */
    protected static void logIn(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.home_userNameText)).setText(email);
        ((TextView) login.findViewById(R.id.home_passwordText)).setText(password);
        login.findViewById(R.id.home_loginButton).performClick();
    }

    /** Starts the app, logs in and returns the dashboard once it has loaded (or put up a dialog). */
    protected static DashboardActivity dashboard(String email, String password) {
        return dashboard(launch(), email, password);
    }

    protected static DashboardActivity loaded(DashboardActivity dashboard) {
        idleUntil(() -> !shown(dashboard, R.id.dashboard_loadingLayout) || dialog() != null, "the dashboard");
        return dashboard;
    }

    /** Waits until from starts an activity, checks it is a cls, then creates and resumes it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null, cls.getSimpleName());
        shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Logs in on a login screen and returns the dashboard once it has loaded. */
    protected static DashboardActivity dashboard(LoginActivity login, String email, String password) {
        logIn(login, email, password);
        return loaded(next(login, DashboardActivity.class));
    }

    /** Settings, Log out: returns the login screen it opens. */
    protected static LoginActivity logOut(Activity screen) {
        settings(screen);
        tapRow(dialog(), R.id.settings_account_action_list, 0);
        return next(screen, LoginActivity.class);
    }

    /** Taps the settings button of the dashboard, list or map and returns the settings dialog. */
    protected static Dialog settings(Activity screen) {
        if (screen instanceof DashboardActivity) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.settings),
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            tap(screen, R.id.header_settingsButton);
        }
        return dialog();
    }

    /** Taps a dashboard tile. */
    protected static void tile(DashboardActivity dashboard, int position) {
        GridView grid = dashboard.findViewById(R.id.dashboard_grid_id);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a view to show the expected text (data arrives in several answers); fails with what it shows. */
    protected static void assertShows(String expected, Supplier<Object> actual) {
        try {
            idleUntil(() -> expected.equals(String.valueOf(actual.get())), expected);
        } catch (AssertionError timedOut) {
            assertEquals(expected, String.valueOf(actual.get()));
        }
    }

    /** What a dashboard tile shows: its icon's resource and its badge ("" when hidden). */
    protected static String tileShows(DashboardActivity dashboard, int position) {
        GridView grid = dashboard.findViewById(R.id.dashboard_grid_id);
        View view = grid.getAdapter().getView(position, null, grid);
        ImageView icon = view.findViewById(R.id.dashboard_item_image);
        TextView badge = view.findViewById(R.id.dashboard_item_badge);
        return dashboard.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                + (badge.getVisibility() == View.VISIBLE ? " " + badge.getText() : "");
    }

    /** Opens fullness or alerts from the dashboard and waits for the list or map to load. */
    protected static <T extends Activity> T open(DashboardActivity dashboard, int tile, Class<T> cls) {
        tile(dashboard, tile);
        T screen = next(dashboard, cls);
        waitLoaded(screen);
        return screen;
    }

    protected static void waitLoaded(Activity screen) {
        int overlay = screen instanceof CompactorMapActivity ? R.id.compactorMap_loadingLayout : R.id.compactorList_loadingLayout;
        idleUntil(() -> !shown(screen, overlay), "the data of " + screen.getClass().getSimpleName());
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The showing dialog opened last, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a row of a list in a dialog (settings, accounts). */
    protected static void tapRow(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a list's rows (settings and accounts lists). */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** The text each group row of the list screen shows in textId (descriptions or alert type headings). */
    protected static List<String> groups(CompactorListActivity list, int textId) {
        ExpandableListView view = list.findViewById(R.id.compactorList_compactorListView);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add(((TextView) adapter.getGroupView(i, false, null, view).findViewById(textId)).getText().toString());
        }
        return groups;
    }

    /** A child row of the list screen, as the adapter builds it. */
    protected static View child(CompactorListActivity list, int group, int child) {
        ExpandableListView view = list.findViewById(R.id.compactorList_compactorListView);
        return view.getExpandableListAdapter().getChildView(group, child, false, null, view);
    }

    /** The marker views on the map screen. */
    protected static List<View> markers(CompactorMapActivity map) {
        ViewGroup mapView = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.compactorMap_mapview).getView();
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            markers.add(mapView.getChildAt(i));
        }
        return markers;
    }

    /** Taps a view and lets the main looper run. */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
