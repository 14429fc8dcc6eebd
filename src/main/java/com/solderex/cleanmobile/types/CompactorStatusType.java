/*
 * Converts a status between constants, codes 0 to 2 and text matching each name, and defaults to
 * UNKNOWN for any code or string that matches nothing.
 */
package com.solderex.cleanmobile.types;

public enum CompactorStatusType {
    UNKNOWN        (0, "UNKNOWN"),
    IN_SERVICE     (1, "IN_SERVICE"),
    IN_STORAGE     (2, "IN_STORAGE");

    protected final int value;
    private final String stringValue;

    CompactorStatusType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    public static CompactorStatusType fromInt(int v) {
        for (CompactorStatusType c: CompactorStatusType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /**
     * Case-insensitive, so in_service and IN_SERVICE both give IN_SERVICE, while null throws
     * NullPointerException.
     */
    public static CompactorStatusType fromString(String v) {
        for (CompactorStatusType c: CompactorStatusType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return UNKNOWN;
    }
};
