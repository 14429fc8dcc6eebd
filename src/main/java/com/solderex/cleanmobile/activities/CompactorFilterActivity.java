/*
 * Lets the user pick stream, group and component or alert filters in an expandable list, then
 * publishes the choice as shared state. On Apply, the adapter's selections are copied into static
 * fields of CleanMobileApplication and joined into comma-separated filter strings on the
 * CleanMobileLoader singleton, and the activity finishes with RESULT_OK. Done and the back key
 * finish with RESULT_CANCELED and write nothing. The returned Intent carries no extras, so the
 * caller sees the new filters only through that shared state.
 */
package com.solderex.cleanmobile.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.adapters.FilterExpandableListAdapter;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.types.StreamType;
import com.solderex.cleanmobile.utils.Log;

import java.util.ArrayList;

/**
 * CompactorFilterActivity
 * Handles filter actions.
 *
 */
public class CompactorFilterActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = CompactorFilterActivity.class.getName();
	
	private ExpandableListView theList;
	/**
	 * Created in onCreate and read by the child click listener and by onClick, so both depend on
	 * onCreate having run first.
	 */
	private FilterExpandableListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "CompactorFilterActivity onCreate");
		super.onCreate(savedInstanceState);
		
		// Paired with the pull_out_to_partial_left exit animation used wherever this screen
		// finishes.
		this.overridePendingTransition(R.anim.pull_in_from_partial_right, R.anim.hold);
		setContentView(R.layout.compactor_filter_new);
		
		TextView doneButton = (TextView) this.findViewById(R.id.filter_done_button);
		// Null checks let a layout without one of the buttons load without a crash.
		if (doneButton != null) {
			doneButton.setOnClickListener(this);
		}
		
		TextView applyButton = (TextView) this.findViewById(R.id.filter_apply_button);
		if (applyButton != null) {
			applyButton.setOnClickListener(this);
		}
		
		theList = (ExpandableListView) this.findViewById(R.id.compactorfilter_list);
		
		//set up filter data if needed
		if (CleanMobileApplication.filteredStreamTypes == null) {
			// A copy is stored rather than the account list itself, so the later clear() in
			// onClick cannot empty accountStreamTypes or sortedGroupList.
			CleanMobileApplication.filteredStreamTypes = new ArrayList<StreamType>(CleanMobileApplication.accountStreamTypes);
		}
		if (CleanMobileApplication.filteredGroups == null) {
			CleanMobileApplication.filteredGroups = new ArrayList<Group>(CleanMobileApplication.sortedGroupList);
		}
		
		mAdapter = new FilterExpandableListAdapter(this);
		theList.setAdapter(mAdapter);
		// The first two sections open expanded and the third and fourth start collapsed.
		theList.expandGroup(0, false);
		theList.expandGroup(1, false);
		theList.collapseGroup(2);
		theList.collapseGroup(3);
	
		setGroupIndicatorToRight();
		
		theList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter decides the click, and its boolean tells the list whether the event
				// was consumed.
				return mAdapter.handleClick(v, groupPosition, childPosition, id);
			}
		});
	}
	
	/**
	 * Places the expand indicator in a band from 35 to 5 scaled units left of the right edge. For
	 * example, a width of 1080 at density 3 gives bounds 975 to 1065. From API 18 on, relative
	 * bounds are used so that layout direction is respected.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void setGroupIndicatorToRight(){

		/* Get the size of the device */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			theList.setIndicatorBoundsRelative(width-getDipsFromPixel(35), width-getDipsFromPixel(5));
		else
			theList.setIndicatorBounds(width-getDipsFromPixel(35), width-getDipsFromPixel(5));
	}
	
	/* Util Function */
	public int getDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}
	
	/**
	 * Apply rebuilds every filter from the adapter, while Done leaves all shared state untouched.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.filter_apply_button) {
			CleanMobileApplication.selectedComponentTypes = mAdapter.getSelectedComponentTypes();
			CleanMobileApplication.selectedAlertTypes = mAdapter.getSelectedAlertTypes();
			
			// The string is reset before appending so that repeated applies do not accumulate old
			// names.
			CleanMobileLoader.getInstance().streamFilter = "";
			CleanMobileApplication.showAllStreams = mAdapter.getShowAllStreams();
			// When all streams are shown the list is emptied and streamFilter stays empty.
			if (CleanMobileApplication.showAllStreams) {
				CleanMobileApplication.filteredStreamTypes.clear();
			} else {
				// Enum names are joined with a comma only between items, so selecting two streams
				// A and B gives "A,B".
				CleanMobileApplication.filteredStreamTypes = new ArrayList<StreamType>(mAdapter.getSelectedStreams());
				for (int i = 0; i < CleanMobileApplication.filteredStreamTypes.size(); i++) {
					StreamType stream = CleanMobileApplication.filteredStreamTypes.get(i);
					CleanMobileLoader.getInstance().streamFilter += stream.name();
					if (i < CleanMobileApplication.filteredStreamTypes.size() - 1) {
						CleanMobileLoader.getInstance().streamFilter += ",";
					}
				}
			}
			CleanMobileLoader.getInstance().groupFilter = "";
			// The flag is cleared on each apply and set again only if a selected group has type 4
			// or 5.
			CleanMobileLoader.getInstance().isOrderedRoute = false;
			CleanMobileApplication.showAllGroups = mAdapter.getShowAllGroups();
			if (CleanMobileApplication.showAllGroups) {
				CleanMobileApplication.filteredGroups.clear();
			} else {
				CleanMobileApplication.filteredGroups = new ArrayList<Group>(mAdapter.getSelectedGroups());
				for (int i = 0; i < CleanMobileApplication.filteredGroups.size(); i++) {
					Group group = CleanMobileApplication.filteredGroups.get(i);
					int type = group.getGroupType();
					if (type == 5 || type == 4) {
						CleanMobileLoader.getInstance().isOrderedRoute = true;
					}
					CleanMobileLoader.getInstance().groupFilter += group.getId();
					if (i < CleanMobileApplication.filteredGroups.size() - 1) {
						CleanMobileLoader.getInstance().groupFilter += ",";
					}
				}
			}
			//Set up the filter string for comps or status
			if (CleanMobileApplication.showFullness) {
				// An empty selection means no restriction, so all four reasons are sent.
				if (CleanMobileApplication.selectedComponentTypes.size() == 0) {
					CleanMobileLoader.getInstance().reasonFilter = CleanMobileApplication.ALERT_CHANGED_REASON +
							","+CleanMobileApplication.FULLNESS_CHANGED_REASON +
							","+CleanMobileApplication.AGE_CHANGED_REASON +
							","+CleanMobileApplication.NOT_READY_REASON;
				} else {
					CleanMobileLoader.getInstance().reasonFilter = "";
					//things selected, so lets cycle through and add
					for (int i = 0; i < CleanMobileApplication.selectedComponentTypes.size(); i++) {
						String componentType = CleanMobileApplication.selectedComponentTypes.get(i);
						// Each selected name is translated through getReasonForType before it is
						// joined.
						CleanMobileLoader.getInstance().reasonFilter += CleanMobileApplication.getReasonForType(componentType); 
						if (i < CleanMobileApplication.selectedComponentTypes.size() - 1) {
							CleanMobileLoader.getInstance().reasonFilter += ",";
						}
					}
				} 
			} else {
				// An empty selection likewise sends all three alert types, and otherwise each name
				// is mapped through getAlertTypeForType and joined.
				if (CleanMobileApplication.selectedAlertTypes.size() == 0) {
					CleanMobileLoader.getInstance().alertTypeFilter = CleanMobileApplication.ALERT_URGENT_TYPE +
					","+CleanMobileApplication.ALERT_MINOR_TYPE +
					","+CleanMobileApplication.ALERT_INFORMATIONAL_TYPE;
				} else {
					CleanMobileLoader.getInstance().alertTypeFilter = "";
					for (int i = 0; i < CleanMobileApplication.selectedAlertTypes.size(); i++) {
						String alertType = CleanMobileApplication.selectedAlertTypes.get(i);
						CleanMobileLoader.getInstance().alertTypeFilter += CleanMobileApplication.getAlertTypeForType(alertType); 
						if (i < CleanMobileApplication.selectedAlertTypes.size() - 1) {
							CleanMobileLoader.getInstance().alertTypeFilter += ",";
						}
					}
				}
			}
			
			Intent returnData = new Intent();
			setResult(Activity.RESULT_OK, returnData);
			this.finish();
            
            // Called after finish so the closing animation replaces the default one.
            this.overridePendingTransition(R.anim.hold, R.anim.pull_out_to_partial_left);
		}
		else if (view.getId() == R.id.filter_done_button) {
			Intent returnData = new Intent();
			setResult(Activity.RESULT_CANCELED, returnData);
			this.finish();
	        this.overridePendingTransition(R.anim.hold, R.anim.pull_out_to_partial_left);
		}
	}

	/**
	 * Back behaves like Done, and returning true consumes the key so the superclass does not
	 * handle it again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnData = new Intent();
			setResult(Activity.RESULT_CANCELED, returnData);
			this.finish();
            this.overridePendingTransition(R.anim.hold, R.anim.pull_out_to_partial_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
