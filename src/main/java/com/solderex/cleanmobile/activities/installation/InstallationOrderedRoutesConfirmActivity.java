/*
 * Shows, for review, how an ordered route will look once the station is placed. The caller passes
 * the route's group id, the entered position, an optional previous position and the route entries
 * as parcels. onCreate sorts the entries by order, looks up the route name in
 * CleanMobileApplication.orderedRoutes, and builds the title and one text row per entry. The
 * station's own row is picked by the entered position together with the working station's first
 * component id.
 */
package com.solderex.cleanmobile.activities.installation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.OrderedRouteConfirmInfo;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows an ordered route in the order it will have with the station at the entered position.
 * Confirm returns RESULT_OK; back leaves RESULT_CANCELED. The caller keeps the order.
 */
public class InstallationOrderedRoutesConfirmActivity extends InstallActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_ordered_routes_confirm);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        Intent intent = getIntent();
        // A missing extra reads as 0. For fromIndex, 0 means the station is new to the route.
        int groupId = intent.getIntExtra("groupId", 0);
        int enteredNumber = intent.getIntExtra("enteredNumber", 0);
        int fromIndex = intent.getIntExtra("fromIndex", 0);

        // The array may end in nulls, and after a parcel it is a Parcelable[].
        List<OrderedRouteConfirmInfo> comps = new ArrayList<>();
        Parcelable[] parcels = intent.getParcelableArrayExtra("comps");
        if (parcels != null) {
            for (Parcelable parcel : parcels) {
                if (parcel != null) {
                    comps.add((OrderedRouteConfirmInfo) parcel);
                }
            }
        }
        // Ascending by order. Integer.compare avoids the overflow that subtracting two orders
        // could cause.
        Collections.sort(comps, new Comparator<OrderedRouteConfirmInfo>() {
            @Override
            public int compare(OrderedRouteConfirmInfo a, OrderedRouteConfirmInfo b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });

        String routeName = "";
        // No break, so with duplicate ids the last match wins. With no match, the name stays
        // empty.
        for (Group group : CleanMobileApplication.orderedRoutes) {
            if (group.getId() == groupId) {
                routeName = group.getName();
            }
        }
        TextView title = (TextView) findViewById(R.id.ordered_route_confirm_title);
        // Example: fromIndex 3 and enteredNumber 5 show the moved title with 3 and 5. fromIndex 0
        // shows the new-entry title with only 5.
        if (fromIndex > 0) {
            title.setText(String.format(Locale.US, getString(R.string.ordered_route_confirm_moved), routeName, fromIndex, enteredNumber));
        } else {
            title.setText(String.format(Locale.US, getString(R.string.ordered_route_confirm_new), routeName, enteredNumber));
        }

        // The station is the entry at the entered position with its first component's id.
        int stationComponentId = CleanMobileLoader.getInstance().workingStation.components.get(0).componentId;
        // Needs the working station to have at least one component.
        List<String> rows = new ArrayList<>();
        for (OrderedRouteConfirmInfo comp : comps) {
            // Both tests are needed. Example: with enteredNumber 4, only the order-4 entry whose
            // id matches the station is marked. Another order-4 entry gets a plain row.
            if (comp.getOrder() == enteredNumber && comp.getComponentId() == stationComponentId) {
                rows.add(String.format(Locale.US, getString(R.string.ordered_route_confirm_station_row), comp.getOrder()));
            } else {
                rows.add(String.format(Locale.US, getString(R.string.ordered_route_confirm_row), comp.getOrder(), comp.getComponentId()));
            }
        }
        ListView listView = (ListView) findViewById(R.id.ordered_route_confirm_list);
        // With this ArrayAdapter constructor, the row layout's root must be a TextView.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.ordered_route_confirm_row, rows));
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.ordered_route_confirm_linear_layout);
    }

    /**
     * The confirm button (android:onClick).
     */
    public void confirmOrder(View view) {
        // No data is returned; the caller already holds the order it sent.
        setResult(RESULT_OK);
        finish();
        // Called after finish so the closing animation replaces the default one.
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_left);
    }
}
