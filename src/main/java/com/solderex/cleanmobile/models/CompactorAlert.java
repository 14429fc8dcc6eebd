/*
 * Wraps one element of a compactor's "active-alerts" array and reads it lazily. It parses the
 * alert type into an enum, turns the type into a display string, reads an optional note, and
 * decides whether the alert is visible to the current account.
 */
package com.solderex.cleanmobile.models;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.types.CompactorAlertType;

import org.json.JSONObject;

public class CompactorAlert {

	protected JSONObject jsonObject = null;

	public CompactorAlert( JSONObject aJsonObject ) {
		super();
		jsonObject = aJsonObject;
	}

	/**
	 * Stays UNKNOWN when "type" is missing, cannot be read, or the wrapped object is null.
	 */
	public CompactorAlertType getCompactorAlertType(){

		CompactorAlertType retVal = CompactorAlertType.UNKNOWN;
		
		String key = "type";
		try {
			String typeStr = jsonObject.getString(key);
			if( typeStr != null ){
				retVal = CompactorAlertType.fromString(typeStr);
			}

		} catch (Exception e) {
			
		}
		
		return retVal;
	}
	
	/**
	 * For UNKNOWN types, returns the raw "type" text, or "" if it is absent. Known types use the
	 * string resource named after the enum's toString().
	 */
	public String getCompactorAlertTypeString(){
		
		String retVal = "";
		
		if( getCompactorAlertType() == CompactorAlertType.UNKNOWN ){

			String key = "type";
			try {
				retVal = jsonObject.getString(key);
			} catch (Exception e) {		
			}
			
		} else {
			int stringId = CleanMobileApplication.resources.getIdentifier(getCompactorAlertType().toString(), "string","com.solderex.cleanmobile");
			retVal = CleanMobileApplication.resources.getString(stringId);
		}
		
		return retVal;
	}
	

	/**
	 * The second try covers a missing note: retVal is then null, so equals throws and the caught
	 * exception leaves the result null. The literal text "null" is also turned into a real null.
	 */
	public String getNote(){
		String retVal = null;
		String key = "note";
		try {
			retVal = jsonObject.getString(key);
		} catch (Exception e) {		
		}
		try{
			if( retVal.equals("null")){
				retVal = null;
			}
		} catch (Exception e) {		
		}
		
		return retVal;	
	}	
	
	/**
	 * Hides three low-priority alert types, but only for non-admin accounts. Admin accounts see
	 * every alert.
	 */
	public Boolean shouldBeShown(){
		Boolean retVal = true;
		
		if( ( getCompactorAlertType() ==  CompactorAlertType.NETWORK_INTERRUPTION_MINOR
			  || getCompactorAlertType() == CompactorAlertType.HIGH_COMPACTION_COUNT
			  || getCompactorAlertType() == CompactorAlertType.NO_SENSOR_DATA )
			  && !CleanMobileApplication.isAdminAccount() ){
			
			retVal = false;
		}
		
		return retVal;
	}
}
