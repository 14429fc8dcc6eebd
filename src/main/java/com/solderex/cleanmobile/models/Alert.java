/*
 * Wraps an alert title and maps known title strings to a priority bucket: 1, 2 and 3 for the three
 * ranked groups, and 0 for nuisance titles and any unrecognized string.
 */
package com.solderex.cleanmobile.models;

public class Alert {

  protected String alertTitle;
  
  public Alert(String newAlertTitle) {
    this.alertTitle = newAlertTitle;
  }

  public String getAlertTitle() {
    return this.alertTitle;
  }
  
  public static int getAlertPriority(String alertTitle) {
    // A null title throws NullPointerException in this switch, and matching is exact and
    // case-sensitive, so "door_open" returns 0.
    switch (alertTitle) {
    	case "DOOR_OPEN": // Emergency Alerts
    	case "ENERGY_DEFICIT":
    	case "DOOR_NOT_LATCHED":
    		return 1;
    		
    	case "COMMUNICATION_FAILURE": // Important Alerts
    	case "LOW_BATTERY":
    	case "INCORRECT_STATUS":
    	case "LOCATION_CHANGE":
    		return 2;
    		
    	case "HIGH_CURRENT":	// Other Alerts
    	case "TOO_MANY_COUNTS":
    	case "HOMING_PROBLEM":
    	case "SLOW_CYCLE_TIME":
    	case "ENCODER_PROBLEM":
    	case "NETWORK_INTERRUPTION":
    	case "AUTO_CYCLE":
    	case "COMPACTION_ISSUE":
    	case "BATTERY_ISSUE":
    	case "DEAD_BATTERY":
    	case "NO_BATTERY_POWER":
    	case "FULLY_DISCHARGED":
    	case "SECURED_DOOR_OPEN":
    	case "SECURITY_NOT_INITIALIZED":
    	case "HIGH_COMPACTION_COUNT":
    		return 3;
    		
    	case "HOPPER_JAM":	// Nuisance Alerts
    	case "HIGH_COMPACTION_ISSUE":
    	case "NO_SENSOR_DATA":
    	case "NETWORK_INTERRUPTION_MINOR":
    	case "UNKNOWN":
    	// 0 is lower than the emergency value 1, so an ascending sort on this number puts nuisance
    	// alerts first.
    	default:
    		return 0;
    }
  }
}
