/*
 * Lets the installer choose which groups and ordered routes the working station belongs to.
 * onCreate gathers the group ids already named by the station's components. It builds one list: a
 * Groups header, every group except UNASSIGNED, an ordered-routes header and every ordered route.
 * Items whose id was found start selected. A tap toggles selection in the adapter by mapping the
 * list position back to a group. showNextConfirmActivity writes the selection onto the station and
 * flags whether any ordered route was picked, and shouldProceed uses that flag to choose the next
 * screen.
 */
package com.solderex.cleanmobile.activities.installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.adapters.GroupsListAdapter;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.GroupHeaderModel;
import com.solderex.cleanmobile.models.GroupItemModel;
import com.solderex.cleanmobile.models.GroupListItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationGroupsActivity extends InstallActivityBase {
	private ListView groupsList;
	/**
	 * Set when sortedGroupList contains UNASSIGNED; that group is left out of the list, so the
	 * click handler subtracts one from the group count to keep positions aligned.
	 */
	private boolean hasUnassigned;
	/**
	 * Recomputed in showNextConfirmActivity and read by shouldProceed.
	 */
	private boolean haveOrderedRoutesSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_groups);
		
		final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
		hasUnassigned = false;
		List<Integer> ids = new ArrayList<>();
		// Each component's groups field is a comma-separated id string, and the ids are merged
		// into one list without duplicates: "3,7" and "7,9" give [3, 7, 9]. A piece that does not
		// parse as an integer, such as " 7" with a leading space, is logged and skipped.
		for(ComponentInfo curInfo : stationInfo.components) {
           String groupStr = curInfo.groups;
			if (groupStr != null &&
					groupStr.length() > 0) {
				String arrayStr[] = groupStr.split(",");
				for(String idStr : arrayStr) {
					try {
						Integer curId = Integer.parseInt(idStr);
						if (!ids.contains(curId)) {
							ids.add(curId);
						}
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
			}
		}
		
		haveOrderedRoutesSelected = false;
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		
		groupsList = (ListView)findViewById(R.id.groups_list);
		if (groupsList != null) {
			List<GroupListItem> list = new ArrayList<>();
			// The adapter exists before the list is filled so groups can be marked selected while
			// items are added; setList below hands it the finished list.
			final GroupsListAdapter gla = new GroupsListAdapter(this, list);
			
			GroupHeaderModel groupsTitle = new GroupHeaderModel();
			groupsTitle.setHeader(getString(R.string.groups));
			list.add(groupsTitle);
			    
			for(Group curGroup : CleanMobileApplication.sortedGroupList) {
				if (curGroup.getName().equals("UNASSIGNED")) {
					hasUnassigned = true;
					continue;
				}

				GroupItemModel curItem = new GroupItemModel();
				curItem.setGroup(curGroup);
				list.add(curItem);
				// This only pre-selects; taps can still add or remove the group.
				if (ids.contains(curGroup.getId())) {
					gla.addSelectedGroup(curGroup);
				}				
			}
			
			GroupHeaderModel orderedRoutesTitle = new GroupHeaderModel();
			orderedRoutesTitle.setHeader(getString(R.string.ordered_routes));
			list.add(orderedRoutesTitle);
			    
			for(Group curGroup : CleanMobileApplication.sortedOrderedRouteList) {
				GroupItemModel curItem = new GroupItemModel();
				curItem.setGroup(curGroup);
				list.add(curItem);
				if (ids.contains(curGroup.getId())) {
					gla.addSelectedGroup(curGroup);
				}				
			}

			gla.setList(list);
			groupsList.setAdapter(gla);
			groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// With groups [UNASSIGNED, A, B] and two routes, nGroupsListSize is 2.
					// Position 0 is a header, 1 and 2 are A and B, 3 is the routes header, and 4
					// and 5 map to route indexes 0 and 1 via position - 2 - 2.
					int nGroupsListSize = CleanMobileApplication.sortedGroupList.size();
					if (hasUnassigned)
						nGroupsListSize--;
					int nRoutesListSize = CleanMobileApplication.sortedOrderedRouteList.size();
					Group curSelectedGroup = null;
					// Positions 0 and nGroupsListSize + 1 are the section headers
					if (position == 0)
						curSelectedGroup = null;
					else if (position == (nGroupsListSize + 1))
						curSelectedGroup = null;
					else if (position <= nGroupsListSize) {
						curSelectedGroup = gla.getItem(position).getGroup();
					} else if (position <= (nGroupsListSize + 1 + nRoutesListSize)) {
						// Routes are read from the source list instead of the adapter item; the
						// offset removes the group rows and both headers.
						curSelectedGroup = CleanMobileApplication.sortedOrderedRouteList.
								get(position - nGroupsListSize - 2);
					} else
						curSelectedGroup = null;
					// Header taps and positions past the last route pass null here.
					gla.toggleSelectedGroup(curSelectedGroup);
					gla.notifyDataSetChanged();
				}
			});
		}		
	}
	
	@Override
	public LinearLayout getBaseLayout() {
		return (LinearLayout)findViewById(R.id.station_groups_linear_layout);
	}
	
	public void showNextConfirmActivity(View view) {	
		GroupsListAdapter gla = (GroupsListAdapter)groupsList.getAdapter();
		final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
		// All chosen items, ordered routes included, become the station's groups.
		stationInfo.groups = gla.getSelectedGroups();
		// Rebuilt on each press, mapping each selected ordered route's id as a string to 0, so
		// routes deselected after going back are dropped.
		stationInfo.orderRoutesMap = new HashMap<>();
		haveOrderedRoutesSelected = false;
		for(Group curGroup : gla.getSelectedGroups()) {
			int groupType = curGroup.getGroupType();
			// Group types 4 and 5 are ordered routes
			if (groupType == Group.OrderedRouteType ||
					groupType == Group.OrderedRouteBaselineType) {
				stationInfo.orderRoutesMap.put(String.valueOf(curGroup.getId()), 0);
				haveOrderedRoutesSelected = true;
			}
		}

		shouldGoNext(true);
	}

	@Override
	public void shouldProceed(String response) {
		// Any selected ordered route leads to the ordered-routes screen; otherwise confirmation
		// comes next. The response argument is unused.
		if (haveOrderedRoutesSelected) {
			Intent showorderedroutesactivityintent = new Intent(this, InstallationOrderedRoutesActivity.class);
			startActivity(showorderedroutesactivityintent);
		} else {
			Intent showconfirmactivityintent = new Intent(this, ConfirmInstallationActivity.class);
			startActivity(showconfirmactivityintent);
		}		
	}
}
