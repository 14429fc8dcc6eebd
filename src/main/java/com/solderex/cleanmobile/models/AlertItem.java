/*
 * Holds one alert record whose @Expose fields Gson can read from or write to JSON, with plain
 * getters and setters over them. A few helpers turn numeric fields into display text: the alert
 * id, the serial number with an optional side suffix, and the route position, which is blank while
 * order keeps its -1 default. Three static factories return comparators that sort by description,
 * by order descending, or by order ascending; the two order comparators read the same field, so
 * they sort in opposite directions.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.Comparator;

public class AlertItem {

  @Expose
  private int accountId;
  @Expose
  private String accountName;
  @Expose
	private Boolean active;
  @Expose
	private String alertCategory;
  @Expose
	private int alertId;
  @Expose
	private String alertState;
  @Expose
	private String alertType;
	@Expose
	private int alertTypeId;
	@Expose
	private int componentId;
  @Expose
	private String country;
  @Expose
	private String description;
	/**
	 * Declared as Object, so Gson keeps whatever JSON shape arrives (a number comes back as
	 * Double, and null stays null), and callers must check the type.
	 */
	@Expose
	private Object endTime;
  @Expose
	private String firmwareVersion;
  @Expose
  private String groups;
  @Expose
	private int hubId;
	@Expose
	private int hubType;
  @Expose
	private Double latitude;
  @Expose
	private Double longitude;
  @Expose
	private String note;
  /**
   * -1 marks an alert with no place in a route; getOrderedRouteNumberForAlert renders it as an
   * empty string, and the ascending route comparator puts it before every non-negative order.
   */
  @Expose
	private int order = -1;
  @Expose
	private String position;
  @Expose
	private int serialNumber;
  /**
   * Boxed, so it stays null when the JSON omits it, and unboxing it then would throw.
   */
  @Expose
  private Long startTime;
  @Expose
	private int stationSerialNumber;
  @Expose
	private String status;
  @Expose
	private int streamType;
  
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getAlertCategory() {
		return alertCategory;
	}

	public void setAlertCategory(String alertCategory) {
		this.alertCategory = alertCategory;
	}

	public int getAlertId() {
		return alertId;
	}
	
  /**
   * Returns the id as decimal text, e.g. alertId 42 gives "42", and the default 0 gives "0".
   */
  public String getAlertIdString() {
    String result = "";
    try {
      int alertIdInt = this.getAlertId();
      result = String.valueOf(alertIdInt);
    } catch (Exception exception) {
      // do nothing; return empty string
    }
    return result;
  }

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public String getAlertState() {
		return alertState;
	}

	public void setAlertState(String alertState) {
		this.alertState = alertState;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public int getAlertTypeId() {
		return alertTypeId;
	}

	public void setAlertTypeId(int alertTypeId) {
		this.alertTypeId = alertTypeId;
	}

	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getEndTime() {
		return endTime;
	}

	public void setEndTime(Object endTime) {
		this.endTime = endTime;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public int getHubId() {
		return hubId;
	}

	public void setHubId(int hubId) {
		this.hubId = hubId;
	}

	public int getHubType() {
		return hubType;
	}

	public void setHubType(int hubType) {
		this.hubType = hubType;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public int getStationSerialNumber() {
		return stationSerialNumber;
	}

	public void setStationSerialNumber(int stationSerialNumber) {
		this.stationSerialNumber = stationSerialNumber;
	}
	
  /**
   * Text comes from serialNumber, not stationSerialNumber, e.g. serialNumber 1234 gives "1234".
   */
  public String getStationSerialNumberString() {
    String result = "";
    try {
      int ssNumberInt = this.getSerialNumber();
      result = String.valueOf(ssNumberInt);
    } catch (Exception exception) {
      // do nothing; return empty string
    }
    return result;
  }
	
  public String getDisplayStationSerialNumberString() {
    String result = "";
    result = this.getStationSerialNumberString();
    String position = this.position;
    // Calling equals on the literal avoids a NullPointerException on a null position: 1234 with
    // "LEFT" gives "1234-L", with "RIGHT" gives "1234-R", and with null or any other value stays
    // "1234".
    if ("LEFT".equals(position)) {
      result += "-L";
    } else if ("RIGHT".equals(position)) {
      result += "-R";
    }
    return result;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	/**
	 * 
	 * @return The order of this alert in the route
	 */
	public int getSortOrder() {
		// Same value as getOrder; AlertItemComparator reads it through this method.
		return this.getOrder();
  }
  
  /**
   * 
   * @return The comparator for ordering alert's by their description
   */
	public static Comparator<AlertItem> getAlertItemDescriptionComparator() {
	  return new AlertItemDescriptionComparator();
	}
	
	/**
	 * 
	 * @return The comparator to sort the alerts by descending sort order.
	 */
	public static Comparator<AlertItem> getAlertItemComparator() {
		return new AlertItemComparator();
	}
	
	/**
	 * 
	 * @return The comparator to sort the alerts by their order in the route.
	 */
  public static Comparator<AlertItem> getAlertItemOrderRouteComparator() {
    return new AlertItemOrderRouteComparator();
  }
	
	// WARNING: these comparators imposed orderings that are inconsistent with equals.

	static class AlertItemDescriptionComparator implements Comparator<AlertItem> {

	  @Override
	  public int compare(AlertItem lhs, AlertItem rhs) {
	    // Uses String.compareTo, so it is case-sensitive with uppercase before lowercase, and a
	    // null description on either side throws NullPointerException.
	    return lhs.getDescription().compareTo(rhs.getDescription());
	  }

	}

	static class AlertItemComparator implements Comparator<AlertItem> {

	  @Override
	  public int compare(AlertItem lhs, AlertItem rhs) {
	    int lhsSortOrder = lhs.getSortOrder();
	    int rhsSortOrder = rhs.getSortOrder();
	    // Reversed subtraction gives descending order: lhs 3 and rhs 7 yield 4, so the item with 7
	    // sorts first and unrouted -1 items go last.
	    return rhsSortOrder - lhsSortOrder;
	  }

	}
	
  static class AlertItemOrderRouteComparator implements Comparator<AlertItem> {

    @Override
    public int compare(AlertItem lhs, AlertItem rhs) {
      // Ascending order: lhs 2 and rhs 5 yield -3, so 2 sorts first and unrouted -1 items come
      // before all routed ones.
      return lhs.getOrder() - rhs.getOrder();
    }

  }
	
	/**
	 * 
	 * @return The order of this alert in its route
	 */
	public String getOrderedRouteNumberForAlert() {

	  String orderString = "";
    // Position 0 is real and prints as "0"; only -1 is blank. String.format without a locale uses
    // the default locale's digits.
    if (this.order != -1) {
      orderString = String.format("%d", this.order);
    }
    
    return orderString;
	}
		
}
