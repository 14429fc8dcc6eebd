/*
 * Maps a compactor side between enum constants, integer codes 0 to 3 and text equal to each
 * constant's name. Both lookups scan values() and fall back to CompactorSideUnknown.
 */
package com.solderex.cleanmobile.types;

public enum CompactorSideType {
    CompactorSideUnknown    (0, "CompactorSideUnknown"),
    CompactorSideCenter     (1, "CompactorSideCenter"),
    CompactorSideLeft       (2, "CompactorSideLeft"),
    CompactorSideRight      (3, "CompactorSideRight");

    protected final int value;
    private final String stringValue;

    CompactorSideType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    public static CompactorSideType fromInt(int v) {
        for (CompactorSideType c: CompactorSideType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return CompactorSideUnknown;
    }

    /**
     * Matches case-insensitively, so compactorsideleft gives CompactorSideLeft, and a null
     * argument throws NullPointerException.
     */
    public static CompactorSideType fromString(String v) {
        for (CompactorSideType c: CompactorSideType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return CompactorSideUnknown;
    }
};
