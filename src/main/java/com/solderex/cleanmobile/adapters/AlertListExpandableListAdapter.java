/*
 * Feeds the alert list screen's expandable list from a map of alert type to alert items.
 * setAlertListData keeps the map and a sorted copy of its keys, and every group lookup goes
 * through that key list: the group position indexes the key list, and the key picks the map entry.
 * Group rows show the localized type name with its count. Child rows show the route number,
 * description, waste-stream icon and serial, and their service icon hands the station serial to
 * CompactorListActivity.gotoService.
 */
package com.solderex.cleanmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.models.Alert;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.types.StreamType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Expandable list with one group per alert type and one child per alert of that type. Groups are
 * ordered by alert priority (1 most urgent, nuisance 0 last), then by type name.
 */
public class AlertListExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Held as an Activity so the service icon can call back into CompactorListActivity.
	 */
	private Activity context;
	private HashMap<String, ArrayList<AlertItem>> alertListData;
	/**
	 * The sorted keys of alertListData, indexed by group position. Only setAlertListData rebuilds
	 * them, so a map changed in place without that call leaves the groups out of step.
	 */
	private ArrayList<String> alertTypes = new ArrayList<String>();

	public AlertListExpandableListAdapter(Activity context, HashMap<String, ArrayList<AlertItem>> alertData) {
		this.context = context;
		setAlertListData(alertData);
	}

	public void setAlertListData(HashMap<String, ArrayList<AlertItem>> alertData) {
		this.alertListData = alertData;
		alertTypes = new ArrayList<String>(alertData.keySet());
		Collections.sort(alertTypes, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int lhsPriority = Alert.getAlertPriority(lhs);
				int rhsPriority = Alert.getAlertPriority(rhs);
				if (lhsPriority != rhsPriority) {
					// Priority 0 is treated as 4 so it sorts after 1 to 3. For example, priorities
					// 0 and 2 give 4 - 2 = 2, which puts the 0 group later.
					return (lhsPriority == 0 ? 4 : lhsPriority) - (rhsPriority == 0 ? 4 : rhsPriority);
				}
				// Equal priorities fall back to alphabetical type names, so the order is the same
				// on every refresh.
				return lhs.compareTo(rhs);
			}
		});
	}

	@Override
	public int getGroupCount() {
		return alertTypes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every key in alertTypes comes from the map, so the lookup finds a list as long as the
		// map has not changed since setAlertListData.
		return alertListData.get(alertTypes.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return alertTypes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return alertListData.get(alertTypes.get(groupPosition)).get(childPosition);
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
		// The ids are positions, which shift when the data changes, so they are declared unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.alert_list_heading_row, parent, false);
		}
		// The alert type is the name of its string resource; a type without one shows as is.
		String alertType = alertTypes.get(groupPosition);
		// getIdentifier returns 0 when no string resource has that name, and 0 selects the raw
		// type as the title.
		int stringId = context.getResources().getIdentifier(alertType, "string", context.getPackageName());
		String title = stringId != 0 ? context.getString(stringId) : alertType;
		((TextView) convertView.findViewById(R.id.alert_list_heading_text)).setText(title + " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated for every child and convertView is ignored, so nothing carries
		// over from an earlier row.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.alert_list_row, parent, false);
		AlertItem alert = (AlertItem) getChild(groupPosition, childPosition);

		TextView orderNumberTextView = (TextView) convertView.findViewById(R.id.compactorMapItem_order_number);
		String orderNumber = alert.getOrderedRouteNumberForAlert();
		// Rows without an ordered route number hide the field so it takes no space.
		if (orderNumber.length() > 0) {
			orderNumberTextView.setVisibility(View.VISIBLE);
			orderNumberTextView.setText(orderNumber);
		} else {
			orderNumberTextView.setVisibility(View.GONE);
		}

		((TextView) convertView.findViewById(R.id.compactorMapItem_description)).setText(alert.getDescription());

		ImageView imageView = (ImageView) convertView.findViewById(R.id.alert_list_row_type_icon);
		// Some stream types share an icon (CLASSIC_RECYCLER with SINGLE_STREAM, NONE with TRASH).
		// A type matched by none of these branches keeps the layout's own image.
		if (alert.getStreamType() == StreamType.BOTTLES_CANS.value()) {
			imageView.setImageResource(R.drawable.bottles_waste_stream_icon);
		} else if (alert.getStreamType() == StreamType.CLASSIC_RECYCLER.value()) {
			imageView.setImageResource(R.drawable.single_waste_stream_icon);
		} else if (alert.getStreamType() == StreamType.NONE.value()) {
			imageView.setImageResource(R.drawable.trash_waste_stream_icon);
		} else if (alert.getStreamType() == StreamType.ORGANICS.value()) {
			imageView.setImageResource(R.drawable.compost_waste_stream_icon);
		} else if (alert.getStreamType() == StreamType.PAPER.value()) {
			imageView.setImageResource(R.drawable.paper_waste_stream_icon);
		} else if (alert.getStreamType() == StreamType.SINGLE_STREAM.value()) {
			imageView.setImageResource(R.drawable.single_waste_stream_icon);
		} else if (alert.getStreamType() == StreamType.TRASH.value()) {
			imageView.setImageResource(R.drawable.trash_waste_stream_icon);
		}

		((TextView) convertView.findViewById(R.id.alert_list_serialNumber)).setText(alert.getDisplayStationSerialNumberString());

		ImageView serviceIcon = (ImageView) convertView.findViewById(R.id.alert_list_service_tool_icon);
		// The tag holds the plain serial, while the row shows the display form; the click reads
		// the tag, so gotoService receives the plain serial.
		serviceIcon.setTag(alert.getStationSerialNumberString());
		serviceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A host other than CompactorListActivity gets no action from the tap.
				if (context instanceof CompactorListActivity) {
					((CompactorListActivity) context).gotoService((String) v.getTag());
				}
			}
		});
		return convertView;
	}
}
