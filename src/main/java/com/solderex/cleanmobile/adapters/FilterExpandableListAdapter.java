/*
 * Drives a four-section expandable filter list: alert or component types (chosen by fullness
 * mode), streams, groups and ordered routes. The constructor copies the current filter state from
 * static fields of CleanMobileApplication into its own lists, so edits stay local until read back
 * through the getters. The host calls handleClick for a tapped child row; it updates the selection
 * lists and flags, then calls notifyDataSetChanged so getChildView redraws every row from that
 * same state. "Show all" is a flag for streams and groups, but an empty or complete list for the
 * type section. Groups and ordered routes share one selection list.
 */
package com.solderex.cleanmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.types.StreamType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used for string lookups, resources and the layout inflater service.
     */
    private Activity context;
    
    /**
     * Full option lists for each section; an item's index, offset by one where the section has a
     * show-all row, gives its child position.
     */
    private List<Group> compactorGroups;
    private List<Group> orderedRouteGroups;
    private List<StreamType> streams;
    
    /**
     * Current selections, edited in place by handleClick; selectedGroups holds both regular groups
     * and ordered routes.
     */
    private List<Group> selectedGroups;
    private List<String> componentTypes;
    private List<String> alertTypes;
    private List<StreamType> selectedStreams;
    private List<String> selectedComponentTypes;
    private List<String> selectedAlertTypes;
    
    /**
     * Show-all flags for groups and streams; whenever the click handling turns one on, the
     * matching selection list is empty.
     */
    private Boolean showAllGroups;
    private Boolean showAllStreams;
    /**
     * True shows the component-type rows in section 0; false shows the alert-type rows.
     */
    private Boolean inFullnessMode;
    
    public FilterExpandableListAdapter(Activity ctx) {
        this.context = ctx;
        
        // Each list is a new ArrayList copy, so changes made here do not reach the application's
        // lists.
        this.compactorGroups = new ArrayList<Group>(CleanMobileApplication.sortedGroupList);
        this.orderedRouteGroups = new ArrayList<Group>(CleanMobileApplication.sortedOrderedRouteList);
        this.streams = new ArrayList<StreamType>(CleanMobileApplication.accountStreamTypes);
        this.selectedGroups = new ArrayList<Group>(CleanMobileApplication.filteredGroups);
        this.componentTypes = new ArrayList<String>(CleanMobileApplication.componentTypes);
        this.alertTypes = new ArrayList<String>(CleanMobileApplication.alertTypes);
        this.selectedStreams = new ArrayList<StreamType>(CleanMobileApplication.filteredStreamTypes);
        this.selectedComponentTypes = new ArrayList<String>(CleanMobileApplication.selectedComponentTypes);
        this.selectedAlertTypes = new ArrayList<String>(CleanMobileApplication.selectedAlertTypes);
        
        this.showAllGroups = CleanMobileApplication.showAllGroups;
        this.showAllStreams = CleanMobileApplication.showAllStreams;
        this.inFullnessMode = CleanMobileApplication.showFullness;
    }
    
    /**
     * Turns a selection that covers every group or stream into the show-all flag with an empty
     * list; for example, 5 of 5 groups selected becomes showAllGroups true with no selected
     * groups.
     */
    private void figureOutShowAlls(){
    	if(this.getSelectedGroups().size() == compactorGroups.size()) {
    		setShowAllGroups(true);
    		selectedGroups.clear();
    	}
    	
    	if (this.getSelectedStreams().size() == streams.size()) {
    		setShowAllStreams(true);
    		selectedStreams.clear();
    	}
    }
    
    @Override
    public int getGroupCount() {
        return 4;
    }
    
    /**
     * Each count includes the leading show-all row, except ordered routes, which have none. In
     * fullness mode section 0 has 5 rows (show-all plus four component types); otherwise it has 4
     * (show-all plus three alert types), matching the sizes tested in getShowAllCompactors and
     * getShowAllAlerts.
     */
    public int getChildrenCount(int groupPosition) {
        switch(groupPosition){
        case 0: // alert or component types, plus the "show all" item
        	return inFullnessMode ? 5 : 4;
        case 1: //streams
            return streams.size() + 1; // add one for "all streams" item
        case 2: // groups
            return compactorGroups.size() + 1; // add one for "all groups" item
        case 3: // ordered route groups
            return orderedRouteGroups.size();
        case 4: // predictive fullness
            return 1;
        default:
            return 0;
        }       
    }

    /**
     * Section titles; any unlisted position falls back to the type-section title.
     */
    public Object getGroup(int groupPosition) {
        switch(groupPosition){
        case 4://predictive fullness
        	return context.getString(R.string.predictive_fullness);
        case 1: //streams
            return context.getString(R.string.filter_by_stream);
        case 2: // groups
            return context.getString(R.string.filter_by_group);
        case 3: // ordered route groups
            return context.getString(R.string.filter_by_ordered_route);
        case 0: // alerts
        	return context.getString(R.string.viewablecomponents);
        default:
            return context.getString(R.string.viewablecomponents);
        }
    }
    
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns a child's label: the show-all string at position 0 where a section has one,
     * otherwise the item at childPosition - 1, or at childPosition for ordered routes.
     */
    public Object getChild(int groupPosition, int childPosition) {
    	
    	switch (groupPosition) {
    	case 1: // streams, after the show-all row
            return childPosition == 0 ? context.getString(R.string.allStreams) : streams.get(childPosition - 1).toString();
        case 2: // groups, after the show-all row
            return childPosition == 0 ? context.getString(R.string.allGroups) : compactorGroups.get(childPosition - 1).getName();
        case 3: // ordered route groups
            return orderedRouteGroups.get(childPosition).getName();
        case 4: //predictive fullness
        	return context.getString(R.string.show_stations_predictive_text);
        case 0: //alerts
        default:
        	// Fullness mode lists all-components and then four component kinds; alert mode lists
        	// all-alerts and then informational, minor and urgent.
        	if(inFullnessMode){
        		switch (childPosition) {
        		case 0:
        			return context.getString(R.string.show_all_components_child);
        		case 1:
        			return context.getString(R.string.show_not_ready_components_child);
        		case 2:
        			return context.getString(R.string.show_fullness_components_child);
        		case 3:
        			return context.getString(R.string.show_alert_components_child);
        		case 4:
        			return context.getString(R.string.show_age_components_child);
        		default:
        			return "";
        		}
        	}else{
	        	switch (childPosition) {
	        	case 0:
	        		return context.getString(R.string.show_all_alerts);
	        	case 1:
	        		return context.getString(R.string.alert_informational);
	        	case 2:
	        		return context.getString(R.string.alert_minor);
	        	case 3:
	        		return context.getString(R.string.alert_urgent);
	        	default:
	            	return "";
	        	}
        	}
        }
    }

    /**
     * Ids are child positions, so they are unique only within one group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
                
        // All header rows share one layout, so a recycled view only needs its title reset.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent without attaching gives the row the parent's layout params;
            // the list adds the view itself.
            convertView = inflater.inflate(R.layout.compactor_filter_group_item, parent, false);
        }
        
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.filter_by_text);
        lblListHeader.setText(headerTitle);
        
        return convertView;
    }

    /**
     * An empty list means no component filter, and a list holding all four types counts the same,
     * so both read as show-all.
     */
    public Boolean getShowAllCompactors() {
        return (selectedComponentTypes.size() == 0 || selectedComponentTypes.size() == 4);
    }
    
    /**
     * Only true has an effect, clearing the list back to its empty show-all form; false leaves the
     * selection unchanged.
     */
    public void setShowAllCompactors(Boolean showAllCompactors) {
        if(showAllCompactors) selectedComponentTypes.clear();
    }
    
    public Boolean getShowAllAlerts() {
        return (selectedAlertTypes.size() == 0 || selectedAlertTypes.size() == 3);
    }
    
    public void setShowAllAlerts(Boolean showAllAlerts) {
        if(showAllAlerts) selectedAlertTypes.clear();
    }
    
    /**
     * Picks the show-all test for whichever type list section 0 is currently showing.
     */
    public Boolean getShowAllForMode(){
    	if(inFullnessMode){
    		return getShowAllCompactors();
    	}else{
    		return getShowAllAlerts();
    	}
    }
    
    public void setShowAllForMode(Boolean setMode){
    	if(inFullnessMode){
			setShowAllCompactors(setMode);
		} else {
			setShowAllAlerts(setMode);
		}
    }
    
    public Boolean getShowAllGroups() {
        return showAllGroups;
    }
    
    public void setShowAllGroups(Boolean showAllGroups) {
        this.showAllGroups = showAllGroups;
    }
    
    public Boolean getShowAllStreams() {
        return showAllStreams;
    }
    
    public void setShowAllStreams(Boolean showAllStreams) {
        this.showAllStreams = showAllStreams;
    }
    
    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    	// A fresh row is inflated on every call instead of reusing convertView; rows in this list
    	// use three different layouts.
    	View view = null;
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (groupPosition) {
        case 1: // stream items
        	
            if(childPosition == 0) { // show all streams
                view = inflater.inflate(R.layout.compactor_filter_item_showall_radio, parent, false);
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.compactorFilterItem_showall_radio);
                if (radioButton != null) {
                	radioButton.setText(R.string.allStreams);
                	radioButton.setChecked(getShowAllStreams());
                }
            } else { // specific stream items
                view = inflater.inflate(R.layout.compactor_filter_item_checkbox_row, parent, false);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.compactorFilterItem_row_checkBox);
                if (checkBox != null) {
                	String stringName = streams.get(childPosition-1).toString(); 
                    // Looks up a string resource whose name is the stream's toString value; each
                    // stream needs such a resource, since getIdentifier returns 0 when none
                    // exists.
                    checkBox.setText(context.getResources().getIdentifier(stringName, "string", context.getPackageName()));
                    // While show-all is on, every specific box is drawn unchecked even though all
                    // streams are included.
                    if(showAllStreams){
                        checkBox.setChecked(false);
                    }else{
                        checkBox.setChecked(getSelectedStreams().contains(streams.get(childPosition-1)));
                    }
                }
                
                TextView numStations = (TextView) view.findViewById(R.id.compactorFilterItem_row_num_stations);
                if (numStations!=null) {
                	// The station-count column is hidden on stream rows.
                	numStations.setVisibility(View.INVISIBLE);
                }
            }
            return view;
            
        case 2: // group items
            if(childPosition == 0) { // show all groups
                view = inflater.inflate(R.layout.compactor_filter_item_showall_radio, parent, false);
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.compactorFilterItem_showall_radio);
                if (radioButton != null) {
                	radioButton.setText(R.string.allGroups);
                	radioButton.setChecked(getShowAllGroups());
                }
            } else { // specific group items
                view = inflater.inflate(R.layout.compactor_filter_item_checkbox_row, parent, false);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.compactorFilterItem_row_checkBox);
                if (checkBox != null) {
                	Group curGroup = compactorGroups.get(childPosition-1);
                    checkBox.setText(curGroup.getName());
                    if(showAllGroups){
                        checkBox.setChecked(false);
                    }else{
                        checkBox.setChecked(getSelectedGroups().contains(curGroup));
                    }
                }
            }
            return view;
            
        case 3: // ordered route group items
        	// Ordered routes are drawn as radio rows with no show-all row, checked when the route
        	// is in the shared selectedGroups list.
        	view = inflater.inflate(R.layout.compactor_filter_item_showall_radio, parent, false);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.compactorFilterItem_showall_radio);
            if (radioButton != null) {
            	Group curGroup = orderedRouteGroups.get(childPosition);
            	radioButton.setText(curGroup.getName());
            	radioButton.setChecked(getSelectedGroups().contains(curGroup));
            }
        	return view;
        	
        case 0: // alert or component type items
        default:
        	if(childPosition == 0) { // show all
                view = inflater.inflate(R.layout.compactor_filter_item_showall_radio, parent, false);
                // Reuses the radioButton variable declared in case 3, since all cases of a switch
                // share one block scope.
                radioButton = (RadioButton)view.findViewById(R.id.compactorFilterItem_showall_radio);
                if (radioButton != null) {
                    if(inFullnessMode){
                        radioButton.setText(R.string.show_all_components);
                    }else{
                        radioButton.setText(R.string.show_all_alerts);
                    }
                    radioButton.setChecked(getShowAllForMode());
                }
        	}
        	else{ // specific alert or component types
        		view = inflater.inflate(R.layout.compactor_filter_item_checkbox_row, parent, false);
                CheckBox typeCheckBox = (CheckBox) view.findViewById(R.id.compactorFilterItem_row_checkBox);
                if(typeCheckBox != null){
                    if(inFullnessMode){
                        typeCheckBox.setText(componentTypes.get(childPosition-1));
                    }else{
                        typeCheckBox.setText(alertTypes.get(childPosition-1));
                    }
                    // When the type selection is empty or full, the show-all radio is checked and
                    // every type box is drawn unchecked.
                    if(getShowAllForMode()){
                    	typeCheckBox.setChecked(false);
                    }
                    else if(inFullnessMode){
                    	typeCheckBox.setChecked(getSelectedComponentTypes().contains(componentTypes.get(childPosition-1)));
                    }
                    else {
                    	typeCheckBox.setChecked(getSelectedAlertTypes().contains(alertTypes.get(childPosition-1)));
                    }
                }
            }
        	break;
        	
        case 4: // predictive days selection
        	view = inflater.inflate(R.layout.compactor_filter_item_predictive_row, parent, false);
        	
        	TextView predictiveNumDaysTextView = (TextView) view.findViewById(R.id.predictive_number_of_days_text);
        	TextView predictiveDaysTextView = (TextView) view.findViewById(R.id.predictive_days_text);
        	
        	if(predictiveNumDaysTextView != null){
        		String offString = context.getString(R.string.off);
        		// Shows the day count, or the off string when predictiveDays is 0 or less.
        		predictiveNumDaysTextView.setText(CleanMobileApplication.predictiveDays > 0 ? String.format(Locale.US, "%d", CleanMobileApplication.predictiveDays) : offString);
        	}
        	
        	if(predictiveDaysTextView != null){
        		// For example, 3 shows the plural days label, 1 shows the singular label, and 0
        		// removes the label with GONE so it takes no space.
        		if(CleanMobileApplication.predictiveDays > 1){
        			predictiveDaysTextView.setText(R.string.daysText);
        			predictiveDaysTextView.setVisibility(View.VISIBLE);
        		}
        		else if(CleanMobileApplication.predictiveDays == 1){
        			predictiveDaysTextView.setText(R.string.dayText);
        			predictiveDaysTextView.setVisibility(View.VISIBLE);
        		}
        		else{
        			predictiveDaysTextView.setVisibility(View.GONE);
        		}
        	}
        	
        	ImageButton upArrowImageButton = (ImageButton) view.findViewById(R.id.predictive_up_arrow_button);
        	if(upArrowImageButton != null){
        		upArrowImageButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Keeps predictiveDays at most 7; notifyDataSetChanged redraws the row
						// with the new value.
						if(CleanMobileApplication.predictiveDays < 7){
							CleanMobileApplication.predictiveDays++;
							notifyDataSetChanged();
						}
					}
				});
        	}
        	
        	ImageButton downArrowImageButton = (ImageButton) view.findViewById(R.id.predictive_down_arrow_button);
        	if(downArrowImageButton != null){
        		downArrowImageButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Keeps predictiveDays from going below 0, the value at which the row
						// shows the off string.
						if(CleanMobileApplication.predictiveDays > 0){
							CleanMobileApplication.predictiveDays--;
							notifyDataSetChanged();
						}
					}
				});
        	}
            
            break;
        }

        return view;
    }
    
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Applies a tap on a child row to the selection state and always returns true. Checkbox rows
     * read the box's current state, which getChildView drew from the selection, so a checked box
     * means the item is selected and the tap removes it.
     */
    public boolean handleClick(View v, int groupPosition, int childPosition, long id) {
 
        switch (groupPosition) {
        case 1: // streams
            if(childPosition == 0) { // show all streams
                // Tapping show-all while it is already on changes nothing.
                if(!getShowAllStreams()){
                    setShowAllStreams(true);
                    selectedStreams.clear();
                }
            } else {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.compactorFilterItem_row_checkBox);
                if (checkBox!=null) {
	                StreamType curStream = streams.get(childPosition-1);
	                
	                if (checkBox.isChecked()){
	                    getSelectedStreams().remove(curStream);
	                    // Unchecking the last selected stream falls back to show-all rather than
	                    // leaving an empty filter.
	                    if( getSelectedStreams().size() == 0){
	                        setShowAllStreams(true);
	                    }else{
	                        setShowAllStreams(false);
	                    }
	                    
	                }else{
	                    // Checking a stream adds it once and turns show-all off; starting from
	                    // show-all, the first checked stream becomes the only selected one.
	                    if(!getSelectedStreams().contains(curStream)){
	                        getSelectedStreams().add(curStream);
	                    }
	                    setShowAllStreams(false);
	                }
	            }

            }
            break;
            
        case 2: // groups
            if(childPosition == 0) { //show all groups
            	if(!getShowAllGroups()){
                    setShowAllGroups(true);	
                    selectedGroups.clear();
                 }
            } else {
            	CheckBox checkBox = (CheckBox) v.findViewById(R.id.compactorFilterItem_row_checkBox);
            	if (checkBox!=null) {
            		Group curGroup = compactorGroups.get(childPosition-1);

            		// Follows the same rules as streams; checking a group also drops any ordered
            		// route, so a click here cannot leave a regular group and a route selected
            		// together.
            		if (checkBox.isChecked()){
            			getSelectedGroups().remove(curGroup);
            			if( getSelectedGroups().size() == 0){
            				setShowAllGroups(true);
            			}else{
            				setShowAllGroups(false);
            			}
            		}else{
            			if(!getSelectedGroups().contains(curGroup)){
            				getSelectedGroups().add(curGroup);
            			}
            			setShowAllGroups(false);
            			removeAnyOrderedRoutes();
            		}
            	}
            }
            break;
            
        case 3: // ordered routes
        	RadioButton radioButton = (RadioButton) v.findViewById(R.id.compactorFilterItem_showall_radio);
            if (radioButton != null) {	            
	            Group orderedRouteGroup = orderedRouteGroups.get(childPosition);
	            
	            // Picking an unselected route replaces the whole group selection with that route;
	            // tapping the already selected route changes nothing.
	            if(!radioButton.isChecked()) { // ordered route not checked yet
	            	getSelectedGroups().clear();
	            	getSelectedGroups().add(orderedRouteGroup);
	            	setShowAllGroups(false);
	            }
            }
            break;
            
        case 0: // component types
        default:
            if(!inFullnessMode){
            	if(childPosition == 0) { // show all alerts
    	            if(!getShowAllAlerts()){
    	                setShowAllAlerts(true);
    	                selectedAlertTypes.clear();
                	}
        		}
    	        else { //not showing all
    	            CheckBox checkBox = (CheckBox) v.findViewById(R.id.compactorFilterItem_row_checkBox);
	                if (checkBox!=null) {
	                	String curAlert = alertTypes.get(childPosition-1);
	                	// Unchecking removes the type; removing the last one leaves an empty list,
	                	// which getShowAllAlerts already reads as show-all.
	                	if (checkBox.isChecked()){
	                		selectedAlertTypes.remove(curAlert);
	                 	}else{
	                 		if(!selectedAlertTypes.contains(curAlert)){
	                 			selectedAlertTypes.add(curAlert);
	                 			// Selecting the last unselected type collapses the full list to
	                 			// empty. For example, with minor and urgent selected, checking
	                 			// informational makes three, the list is cleared, and the show-all
	                 			// radio is drawn checked.
	                 			if(getShowAllAlerts()){
	                 				selectedAlertTypes.clear();
	                 			}
	                 		}
	                 	}
	                }
    	        }
            }
            else{//showing compactorTypes
            	if(childPosition == 0) { // show all compactors
    	            if(!getShowAllCompactors()){
    	                setShowAllCompactors(true);
    	                selectedComponentTypes.clear();
                	}
        		}
    	        else { //not showing all
    	        	CheckBox checkBox = (CheckBox) v.findViewById(R.id.compactorFilterItem_row_checkBox);
	                if (checkBox!=null) {
	                	String curCompactor = componentTypes.get(childPosition-1);
	                	// Follows the same rules as alert types, with four component types as the
	                	// full set.
	                	if (checkBox.isChecked()){
	                		selectedComponentTypes.remove(curCompactor);
	                 	}else{
	                 		if(!selectedComponentTypes.contains(curCompactor)){
	                 			selectedComponentTypes.add(curCompactor);
	                 			if(getShowAllCompactors()){
	                 				selectedComponentTypes.clear();
	                 			}
	                 		}
	                 	}
	                }
    	        }
            }
            break;
            
        case 4: // predictive fullness
        	break;
        }
        
        // Redraws all rows so the radios and boxes reflect the updated selection.
        notifyDataSetChanged();
        return true;
    }
    
    /**
     * Removes each ordered route from the selection, matching routes through the List contains and
     * remove calls.
     */
    private void removeAnyOrderedRoutes() {
    	for (Group orderedRouteGroup : orderedRouteGroups) {
    		if (getSelectedGroups().contains(orderedRouteGroup)) {
    			getSelectedGroups().remove(orderedRouteGroup);
    		}
    	}
	}

	public List<Group> getSelectedGroups() {
        return selectedGroups;
    }

    /**
     * The setters replace the list reference, so later clicks edit the caller's list directly.
     */
    public void setSelectedGroups(List<Group> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }
    
    public List<StreamType> getSelectedStreams() {
        return selectedStreams;
    }

    public void setSelectedStreams(List<StreamType> selectedStreams) {
        this.selectedStreams = selectedStreams;
    }

	public List<String> getSelectedComponentTypes() {
		return selectedComponentTypes;
	}

	public void setSelectedComponentTypes(List<String> selectedComponentTypes) {
		this.selectedComponentTypes = selectedComponentTypes;
	}
	
	public List<String> getSelectedAlertTypes() {
		return selectedAlertTypes;
	}

	public void setSelectedAlertTypes(List<String> selectedAlertTypes) {
		this.selectedAlertTypes = selectedAlertTypes;
	}
	
	public List<String> getComponentTypes() {
		return componentTypes;
	}

	public void setComponentTypes(List<String> compactorTypes) {
		this.componentTypes = compactorTypes;
	}
	
	public List<String> getAlertTypes() {
		return alertTypes;
	}

	public void setAlertTypes(List<String> alertTypes) {
		this.alertTypes = alertTypes;
	}
    
}
