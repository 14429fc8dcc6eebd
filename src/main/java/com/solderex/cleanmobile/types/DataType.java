/*
 * Two data kinds, coded 0 and 1, whose text form matches the constant name.
 */
package com.solderex.cleanmobile.types;

public enum DataType {
    BYTE      (0, "BYTE"),
    STRING    (1, "STRING");

    protected final int value;
    private final String stringValue;

    DataType(int value, String stringValue) {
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
     * Unlike most enums here, an unmatched lookup such as fromInt(2) returns null instead of a
     * default, so callers must check for null.
     */
    public static DataType fromInt(int v) {
        for (DataType c: DataType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return null;
    }

    public static DataType fromString(String v) {
        for (DataType c: DataType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return null;
    }
};
