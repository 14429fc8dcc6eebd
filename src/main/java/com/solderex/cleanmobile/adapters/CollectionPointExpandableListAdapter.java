/*
 * Feeds an expandable list in which each group row is a collection point and each child row is one
 * of that point's components. Group and child counts come from the held list and from each point's
 * component count, and the same positions index the data in getGroup, getChild and the view
 * methods. Both row kinds pick what to show by comparing a reason string, ignoring case, against
 * the application's reason constants: a fullness percentage, an alert or timer icon, or nothing.
 * Child rows also show a serial number label and a service-tool icon whose tag carries a serial
 * number that a click hands to the hosting CompactorListActivity. The list is held by reference,
 * so after it changes, notifyDataSetChanged must be called for the rows to redraw.
 */
package com.solderex.cleanmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Component;
import com.solderex.cleanmobile.models.Station;
import com.solderex.cleanmobile.types.StreamType;

import java.util.List;
import java.util.Locale;

public class CollectionPointExpandableListAdapter extends
		BaseExpandableListAdapter {
	/**
	 * Must be an Activity: child rows read display metrics through its window manager, and the
	 * service click only acts if it is a CompactorListActivity.
	 */
	private Activity context;
	/**
	 * Indexed directly by group position, so group positions run from 0 to size minus 1; a null
	 * list throws in getGroupCount.
	 */
	private List<CollectionPoint> collectionPointData;

	public CollectionPointExpandableListAdapter(Activity context, List<CollectionPoint> cpData) {
		this.context = context;
		setCollectionPointData(cpData);
	}

	/**
	 * Handles a click on a child row by refreshing the list.
	 * 
	 * @param v
	 *            , v is the view for this element
	 * @param groupPosition
	 * @param childPosition
	 * @param id
	 * @return always true
	 */
	public boolean handleClick(View v, int groupPosition, int childPosition, long id) 
	{
	    // No data changes here; the list is only redrawn from the current collectionPointData.
	    this.notifyDataSetChanged();
	    return true;
	}
	
	public List<CollectionPoint> getCollectionPointData() {
		return collectionPointData;
	}

	public void setCollectionPointData(List<CollectionPoint> collectionPointData) {
		this.collectionPointData = collectionPointData;
	}
	
	@Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive clicks.
        return true;
    }
	
	@Override
    public boolean hasStableIds() {
        // Group ids are collection point ids and child ids are positions within a group, so the
        // ids declared stable depend on points keeping their ids.
        return true;
    }
	@Override
	public int getGroupCount() {
		return this.getCollectionPointData().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child positions 0 to this count minus 1 are later passed to getComponentAtIndex and
		// getImageForComponentAtCollectionPoint.
		return this.getCollectionPointData().get(groupPosition).countOfComponentsAtCollectionPoint();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.getCollectionPointData().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.getCollectionPointData().get(groupPosition).getComponentAtIndex(childPosition);
	}

	@Override
	/**
	 * The group id is the collection point's id, so it stays with the point when the list changes.
	 */
	public long getGroupId(int groupPosition) {
		return this.getCollectionPointData().get(groupPosition).getCollectionPointId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the position within the group is used; BaseExpandableListAdapter combines it with
		// the group id, so children of different groups can share this value.
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		CollectionPoint group = (CollectionPoint) getGroup(groupPosition);
		// A recycled row still holds the previous point's settings, so every branch below sets
		// each view's visibility again.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.collection_point_heading_row, parent, false);
		}
		
		// Set collection point sequence number.
		TextView sequenceNumberTextView = convertView.findViewById(R.id.compactorMapItem_order_number);
		if(sequenceNumberTextView != null) {
			String sequenceNumber = group.getOrderedRouteNumberForCollectionPoint();
			// An empty sequence number hides the view with GONE, so it takes no room; for example
			// "3" is shown, "" is not.
			if(sequenceNumber.length() > 0) {
				sequenceNumberTextView.setVisibility(View.VISIBLE);
				sequenceNumberTextView.setText(sequenceNumber);
			} else {
				sequenceNumberTextView.setVisibility(View.GONE);
				sequenceNumberTextView.setText("");
			}
		}
		
		// Set layout's right margin.
		RelativeLayout rightSideLayout = convertView.findViewById(R.id.collection_point_list_right_side_layout);	
		if(rightSideLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) rightSideLayout.getLayoutParams();
			
			Resources resources = this.context.getResources();
			final float SCALE = resources.getDisplayMetrics().density;
			// Converts 30dp to pixels, rounding to nearest: density 2.0 gives 30*2+0.5 = 60.5,
			// cast to 60; density 1.5 gives 45.5, cast to 45.
			int pixels = (int) (30 * SCALE + 0.5f);	// 30dp margin
			marginParams.setMargins(0, 0, pixels, 0);
			// Needed so the changed margin takes effect on a row that is already laid out.
			rightSideLayout.requestLayout();
		}
		
		// Set full percentage for collection point.
		ImageView fullnessIcon = convertView.findViewById(R.id.compactorMapItem_fullnessIcon);
		TextView fullnessText = convertView.findViewById(R.id.compactorMapItem_percentText);
		String reasonForCollection = group.getReasonForCollection();

		// A null reason, or one matching none of the four constants, hides both the icon and the
		// percentage.
		if (reasonForCollection != null) {
			if (reasonForCollection.equalsIgnoreCase(CleanMobileApplication.NOT_READY_REASON)) {
				fullnessIcon.setVisibility(View.INVISIBLE);
				fullnessText.setVisibility(View.VISIBLE);
				// The stored fullness is multiplied by 10 for display, so a stored 7 is shown as
				// 70; Locale.US fixes the digit format.
				int percent = group.getFullnessPercent() * 10;
				fullnessText.setText(String.format(Locale.US, context.getString(R.string.full_perc_perc), percent));
				// At group level the colour follows the reason alone: not ready is blue and
				// fullness changed is red, with no threshold check as in child rows.
				fullnessText.setBackgroundColor(ContextCompat.getColor(fullnessText.getContext(),R.color.fullness_blue));
			} else if (reasonForCollection.equalsIgnoreCase(CleanMobileApplication.FULLNESS_CHANGED_REASON)) {
				fullnessIcon.setVisibility(View.INVISIBLE);
				fullnessText.setVisibility(View.VISIBLE);
				int percent = group.getFullnessPercent() * 10;
				fullnessText.setText(String.format(Locale.US, context.getString(R.string.full_perc_perc), percent));
				fullnessText.setBackgroundColor(ContextCompat.getColor(fullnessText.getContext(),R.color.fullness_red));
			} else if (reasonForCollection.equalsIgnoreCase(CleanMobileApplication.ALERT_CHANGED_REASON)) {
				// INVISIBLE rather than GONE keeps the hidden view's space, so the row layout does
				// not shift between reasons.
				fullnessIcon.setVisibility(View.VISIBLE);
				fullnessIcon.setImageResource(R.drawable.collectionmap_alert_icon);
				fullnessText.setVisibility(View.INVISIBLE);
			} else if (reasonForCollection.equalsIgnoreCase(CleanMobileApplication.AGE_CHANGED_REASON)) {
				fullnessIcon.setVisibility(View.VISIBLE);
				fullnessIcon.setImageResource(R.drawable.collectionmap_timer_icon);
				fullnessText.setVisibility(View.INVISIBLE);
			} else {
				fullnessIcon.setVisibility(View.INVISIBLE);
				fullnessText.setVisibility(View.INVISIBLE);
			}
		} else {
			fullnessIcon.setVisibility(View.INVISIBLE);
			fullnessText.setVisibility(View.INVISIBLE);
		}
				
		TextView textView = (TextView) convertView.findViewById(R.id.compactorMapItem_description);

		// Set on every call, since a recycled row would otherwise keep the previous point's
		// description.
		textView.setText(group.getDescription());		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The convertView passed in is ignored and a new row is inflated on every call, so no
		// state carries over from another component.
		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(
				R.layout.collection_point_list_row_for_list, parent, false);
		final CollectionPoint cp = (CollectionPoint) getGroup(groupPosition);
		// The same childPosition picks the component here and its stations image below, so both
		// refer to one component.
		Component comp = cp.getComponentAtIndex(childPosition);

		// get position
		TextView position = (TextView) convertView.findViewById(R.id.collection_point_list_fullness_text);
		if (position != null) {
			position.setText(comp.getPosition());

		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.collection_point_list_row_type_icon);
		if (imageView != null) {
			// Classic recycler and single stream share one icon, as do none and trash; any other
			// value leaves the inflated layout's default image.
			if (comp.getStreamType() == StreamType.BOTTLES_CANS.value()) {
				imageView.setImageResource(R.drawable.bottles_waste_stream_icon);
			} else if (comp.getStreamType() == StreamType.CLASSIC_RECYCLER.value()) {
				imageView.setImageResource(R.drawable.single_waste_stream_icon);
			} else if (comp.getStreamType() == StreamType.NONE.value()) {
				imageView.setImageResource(R.drawable.trash_waste_stream_icon);
			} else if (comp.getStreamType() == StreamType.ORGANICS.value()) {
				imageView.setImageResource(R.drawable.compost_waste_stream_icon);
			} else if (comp.getStreamType() == StreamType.PAPER.value()) {
				imageView.setImageResource(R.drawable.paper_waste_stream_icon);
			} else if (comp.getStreamType() == StreamType.SINGLE_STREAM.value()) {
				imageView.setImageResource(R.drawable.single_waste_stream_icon);
			} else if (comp.getStreamType() == StreamType.TRASH.value()) {
				imageView.setImageResource(R.drawable.trash_waste_stream_icon);
			}
		}
		DisplayMetrics metrics = new DisplayMetrics();
		// Metrics of the default display are passed on for building the layered stations image of
		// this component.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LayerDrawable layerDrawable = cp
				.getImageForComponentAtCollectionPoint(childPosition,
						convertView.getContext(), metrics);

		imageView = (ImageView) convertView.findViewById(R.id.collection_point_list_stations_icon);
		if (imageView != null) {
			imageView.setImageDrawable(layerDrawable);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.collection_point_list_fullness_icon);
		TextView text =  (TextView) convertView.findViewById(R.id.collection_point_list_fullness_text);
		ImageView alertIcon = (ImageView) convertView.findViewById(R.id.collection_point_list_alert_icon);
		
		ImageView serviceIcon = (ImageView) convertView.findViewById(R.id.collection_point_service_tool_icon);
		
		// Mostra numero di serie compactor
		TextView serialNumberLabelText = (TextView) convertView.findViewById(R.id.component_list_serial_number_label);
	
		// Computed before the branches because three of the four reason branches show it.
		String serialNumber = getSerialNumber(comp, cp);
		
		// The tag holds the serial number without a position suffix, and the listener reads it at
		// click time from the clicked view.
		serviceIcon.setTag(getServiceSerialNumber(comp, cp));
		serviceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With any other host the click does nothing.
				if(context instanceof CompactorListActivity) {
					CompactorListActivity activity = (CompactorListActivity) context;
					activity.gotoService((String)v.getTag());
				}
			}
		});
		
		
		String reasonForCollection = comp.getReadyToCollectDetails().getReason();
		if (reasonForCollection != null) {

			// Colour follows the threshold, equality counting as full: latest 8 and threshold 7
			// give 80 >= 70, red; latest 5 gives 50 < 70, blue.
			if (reasonForCollection
					.equalsIgnoreCase(CleanMobileApplication.FULLNESS_CHANGED_REASON) || reasonForCollection.equalsIgnoreCase(CleanMobileApplication.NOT_READY_REASON)) {
				icon.setVisibility(View.INVISIBLE);
				text.setVisibility(View.VISIBLE);
				serialNumberLabelText.setVisibility(View.VISIBLE);
				serialNumberLabelText.setText(serialNumber);
				alertIcon.setVisibility(View.INVISIBLE);
				int percent = comp.getReadyToCollectDetails().getFullnessLatest() * 10;
				text.setText(String.format(Locale.US, context.getString(R.string.full_perc_perc), percent));
				if (percent >= (comp.getReadyToCollectDetails()
						.getFullnessThreshold() * 10))
					text.setBackgroundColor(ContextCompat.getColor(text.getContext(),R.color.fullness_red));
				else
					text.setBackgroundColor(ContextCompat.getColor(text.getContext(),R.color.fullness_blue));

			} else if (reasonForCollection
					.equalsIgnoreCase(CleanMobileApplication.ALERT_CHANGED_REASON)) {
				icon.setVisibility(View.INVISIBLE);
				serialNumberLabelText.setVisibility(View.VISIBLE);
				serialNumberLabelText.setText(serialNumber);
				alertIcon.setVisibility(View.VISIBLE);
				comp.getHighestPriorityAlertString(context);

				text.setVisibility(View.INVISIBLE);
			} else if (reasonForCollection
					.equalsIgnoreCase(CleanMobileApplication.AGE_CHANGED_REASON)) {
				// The age reason swaps in the timer image on the shared fullness icon.
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.collectionmap_timer_icon);
				text.setVisibility(View.INVISIBLE);
				alertIcon.setVisibility(View.INVISIBLE);
				serialNumberLabelText.setVisibility(View.VISIBLE);
				serialNumberLabelText.setText(serialNumber);
			} else {
				// Any other reason shows the fullness reading
				icon.setVisibility(View.INVISIBLE);
				text.setVisibility(View.VISIBLE);
				serialNumberLabelText.setVisibility(View.VISIBLE);
				serialNumberLabelText.setText(serialNumber);
				int percent = comp.getReadyToCollectDetails().getFullnessLatest() * 10;
				alertIcon.setVisibility(View.INVISIBLE);
				text.setText(String.format(Locale.US, context.getString(R.string.full_perc_perc), percent));
				if (percent >= (comp.getReadyToCollectDetails()
						.getFullnessThreshold() * 10))
					text.setBackgroundColor(ContextCompat.getColor(text.getContext(),R.color.fullness_red));
				else
					text.setBackgroundColor(ContextCompat.getColor(text.getContext(),R.color.fullness_blue));
			}
		} else {
			// The alert icon is left as the freshly inflated layout has it.
			icon.setVisibility(View.INVISIBLE);
			text.setVisibility(View.INVISIBLE);
			serialNumberLabelText.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
/**
 * Uses the component's serial number unless it is "0"; otherwise the station's, suffixed by the
 * component position: station "1234" gives "1234" for CENTER, "1234-L" for LEFT, "1234-R" for
 * RIGHT. Any other position, a missing station or a station serial of "0" gives "".
 */
private String getSerialNumber(Component inComp, CollectionPoint inCP) {
		
	    String stringToReturn = "";
	    
	    // A component with a 0 serial number takes the serial number
	    // of its station instead.
	    if(!inComp.getSerialNumberString().equalsIgnoreCase("0")) {
	    	stringToReturn = inComp.getSerialNumberString();
	    } else {
	    	Station station = inCP.findStationForComponent(inComp);
	    	
	    	if(station != null && !station.getSerialNumberString().equalsIgnoreCase("0")) {
	    		if(inComp.getPosition().equalsIgnoreCase("CENTER")) {
	    			stringToReturn = station.getSerialNumberString();
	    		} else if(inComp.getPosition().equalsIgnoreCase("LEFT")) {
	    			// Append the position to the serial number
	    			stringToReturn = station.getSerialNumberString() + "-L";
	    		} else if(inComp.getPosition().equalsIgnoreCase("RIGHT")) {
	    			// Append the position to the serial number
	    			stringToReturn = station.getSerialNumberString() + "-R";
	    		}
	    	}
	    }
	    
	    return stringToReturn;
	}

/**
 * Serial number for the Service Tool button: the component's or its
 * station's real serial number, or an empty string when both are 0.
 * @param inComp
 * @param inCP
 * @return the serial number, or an empty string
 */
private String getServiceSerialNumber(Component inComp, CollectionPoint inCP) {
	    String stringToReturn = "";
	    
		if(!inComp.getSerialNumberString().equalsIgnoreCase("0")) {
	    	stringToReturn = inComp.getSerialNumberString();
	    } else {
	    	Station station = inCP.findStationForComponent(inComp);
	    	
	    	// Unlike the label serial number, no position suffix or position check applies, so the
	    	// LEFT and RIGHT components of one station give the same value.
	    	if(station != null && !station.getSerialNumberString().equalsIgnoreCase("0")) {
	    			stringToReturn = station.getSerialNumberString();
		    }
	    }
	    
	    return stringToReturn;

}

}
