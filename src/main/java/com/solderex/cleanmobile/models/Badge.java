package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class Badge {

  /**
   * Badge counts filled by Gson from JSON. A key missing from the JSON leaves its count at the int
   * default of 0.
   */
  @Expose
  private int alertsBadge;
  @Expose
  private int fullnessBadge;
  @Expose
  private int maintenanceBadge;

  /**
   * 
   * @return
   *     The alertsBadge
   */
  public int getAlertsBadge() {
    return alertsBadge;
  }

  /**
   * 
   * @param alertsBadge
   *     The alertsBadge
   */
  public void setAlertsBadge(int alertsBadge) {
    this.alertsBadge = alertsBadge;
  }

  /**
   * 
   * @return
   *     The fullnessBadge
   */
  public int getFullnessBadge() {
    return fullnessBadge;
  }

  /**
   * 
   * @param fullnessBadge
   *     The fullnessBadge
   */
  public void setFullnessBadge(int fullnessBadge) {
    this.fullnessBadge = fullnessBadge;
  }

  /**
   * 
   * @return
   *     The maintenanceBadge
   */
  public int getMaintenanceBadge() {
    return maintenanceBadge;
  }

  /**
   * 
   * @param maintenanceBadge
   *     The maintenanceBadge
   */
  public void setMaintenanceBadge(int maintenanceBadge) {
    this.maintenanceBadge = maintenanceBadge;
  }
}
