package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.LoginActivity;
import com.solderex.cleanmobile.screens.ScreenTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Steps of the main screens' tests: settings, the dashboard's tiles, and what the lists and the map show. */
public abstract class MainTestBase extends ScreenTestBase {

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
            idle();
        } else {
            tap(screen, R.id.header_settingsButton);
        }
        return dialog();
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

    protected static int tiles(DashboardActivity dashboard) {
        return ((GridView) dashboard.findViewById(R.id.dashboard_grid_id)).getAdapter().getCount();
    }

    /** Taps a row of a list in a dialog (settings, accounts). */
    protected static void tapRow(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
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
            groups.add(text(adapter.getGroupView(i, false, null, view), textId));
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
}
