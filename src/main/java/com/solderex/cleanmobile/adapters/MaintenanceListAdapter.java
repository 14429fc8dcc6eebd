/*
 * Maps three fixed groups onto three lists through listForGroup, which every count, child and
 * header lookup uses. Any group position other than 1 or 2 reads the alerts. Alert rows show a
 * localized type plus severity and date. Service event rows show reason, state, date and user. The
 * null child of an empty group shows the "none" text. Group and child views reuse convertView,
 * since every field is set each time.
 */
package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.ServiceEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for the maintenance screen: group 0 the component's alerts, 1 the assigned service
 * events, 2 the history. The lists are kept by reference; the screen refills them in place and then
 * calls notifyDataSetChanged. An empty group shows one "none" row, which the screen ignores.
 */
public class MaintenanceListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<AlertItem> alerts;
    private ArrayList<ServiceEvent> readyEvents;
    private ArrayList<ServiceEvent> otherEvents;

    public MaintenanceListAdapter(Context ctx, ArrayList<AlertItem> alerts, ArrayList<ServiceEvent> readyEvents, ArrayList<ServiceEvent> otherEvents) {
        this.context = ctx;
        this.alerts = alerts;
        this.readyEvents = readyEvents;
        this.otherEvents = otherEvents;
    }

    /**
     * The default branch covers group 0 and any position out of range.
     */
    private ArrayList<?> listForGroup(int groupPosition) {
        switch (groupPosition) {
        case 1:
            return readyEvents;
        case 2:
            return otherEvents;
        default:
            return alerts;
        }
    }

    @Override
    public int getGroupCount() {
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // At least 1, so an empty group still has a row for the placeholder: 0 alerts give 1
        // child, and 3 alerts give 3.
        return Math.max(1, listForGroup(groupPosition).size());
    }

    @Override
    public Object getGroup(int groupPosition) {
        switch (groupPosition) {
        case 1:
            return context.getString(R.string.maintenance_assigned);
        case 2:
            return context.getString(R.string.maintenance_history);
        default:
            return context.getString(R.string.maintenance_alerts);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<?> list = listForGroup(groupPosition);
        // A position past the end occurs only for an empty list's single row; the null returned
        // here makes getChildView draw the "none" row.
        return childPosition < list.size() ? list.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.maintenance_list_group, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.maintenance_group_title);
        // The header shows the real size, so an empty group reads (0) even though it shows one
        // row.
        title.setText(getGroup(groupPosition) + " (" + listForGroup(groupPosition).size() + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.maintenance_list_item, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.maintenance_item_title);
        TextView subtitle = (TextView) view.findViewById(R.id.maintenance_item_subtitle);
        Object item = getChild(groupPosition, childPosition);
        // The format uses the default locale and time zone, so dates read as month/day/year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        if (item instanceof AlertItem) {
            AlertItem alert = (AlertItem) item;
            // The alert type names a string resource; a type without one is shown as it is.
            int resId = context.getResources().getIdentifier(alert.getAlertType(), "string", context.getPackageName());
            // A resource id of 0 means no string has that name, so the raw type is shown.
            title.setText(resId > 0 ? context.getString(resId) : alert.getAlertType());
            // Minor is the fallback for any category other than URGENT or INFORMATIONAL. Calling
            // equals on the constant sends a null category to minor as well.
            String severity = context.getString(R.string.alert_minor);
            if ("URGENT".equals(alert.getAlertCategory())) {
                severity = context.getString(R.string.alert_urgent);
            } else if ("INFORMATIONAL".equals(alert.getAlertCategory())) {
                severity = context.getString(R.string.alert_informational);
            }
            // Without a start time, only the severity is shown.
            subtitle.setText(alert.getStartTime() != null ? severity + "  " + sdf.format(new Date(alert.getStartTime())) : severity);
        } else if (item instanceof ServiceEvent) {
            ServiceEvent event = (ServiceEvent) item;
            title.setText(event.getLocalizedServiceReason(context));
            // The timestamp is read as epoch milliseconds; the user name is appended only when
            // present.
            subtitle.setText(event.getServiceState() + "  " + sdf.format(new Date(event.getTimestamp()))
                    + (event.getUserName() != null ? "  " + event.getUserName() : ""));
        } else {
            title.setText(R.string.maintenance_none);
            // The subtitle is cleared because a reused view may still hold an earlier item's text.
            subtitle.setText("");
        }
        return view;
    }
}
