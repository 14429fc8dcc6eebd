/*
 * Gson-mapped value object holding integer thresholds, fullness readings and a day count, plus a
 * reason string. Station reads the reason to decide whether a component is collectable.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class ReadyToCollectDetails {

    @Expose
    private int ageThreshold;
    @Expose
    private int daysSinceLastCollection;
    @Expose
    private int fullness;
    @Expose
    private int fullnessLatest;
    @Expose
    private int fullnessThreshold;
    /**
     * Station.getCollectableComponents treats a null reason, an empty reason or NOT_READY in any
     * letter case as not collectable. Any other non-empty text counts as ready.
     */
    @Expose
    private String reason;

    public int getAgeThreshold() { return ageThreshold; }

    public void setAgeThreshold(int ageThreshold) { this.ageThreshold = ageThreshold; }

    public int getDaysSinceLastCollection() { return daysSinceLastCollection; }

    public void setDaysSinceLastCollection(int daysSinceLastCollection) { this.daysSinceLastCollection = daysSinceLastCollection; }

    public int getFullness() { return fullness; }

    public void setFullness(int fullness) { this.fullness = fullness; }

    public int getFullnessLatest() { return fullnessLatest; }

    public void setFullnessLatest(int fullnessLatest) { this.fullnessLatest = fullnessLatest; }

    public int getFullnessThreshold() { return fullnessThreshold; }

    public void setFullnessThreshold(int fullnessThreshold) { this.fullnessThreshold = fullnessThreshold; }

    public String getReason() { return reason; }

    public void setReason(String reason) { this.reason = reason; }

}
