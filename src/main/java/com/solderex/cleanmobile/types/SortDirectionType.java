/*
 * Sort directions whose text form is the lowercase word rather than the constant name, with
 * ASCENDING as the fallback for unmatched input.
 */
package com.solderex.cleanmobile.types;

public enum SortDirectionType {
    ASCENDING   (0, "ascending"),
    DESCENDING  (1, "descending");

    protected final int value;
    private final String stringValue;

    SortDirectionType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    public static SortDirectionType fromInt(int v) {
        for (SortDirectionType c : SortDirectionType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return ASCENDING;
    }

    /**
     * Lowercases both sides, so DESCENDING or Descending matches descending; any other text, such
     * as up, returns ASCENDING, and null throws.
     */
    public static SortDirectionType fromString(String v) {
        for (SortDirectionType c : SortDirectionType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return ASCENDING;
    }
};
