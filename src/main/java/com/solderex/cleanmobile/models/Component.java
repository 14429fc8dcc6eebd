/*
 * Holds one station component as a Gson-exposed bean. It is filled either by the explicit
 * all-fields constructor or by copying from an Inventory, in which case group ids are flattened
 * into a comma-separated string. Alert names in alertList are ranked through
 * Alert.getAlertPriority to find the most urgent one and build its display text. Stream filtering
 * reads the static account and filter state held on CleanMobileApplication.
 */
package com.solderex.cleanmobile.models;

import android.content.Context;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.types.StreamType;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Component {

    /**
     * Alert names. Each one doubles as a string resource name and as a key into
     * Alert.getAlertPriority.
     */
    @Expose
    private List<String> alertList;
    @Expose
    private int capacity;
    @Expose
    private int componentId;
    @Expose
    private String componentType;
    @Expose
    private String description;
    @Expose
    private String disposition;
    /**
     * Comma-separated group ids when built from an Inventory, for example "3,7".
     */
    @Expose
    private String groups;
    @Expose
    private String isHub;
    @Expose
    private int labelNumber;
    @Expose
    private String position;
    @Expose
    private ReadyToCollectDetails readyToCollectDetails;
    @Expose
    private int serialNumber;
    @Expose
    private String status;
    @Expose
    private int streamType;

    /**
     * 
     * @return
     *     The alertList
     */
    public List<String> getAlertList() {
        return alertList;
    }

    /**
     * 
     * @param alertList
     *     The alertList
     */
    public void setAlertList(List<String> alertList) {
        this.alertList = alertList;
    }

    /**
     * 
     * @return
     *     The capacity
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * 
     * @param capacity
     *     The capacity
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * 
     * @return
     *     The componentId
     */
    public int getComponentId() {
        return componentId;
    }

    /**
     * 
     * @param componentId
     *     The componentId
     */
    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    /**
     * 
     * @return
     *     The componentType
     */
    public String getComponentType() {
        return componentType;
    }

    /**
     * 
     * @param componentType
     *     The componentType
     */
    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return
     *     The disposition
     */
    public String getDisposition() {
        return disposition;
    }

    /**
     * 
     * @param disposition
     *     The disposition
     */
    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    /**
     * 
     * @return
     *     The groups
     */
    public String getGroups() {
        return groups;
    }

    /**
     * 
     * @param groups
     *     The groups
     */
    public void setGroups(String groups) {
        this.groups = groups;
    }

    /**
     * 
     * @return
     *     The isHub
     */
    public String getIsHub() {
        return isHub;
    }

    /**
     * 
     * @param isHub
     *     The isHub
     */
    public void setIsHub(String isHub) {
        this.isHub = isHub;
    }

    /**
     * 
     * @return
     *     The labelNumber
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    /**
     * 
     * @param labelNumber
     *     The labelNumber
     */
    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    /**
     * 
     * @return
     *     The position
     */
    public String getPosition() {
        return position;
    }

    /**
     * 
     * @param position
     *     The position
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * 
     * @return
     *     The readyToCollectDetails
     */
    public ReadyToCollectDetails getReadyToCollectDetails() {
        return readyToCollectDetails;
    }

    /**
     * 
     * @param readyToCollectDetails
     *     The readyToCollectDetails
     */
    public void setReadyToCollectDetails(ReadyToCollectDetails readyToCollectDetails) {
        this.readyToCollectDetails = readyToCollectDetails;
    }

    /**
     * 
     * @return
     *     The serialNumber
     */
    public int getSerialNumber() {
        return serialNumber;
    }

    /**
    *
    * @return
    *     The serialNumber as a String
    */
       public String getSerialNumberString() {
           // Formats the int in decimal, for example 1234 gives "1234". A field that was never set
           // gives "0".
           int serialNumber = this.getSerialNumber();
           String serialString = "";
           try {
           	serialString = String.valueOf(serialNumber);
    		} catch (Exception e) {		
    		}
           return serialString;
       }
   
    /**
     * 
     * @param serialNumber
     *     The serialNumber
     */
    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 
     * @return
     *     The streamType
     */
    public int getStreamType() {
        return streamType;
    }

    /**
     * 
     * @param streamType
     *     The streamType
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public Component(List <String> aAlertList,
    				 int aCapacity,
    				 int aComponentId,
    				 String aComponentType,
    				 String aDisposition,
    				 String aGroups,
    				 String aIsHub,
    				 int aLabelNumber,
    				 String aPosition,
    				 ReadyToCollectDetails aReadyToCollectDetails,
    				 int aSerialNumber,
    				 String aStatus,
    				 int aStreamType,
    				 String aDescription ) {
    	
    	alertList = aAlertList;
    	capacity = aCapacity;
    	componentId = aComponentId;
    	componentType = aComponentType;
    	disposition = aDisposition;
    	groups = aGroups;
    	isHub = aIsHub;
    	labelNumber = aLabelNumber;
    	position = aPosition;
    	readyToCollectDetails = aReadyToCollectDetails;
    	serialNumber = aSerialNumber;
    	status = aStatus;
    	streamType = aStreamType;
    	description = aDescription;
    }
    
    /**
     * Starts with an empty alert list and no ready-to-collect details, because the Inventory
     * supplies neither.
     */
    public Component( Inventory serviceInventory ){
    	alertList = new ArrayList<String>();
    	capacity = serviceInventory.getCapacity();
    	componentId = serviceInventory.getComponentId();
    	componentType = serviceInventory.getComponentType();
    	disposition = serviceInventory.getDisposition();
    	
		String groupStr = "";
		
		// The comma is placed before every id except the first, so ids 3, 7 and 9 give "3,7,9" and
		// an empty group list gives "".
		boolean firstPass = true;
        for (GroupList group : serviceInventory.getGroupList()){
			if(!firstPass){
				groupStr += ",";
			}
			firstPass = false;
			groupStr += group.getGroupId();
        }
    	
    	groups = groupStr;
    	isHub = serviceInventory.getIsHub();
    	labelNumber = serviceInventory.getLabelNumber();
    	position = serviceInventory.getPosition();
    	readyToCollectDetails = null;
    	serialNumber = serviceInventory.getSerialNumber();
    	status = serviceInventory.getStatus();
    	streamType = serviceInventory.getStreamType();
    	description = serviceInventory.getDescription();
    }

    public int getNumberOfAlerts(){
    	int retVal = 0;
    	
    	if( alertList != null ){
    		retVal = alertList.size();
    	}
    	
    	return retVal;
    }
    
    /**
     * Returns the largest priority found, or 0 when there are no alerts. Only priorities above 0
     * can raise the result.
     */
    public int getHighestPriorityAlertValue() {
    	int retVal = 0;
    	if( alertList != null ){
    		for ( String alertString : alertList ){
    			int priority = Alert.getAlertPriority(alertString);
    			if( priority > retVal ){
    				retVal = priority;
    			}
    		}
    	}

    	return retVal;
		
	}

	/**
	 * Picks the alert with the strictly highest priority, so when two alerts tie, the earlier one
	 * wins. Alerts with priority 0 or less are never chosen. The result is "" when no alert
	 * qualifies or when no string resource matches the alert's name.
	 */
	public String getHighestPriorityAlertString(Context context) {

		String retVal = "";
		int highestPriority = 0;
		String highestPriorityAlert = null;
		
    	if( alertList != null ){
    		for ( String alertString : alertList ){
    			int priority = Alert.getAlertPriority(alertString);
    			if( priority > highestPriority ){
    				highestPriority = priority;
    				highestPriorityAlert = alertString;
    			}
    		}
    	}
    	if( highestPriorityAlert != null ){
			int stringId = CleanMobileApplication.resources.getIdentifier(highestPriorityAlert, "string","com.solderex.cleanmobile");
			if( stringId > 0 ){
				retVal = CleanMobileApplication.resources.getString(stringId);
				// When there are several alerts, the text is formatted with the count of the
				// others. For example, 3 alerts pass the top alert's text and the number 2 to
				// alert_text_format. Locale.US keeps the digits in a fixed format.
				if( alertList.size() > 1 ){
					String formatString = context.getString(R.string.alert_text_format);
					retVal = String.format(Locale.US, formatString, retVal, alertList.size() -1);
				}
			}
    	}
		return retVal;
	}
	
    /**
     * True when the account's stream types and the filtered set have the same size, which is
     * treated as "no filter". It is also true when showAllStreams is set. Otherwise the result
     * depends on whether this component's StreamType is in filteredStreamTypes. Example: 4 account
     * types, 2 filtered and showAllStreams false means only components of those 2 types match.
     */
    public Boolean matchesStreamFilterType(){

    	Boolean retVal = false;
    	
    	if( CleanMobileApplication.accountStreamTypes.size() != CleanMobileApplication.filteredStreamTypes.size()  ){
			if( !CleanMobileApplication.showAllStreams ){
				StreamType componentStreamType = StreamType.fromInt(getStreamType());
				if( CleanMobileApplication.filteredStreamTypes.contains(componentStreamType) ){
					retVal = true;
				}
				
			} else {
				retVal = true;
			}
			 
		} else {
			retVal = true;
		}

    	return retVal;
    }


}
