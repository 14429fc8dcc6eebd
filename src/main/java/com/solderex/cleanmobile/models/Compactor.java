/*
 * Wraps one compactor's JSON object and reads typed values from it on demand; nothing is parsed or
 * cached up front. Almost every getter swallows JSON errors, including a null wrapped object, and
 * returns a default such as null, 0, false, "" or an UNKNOWN or NONE enum. Companions are nested
 * "left-companion" and "right-companion" objects, wrapped as new Compactor instances on each call.
 * getCompositeFullnessLevel merges this unit's level with its companions' levels, and both the map
 * icon choice and the sorting comparator rely on it. The "side" value gives the "-L" or "-R"
 * suffix used in the list description and in the serial-with-letter string.
 */
package com.solderex.cleanmobile.models;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.types.CompactorAlertType;
import com.solderex.cleanmobile.types.CompactorIconType;
import com.solderex.cleanmobile.types.CompactorSideType;
import com.solderex.cleanmobile.types.CompactorStatusType;
import com.solderex.cleanmobile.types.FullnessLevelType;
import com.solderex.cleanmobile.types.SortDirectionType;
import com.solderex.cleanmobile.types.StreamType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Compactor {

	/**
	 * Holds the constructor's argument itself. A null value is allowed: every getter then falls
	 * back to its default, either through an explicit null check or through the caught exception.
	 */
	protected JSONObject jsonObject = null;
	
	public Compactor( JSONObject json ) {
		super();
		jsonObject = json;
	}

	
	/**
	 * Counts the entries in "stations". It returns 0 when the wrapped object is null or the key is
	 * absent or is not an array.
	 */
	public int numberOfStationsAtLocation(){
		int retVal = 0;
		if( jsonObject != null ){
			try{
				JSONArray stationsList = jsonObject.getJSONArray("stations");	
				retVal = stationsList.length();
			} catch( Exception ex ){ 
				//ignore
			}
		}
		return retVal;
	}

	/**
	 * Scans "stations" in order and stops at the first station whose "hubId" equals the argument.
	 * For example, with stations having hubIds 10 and 11, an argument of 11 returns the size of
	 * the second station's "components". It returns 0 when there is no match, and also when any
	 * station before the match lacks "hubId", because the exception ends the whole scan.
	 */
	public int numberOfComponentsForStations( int hubId ){
		int retVal = 0;
		if( jsonObject != null ){
			try{
				JSONArray stationsList = jsonObject.getJSONArray("stations");	
				int stationsLength = stationsList.length();
				for (int stationCount = 0; stationCount < stationsLength; stationCount++){
					JSONObject stnJsonObject = null;
					stnJsonObject = stationsList.getJSONObject(stationCount);
					if(hubId == stnJsonObject.getInt("hubId") ){
						retVal = stnJsonObject.getJSONArray("components").length();
						break;
					}

				}
			} catch( Exception ex ){ 
				//ignore
			}
		}
		return retVal;
	}

	/**
	 * Uses only the first tag's "name". A null wrapped object, an empty or missing "tags" array,
	 * or an empty name all end in the localized no-group label, so the result is never null.
	 */
	public String getGroup(){
		String retVal = null;
		String key = "tags";
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(key);
			if( jsonArray != null && jsonArray.length() > 0 ){
				JSONObject containerJsonObject = null;
				containerJsonObject = jsonArray.getJSONObject(0);
				retVal = containerJsonObject.getString("name");			
			}
		} catch (Exception e) {
					
		}
		if( retVal == null || retVal.equals("") ){
			retVal = CleanMobileApplication.resources.getString(R.string.nogroup);
		}
		
		return retVal;
	}
	
	/**
	 * Walks every component of every station, reading each one's "groups" value.
	 */
	public HashMap<String, String> getGroups() {

		HashMap<String,String> groups = new HashMap<String, String>();

		try {
			JSONArray stationsList = jsonObject.getJSONArray("stations");	
			int stationsLength = stationsList.length();
			for (int stationCount = 0; stationCount < stationsLength; stationCount++){
				JSONObject stnJsonObject = null;
				stnJsonObject = stationsList.getJSONObject(stationCount);
				JSONArray componentsList = stnJsonObject.getJSONArray("components");	
				int componentsLength = componentsList.length();
				for (int componentCount = 0; componentCount < componentsLength; componentCount++){
					JSONObject componentJsonObject = null;
					componentJsonObject = componentsList.getJSONObject(componentCount);
					componentJsonObject.getString("groups");
					
				}
			}
			
		} catch (Exception e) {
			
		}
		// Guarantees a non-empty result. An empty map gets a single entry: the localized no-group
		// label as key and "" as value.
		if( groups.size() == 0 ){
			groups.put(CleanMobileApplication.resources.getString(R.string.nogroup), "");
		}
				
		return groups;
	}

	
	/**
	 * Returns null when the wrapped object is null or the key is missing. The next two getters
	 * follow the same pattern for their own keys.
	 */
	public String getSerialNumber(){		
		String retVal = null;
		
		String key = "serial-number";
		if (jsonObject != null) {
			try {
				retVal = jsonObject.getString(key);
			} catch (Exception e) {
				retVal = null;
			}
		}
		return retVal;
		
	}

	public String getParentSerialNumber(){		
		String retVal = null;
		
		String key = "parent-serial-number";
		if (jsonObject != null) {
			try {
				retVal = jsonObject.getString(key);
			} catch (Exception e) {
				retVal = null;
			}
		}
		return retVal;
		
	}

	public String getDescription(){		
		String retVal = null;
		
		String key = "description";
		if (jsonObject != null) {
			try {
				retVal = jsonObject.getString(key);
			} catch (Exception e) {
				retVal = null;
			}
		}
		return retVal;
		
	}

	/**
	 * A null wrapped object raises an exception inside the try, so the result is UNKNOWN, the same
	 * as for a missing "status".
	 */
	public CompactorStatusType getCompactorStatusType(){	
		
		CompactorStatusType retVal = CompactorStatusType.UNKNOWN;
	
		try{
			String key = "status";
			String statusStr = jsonObject.getString(key);
			retVal = CompactorStatusType.fromString(statusStr);
		} catch( Exception e ) {
			retVal = CompactorStatusType.UNKNOWN;
		}
		return retVal;
		 
	}

	
	/**
	 * Boxed Double, so that null can mean "no coordinate" rather than 0.0. The same holds for
	 * getLongitude.
	 */
	public Double getLatitude(){		
		Double retVal = null;
		String key = "latitude";
		if( jsonObject != null ){
			try {
				retVal = jsonObject.getDouble(key);
			} catch (Exception e) {
				retVal = null;
			}
		}
		return retVal;
		
	}

	public Double getLongitude(){		
		Double retVal = null;
		String key = "longitude";
		if( jsonObject != null ){
			try {
				retVal = jsonObject.getDouble(key);
			} catch (Exception e) {
				retVal = null;
			}
		}
		return retVal;
		
	}

	/**
	 * Reads "stream-type" as an int and maps it through StreamType.fromInt. A missing key, a
	 * non-numeric value or a null wrapped object all give NONE.
	 */
	public StreamType getStreamType(){	
		
		StreamType retVal = StreamType.NONE;
		
		try{
			String key = "stream-type";
			int streamTypeValue = jsonObject.getInt(key);
			retVal = StreamType.fromInt(streamTypeValue);
	
		} catch( Exception e ) {
			retVal = StreamType.NONE;
		}
		return retVal;
		
	}


	/**
	 * Reads the nested path "last-fullness-change-event" then "fullness-level" and parses it with
	 * FullnessLevelType.fromString. If either level is missing, the result stays UNKNOWN.
	 */
	public FullnessLevelType getFullnessLevel() {
		FullnessLevelType retVal = FullnessLevelType.UNKNOWN;
		
		try {
			String key = "last-fullness-change-event";
			JSONObject jsonEvent = jsonObject.getJSONObject(key);
		    if( jsonEvent != null ){ 
		    	key = "fullness-level";
		    	String stringValue = jsonEvent.getString(key);
		    	if( stringValue != null ){
		    		retVal = FullnessLevelType.fromString(stringValue);
		    	}
		      }

		} catch (Exception e) {
			
		}
		return retVal;
	}

	/**
	 * For UNKNOWN, returns the raw JSON text so that unrecognized levels still display, or "" if
	 * the path is missing. Any other level is shown through the string resource whose name equals
	 * the enum's toString().
	 */
	public String getFullnessLevelString() {
		String retVal = "";
		String key;
		
		if( getFullnessLevel() == FullnessLevelType.UNKNOWN ){
			try {
				key = "last-fullness-change-event";
				JSONObject jsonEvent = jsonObject.getJSONObject(key);
			    if( jsonEvent != null ){ 
			    	key = "fullness-level";
			    	retVal = jsonEvent.getString(key);
			      }

			} catch (Exception e) {
				
			}
			
		} else {
			int stringId = CleanMobileApplication.resources.getIdentifier(getFullnessLevel().toString(), "string","com.solderex.cleanmobile");
			retVal = CleanMobileApplication.resources.getString(stringId);
		}
		return retVal;
	}

	/**
	 * Starts from this unit's own level and raises it to a companion's level only when that
	 * companion's value() is higher. RED needs no further lookups, so the walk stops as soon as
	 * the level reaches RED. Example: own GREEN and left companion RED gives RED, and the right
	 * companion is never read.
	 */
	public FullnessLevelType getCompositeFullnessLevel(){
		
		FullnessLevelType fullnessLevelType = FullnessLevelType.UNKNOWN;
		FullnessLevelType leftFullnessLevelType;
		FullnessLevelType rightFullnessLevelType;
		
		fullnessLevelType = getFullnessLevel();
	
		
		//Walk the companions and return the highest fullness level, skipping
		//companions whose stream type value is 6.
		if( fullnessLevelType != FullnessLevelType.RED ){
			Compactor compactor;
			
			//Walk the left side of the companions
			compactor = getLeftCompanion();
			if( compactor != null ){
				// Companions are compared by StreamType value(), not by enum identity.
				if( compactor.getStreamType().value() != StreamType.CLASSIC_RECYCLER.value() ){
					leftFullnessLevelType = compactor.getFullnessLevel();
					if( leftFullnessLevelType.value() > fullnessLevelType.value() ){
						fullnessLevelType = leftFullnessLevelType;
					}
				}
			}
			
			//Ensure that is is makes sense to keep walking the list of companions.
			if( fullnessLevelType != FullnessLevelType.RED ){
				compactor = getRightCompanion();
				if( compactor != null ){
					if( compactor.getStreamType().value() != StreamType.CLASSIC_RECYCLER.value() ){
						rightFullnessLevelType = compactor.getFullnessLevel();
						if( rightFullnessLevelType.value() > fullnessLevelType.value() ){
							fullnessLevelType = rightFullnessLevelType;
						}
					}
				}
			}
		}

		return fullnessLevelType;
	}
	
	/**
	 * True only when "active-alerts" exists and has at least one entry. A missing key or a null
	 * wrapped object gives false.
	 */
	public Boolean hasAlerts(){		
		Boolean retVal = false;
		
		String key = "active-alerts";
		try {
			JSONArray alertList = jsonObject.getJSONArray(key);
			if( alertList != null && alertList.length() > 0 ){
				retVal = true;
			}

		} catch (Exception e) {
		
		}
		return retVal;
	}
	
	public Boolean hasHiddenAlerts(){		
		Boolean retVal = false;
		
		String key = "active-alerts";
		try {
			JSONArray alertList = jsonObject.getJSONArray(key);
			if( alertList != null && alertList.length() > 0 ){
				retVal = true;
				
				int alertListLength = alertList.length();
				for (int alertCount = 0; alertCount < alertListLength; alertCount++){
					JSONObject alertObject = alertList.getJSONObject(alertCount);
					CompactorAlert alert = new CompactorAlert( alertObject);
					if( alert.getCompactorAlertType() == CompactorAlertType.DOOR_NOT_LATCHED
							||	alert.getCompactorAlertType() == CompactorAlertType.ENERGY_DEFICIT
							|| alert.getCompactorAlertType() == CompactorAlertType.HIGH_COMPACTION_COUNT	){
						retVal = false;
					}
				}
			}

		} catch (Exception e) {
		
		}
		return retVal;
	}

	/**
	 * True as soon as any alert has a type other than NETWORK_INTERRUPTION_MINOR, NO_SENSOR_DATA
	 * or HIGH_COMPACTION_COUNT. Unlike CompactorAlert.shouldBeShown, this check does not depend on
	 * the account type. If an element fails to parse, the loop ends and the result reflects only
	 * the alerts read before it.
	 */
	public Boolean hasAlertsToShow(){		
		Boolean retVal = false;
		
		String key = "active-alerts";
		try {
			JSONArray alertList = jsonObject.getJSONArray(key);
			if( alertList != null && alertList.length() > 0 ){
				int alertListLength = alertList.length();
				for ( int alertCount = 0; alertCount < alertListLength; alertCount++){

					JSONObject alertObject = alertList.getJSONObject(alertCount);
					CompactorAlert alert = new CompactorAlert( alertObject);
					
					if( alert.getCompactorAlertType() != CompactorAlertType.NETWORK_INTERRUPTION_MINOR
					   && alert.getCompactorAlertType() != CompactorAlertType.NO_SENSOR_DATA
					   && alert.getCompactorAlertType() != CompactorAlertType.HIGH_COMPACTION_COUNT	){
						retVal = true;
					}
				}
				
			}

		} catch (Exception e) {
		
		}
		return retVal;
	}

	/**
	 * Always returns a list, possibly empty. If an element fails to parse, the alerts already
	 * added are kept and the rest are dropped.
	 */
	public List<CompactorAlert> getAlerts(){
		
		List<CompactorAlert> alerts = new ArrayList<CompactorAlert>();
		
		String key = "active-alerts";
		try {
			JSONArray alertList = jsonObject.getJSONArray(key);
			if( alertList != null ){
				for (int alertCount = 0; alertCount < alertList.length(); alertCount++){
					JSONObject alertObject = alertList.getJSONObject(alertCount);
					CompactorAlert alert = new CompactorAlert( alertObject);
					alerts.add(alert);
				}
				
			}

		} catch (Exception e) {
		
		}
		
		return alerts;
	}
	
	/**
	 * "2" maps to left and "3" maps to right. Any other value, a missing key or a null wrapped
	 * object maps to center.
	 */
	public CompactorSideType compactorSide(){
		
		CompactorSideType retVal = CompactorSideType.CompactorSideCenter;
		
		String key = "side";
		try {
			String value = jsonObject.getString(key);
			if( value.equals("2")){
				retVal = CompactorSideType.CompactorSideLeft;
			} else if( value.equals("3")){
				retVal = CompactorSideType.CompactorSideRight;
			}

		} catch (Exception e) {
		
		}
		return retVal;
	}
	
	/**
	 * True if either companion key holds an object. Each lookup has its own try so that a missing
	 * left companion does not prevent the right one from being checked.
	 */
	public Boolean hasCompanions(){
		
		Boolean retVal = false;
		JSONObject leftObject = null; 
		JSONObject rightObject = null;
		
		String key = "left-companion";
		try {
			leftObject = jsonObject.getJSONObject(key);
		} catch (Exception e) {
		
		}
		key = "right-companion";
		try{
			rightObject = jsonObject.getJSONObject(key);
		} catch (Exception e) {
			
			}

		if( leftObject != null || rightObject != null ){
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Returns a new wrapper on every call, so successive calls return different instances around
	 * the same nested JSON.
	 */
	public Compactor getLeftCompanion(){
		Compactor retVal = null;
		
		String key = "left-companion";
		try {
			JSONObject companionObject = jsonObject.getJSONObject(key);
			if( companionObject != null ){
				retVal = new Compactor(companionObject);			
			}

		} catch (Exception e) {
		
		}	
		return retVal;

	}
		

	public Compactor getRightCompanion(){
		Compactor retVal = null;
		
		String key = "right-companion";
		try {
			JSONObject companionObject = jsonObject.getJSONObject(key);
			if( companionObject != null ){
				retVal = new Compactor(companionObject);			
			}

		} catch (Exception e) {
		
		}	
		return retVal;

	}
		
	
	
	
	/**
	 * Derives the letter from which companion keys are present rather than from "side". When both
	 * companions exist, the right lookup runs last and the result is "-R". When neither exists,
	 * the result is "".
	 */
	public String compactorSideLetter(){
		
		String retVal = "";
		
		String key = "left-companion";
		try {
			JSONObject leftcompanion = jsonObject.getJSONObject(key);
			if( leftcompanion != null ){
				retVal = "-L";
			}
		} catch (Exception e) {
		
		}
		
		key = "right-companion";
		try {
			JSONObject rightcompanion = jsonObject.getJSONObject(key);
			if( rightcompanion != null ){
				retVal = "-R";
			}

		} catch (Exception e) {
		
		}
		return retVal;
	}
	
	/**
	 * Standalone units, meaning no companions and a center side, get circles; any unit in a group
	 * gets diamonds. The colour follows the composite fullness level, and every level other than
	 * GREEN, YELLOW or RED maps to gray. Example: a center unit with no companions at YELLOW gives
	 * YELLOW_CIRCLE.
	 */
	public CompactorIconType getCompactorIconType(){
		CompactorIconType compactorIconType;
		
		FullnessLevelType fullnessLevelType = getCompositeFullnessLevel();
		if( !hasCompanions() && compactorSide() == CompactorSideType.CompactorSideCenter ){
			switch( fullnessLevelType ){
				case GREEN:
					compactorIconType = CompactorIconType.GREEN_CIRCLE;
					break;
				case YELLOW:
					compactorIconType = CompactorIconType.YELLOW_CIRCLE;
					break;
				case RED:
					compactorIconType = CompactorIconType.RED_CIRCLE;
					break;
				default :
					compactorIconType = CompactorIconType.GRAY_CIRCLE;
					break;
			}
			
		} else {
			switch( fullnessLevelType ){
				case GREEN:
					compactorIconType = CompactorIconType.GREEN_DIAMOND;
					break;
					
				case YELLOW:
					compactorIconType = CompactorIconType.YELLOW_DIAMOND;
					break;
					
				case RED:
					compactorIconType = CompactorIconType.RED_DIAMOND;
					break;
					
				default :
					compactorIconType = CompactorIconType.GRAY_DIAMOND;
					break;
			}
		}
		return compactorIconType;
	}
	

	/**
	 * Uses the same "2" and "3" codes as compactorSide and returns "" for anything else. The two
	 * methods that build display strings below rely on this one.
	 */
	public String getCompactorSideLetter(){		
		String retVal = "";
		
		String key = "side";
		try {
			String stringValue = jsonObject.getString(key);
			if( stringValue.equals("2")){
				retVal = "-L";
			} else if( stringValue.equals("3")){
				retVal = "-R";
			}

		} catch (Exception e) {
		
		}
		return retVal;
		
	}
	
	
	/**
	 * A null description gives "", and a missing parent serial leaves out the serial line.
	 * Otherwise the result is the description, a newline, the parent serial and the side letter,
	 * e.g. "Main St" with parent "1234" and side "2" gives "Main St\n1234-L".
	 */
	public String listDescription(){
		// getParentSerialNumber is called twice here. Each call is a fresh JSON lookup, so both
		// calls return the same value.
		String retVal = "";
		
		retVal = getDescription();
		if( retVal == null ){
			retVal = "";
		} else if( getParentSerialNumber() != null ){
			retVal += "\n";
			retVal += getParentSerialNumber();
			retVal += getCompactorSideLetter();
		}
		
		return retVal;
	}
	

	/**
	 * Returns null when the JSON object or its parent serial is missing. Otherwise it is the
	 * parent serial plus the side letter, e.g. "1234" with side "3" gives "1234-R".
	 */
	public  String getSerialNumberWithLetter(){
		String retVal = null;
		
		if (jsonObject != null) {
			try {
				retVal = jsonObject.getString("parent-serial-number");
			} catch (Exception e) {
			}
			if( retVal != null ){
				retVal = retVal + getCompactorSideLetter();
			}
		}
		return retVal;
	}


	@Override
	protected void finalize() throws Throwable {
		
		super.finalize();
	}
	
	/**
	 * Sorts by composite fullness level, descending by default.
	 */
	public static Comparator<Compactor> getFullnessLevelComparator() {

	    return new FullnessLevelComparator();

	  }

	/**
	 * A null direction behaves as descending, because applyDirection negates every result that is
	 * not explicitly ASCENDING.
	 */
	public static Comparator<Compactor> getFullnessLevelComparator( SortDirectionType direction) {

	    return new FullnessLevelComparator(direction);

	  }

	  /**
	   * Recomputes both composite fullness levels on every comparison, which includes companion
	   * lookups. Sorting n compactors therefore repeats this JSON work on each of the many
	   * comparisons.
	   */
	  static class FullnessLevelComparator implements Comparator<Compactor> {

	    SortDirectionType direction = null;


	    FullnessLevelComparator() {

	    	direction = SortDirectionType.DESCENDING;

	    }

	    FullnessLevelComparator( SortDirectionType dir ) {

	    	direction = dir;

	    }
	    

	    @Override
	    public int compare(Compactor obj1, Compactor obj2) {

	      FullnessLevelType f1 = obj1.getCompositeFullnessLevel();

	      FullnessLevelType f2 = obj2.getCompositeFullnessLevel();
	      

	      // Compares the enums with compareTo, which follows their declaration order and not their
	      // value() numbers.
	      return applyDirection(f1.compareTo(f2));

	    }
	    
	    /**
	     * Returns the result unchanged for ASCENDING and negates it otherwise. For example, a raw
	     * result of -1 becomes 1 in descending order, so the later-declared level sorts first.
	     */
	    public int applyDirection( int requestedResult ){
	    	return direction == SortDirectionType.ASCENDING ? requestedResult : requestedResult * -1;
	    }
	  }

}
