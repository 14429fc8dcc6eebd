/*
 * Maps alert codes, given as integers or text, to enum constants that each hold an int code and a
 * display string equal to the constant's name. fromInt and fromString scan values() in declaration
 * order and fall back to UNKNOWN. shouldBeShown hides some alert kinds when CleanMobileApplication
 * does not report an admin account.
 */
package com.solderex.cleanmobile.types;

import com.solderex.cleanmobile.CleanMobileApplication;

public enum CompactorAlertType {
    UNKNOWN                         (0,  "UNKNOWN"),
    DOOR_OPEN                       (1,  "DOOR_OPEN"),
    LOW_BATTERY                     (2,  "LOW_BATTERY"),
    HIGH_CURRENT                    (3,  "HIGH_CURRENT"),
    ENCODER_PROBLEM                 (4,  "ENCODER_PROBLEM"),
    TOO_MANY_COUNTS                 (5,  "TOO_MANY_COUNTS"),
    SLOW_CYCLE_TIME                 (6,  "SLOW_CYCLE_TIME"),
    HOMING_PROBLEM                  (7,  "HOMING_PROBLEM"),
    COMMUNICATION_FAILURE           (8,  "COMMUNICATION_FAILURE"),
    AUTO_CYCLE                      (9,  "AUTO_CYCLE"),
    NETWORK_INTERRUPTION            (10, "NETWORK_INTERRUPTION"),
    NETWORK_INTERRUPTION_MINOR      (11, "NETWORK_INTERRUPTION_MINOR"),
    ENERGY_DEFICIT                  (12, "ENERGY_DEFICIT"),
    DOOR_NOT_LATCHED                (13, "DOOR_NOT_LATCHED"),
    INCORRECT_STATUS                (14, "INCORRECT_STATUS"),
    HIGH_COMPACTION_COUNT           (15, "HIGH_COMPACTION_COUNT"),
    NO_BATTERY_POWER                (16, "NO_BATTERY_POWER"),
    BATTERY_ISSUE                   (17, "BATTERY_ISSUE"),
    COMPACTION_ISSUE                (18, "COMPACTION_ISSUE"),
    DEAD_BATTERY                    (19, "DEAD_BATTERY"),
    HIGH_COMPACTION_ISSUE           (20, "HIGH_COMPACTION_ISSUE"),
    LOCATION_CHANGE                 (21, "LOCATION_CHANGE"),
    NO_SENSOR_DATA                  (22, "NO_SENSOR_DATA"),
    SECURED_DOOR_OPEN               (23, "SECURED_DOOR_OPEN");

    /**
     * Equals the number of constants, whose codes run 0 through 23, so it can size arrays indexed
     * by value(); adding a constant means raising it.
     */
    public static final int CompactorAlertsCount = 24;

    protected final int value;
    private final String stringValue;

    CompactorAlertType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Scans every constant in turn, and a code with no match, such as 24 or -1, yields UNKNOWN
     * rather than null.
     */
    public static CompactorAlertType fromInt(int v) {
        for (CompactorAlertType c: CompactorAlertType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares both sides lowercased, so door_open and DOOR_OPEN both match; an unmatched string
     * gives UNKNOWN, and a null argument throws NullPointerException.
     */
    public static CompactorAlertType fromString(String v) {
        for (CompactorAlertType c: CompactorAlertType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns false only for NETWORK_INTERRUPTION_MINOR, HIGH_COMPACTION_COUNT and NO_SENSOR_DATA
     * when the account is not an admin, and true in every other case.
     */
    public static Boolean shouldBeShown(CompactorAlertType type){
        Boolean show = true;
        if((type == NETWORK_INTERRUPTION_MINOR
                || type == HIGH_COMPACTION_COUNT
                || type == NO_SENSOR_DATA)
                && !CleanMobileApplication.isAdminAccount()){
            show = false;
        }
        return show;
    }
};
