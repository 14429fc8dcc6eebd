/*
 * Checks the list screen's filter. The filter helper opens CompactorFilterActivity, expands each
 * section and clicks the given child, applies, hands the result back to the list and waits for the
 * reload. The fullness test chains several filters on one list, and each later call only changes
 * some sections. So a selection made in an earlier call is still in force unless reset, as the
 * streams reset before the kinds change shows. The alerts test filters by level.
 */
package com.solderex.cleanmobile.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorFilterActivity;
import com.solderex.cleanmobile.activities.CompactorListActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterTest extends MainTestBase {
    /**
     * Group positions of the sections in the filter's expandable list.
     */
    private static final int KINDS = 0, STREAMS = 1, GROUPS = 2, ROUTES = 3;

    @Before
    public void listIsTheDefaultView() {
        prefs().edit().putInt("defaultView", 1).commit();
    }

    /** Opens the filter, taps each {section, row} (opening the section first) and applies; the list reloads. */
    private static void filter(CompactorListActivity list, int[]... taps) {
        tap(list, R.id.footer_filterButton);
        CompactorFilterActivity filter = next(list, CompactorFilterActivity.class);
        ExpandableListView view = filter.findViewById(R.id.compactorfilter_list);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int[] row : taps) {
            // Expanded first so the child has a visible flat position to click.
            view.expandGroup(row[0]);
            // Packed (group, child) turned into the flat index that performItemClick uses. For
            // example, with only STREAMS open, KINDS is row 0, STREAMS is row 1, and its child 3
            // is flat 5.
            int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(row[0], row[1]));
            view.performItemClick(adapter.getChildView(row[0], row[1], false, null, view), flat, row[1]);
        }
        tap(filter, R.id.filter_apply_button);
        // The chosen filter only reaches the list through the filter screen's result.
        giveResult(list, filter);
        waitLoaded(list);
    }

    @Test
    public void filterFullnessByStreamKindGroupAndRoute() {
        CompactorListActivity list = open(dashboard("tech@acme.test", "tech43"), FULLNESS, CompactorListActivity.class);
        assertEquals(5, groups(list, R.id.compactorMapItem_description).size());

        // Paper only (streams: all, TRASH, BOTTLES_CANS, PAPER, SINGLE_STREAM)
        filter(list, new int[] {STREAMS, 3});
        assertEquals(Arrays.asList("City Hall", "Library"), sorted(groups(list, R.id.compactorMapItem_description)));

        // All streams again, and the not-ready kind too (kinds: all, not ready, fullness, alerts, age)
        filter(list, new int[] {STREAMS, 0}, new int[] {KINDS, 1});
        assertTrue(groups(list, R.id.compactorMapItem_description).contains("Park Gate"));
        // The five earlier points plus the not-ready Park Gate.
        assertEquals(6, groups(list, R.id.compactorMapItem_description).size());

        // The Downtown group (groups: all, Downtown, Waterfront)
        filter(list, new int[] {GROUPS, 1});
        assertEquals(Arrays.asList("City Hall", "Library", "Main St & 1st"), sorted(groups(list, R.id.compactorMapItem_description)));

        // Ordered route A: its stations, in route order
        filter(list, new int[] {ROUTES, 0});
        // Not sorted here: the route's own order is what is checked.
        assertEquals(Arrays.asList("Main St & 1st", "Harbor Plaza", "City Hall"), groups(list, R.id.compactorMapItem_description));
        assertEquals(Arrays.asList("1", "2", "3"), groups(list, R.id.compactorMapItem_order_number));
        // and keeps it on a refresh
        tap(list, R.id.header_refreshButton);
        waitLoaded(list);
        // The route's numbering must survive a refresh, not only the first load.
        assertEquals(Arrays.asList("1", "2", "3"), groups(list, R.id.compactorMapItem_order_number));
    }

    @Test
    public void filterAlertsByLevel() {
        CompactorListActivity list = open(dashboard("tech@acme.test", "tech43"), ALERTS, CompactorListActivity.class);
        // Levels: all, urgent, minor, informational
        filter(list, new int[] {KINDS, 1});
        assertEquals(Arrays.asList("Door open (1)"), groups(list, R.id.alert_list_heading_text));
    }

    private static List<String> sorted(List<String> list) {
        // A copy, so the caller's list keeps the order the screen shows.
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts by natural String order.
        copy.sort(null);
        return copy;
    }
}
