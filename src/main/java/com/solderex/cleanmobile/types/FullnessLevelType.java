/*
 * Fullness levels coded 0 to 3, with UNKNOWN as the fallback for unmatched codes or names.
 */
package com.solderex.cleanmobile.types;

public enum FullnessLevelType {
    UNKNOWN       (0, "UNKNOWN"),
    GREEN         (1, "GREEN"),
    YELLOW        (2, "YELLOW"),
    RED           (3, "RED");

    /**
     * Counts all four constants, UNKNOWN included.
     */
    public static final int FullnessLevelsCount = 4;

    protected final int value;
    private final String stringValue;

    FullnessLevelType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    public static FullnessLevelType fromInt(int v) {
        for (FullnessLevelType c : FullnessLevelType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return UNKNOWN;
    }

    public static FullnessLevelType fromString(String v) {
        for (FullnessLevelType c : FullnessLevelType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns RED's code, 3, which counts GREEN, YELLOW and RED but not UNKNOWN, so it is one less
     * than FullnessLevelsCount.
     */
    public static int numValidValues() {
        return FullnessLevelType.RED.value;
    }
};
