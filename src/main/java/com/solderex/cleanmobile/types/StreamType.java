/*
 * Waste stream kinds coded 0 to 6, where NONE is both code 0 and the fallback for unmatched codes
 * or names.
 */
package com.solderex.cleanmobile.types;

public enum StreamType {
    NONE              (0, "NONE"),
    TRASH             (1, "TRASH"),
    BOTTLES_CANS      (2, "BOTTLES_CANS"),
    PAPER             (3, "PAPER"),
    SINGLE_STREAM     (4, "SINGLE_STREAM"),
    ORGANICS          (5, "ORGANICS"),
    CLASSIC_RECYCLER  (6, "CLASSIC_RECYCLER");

    protected final int value;
    private final String stringValue;

    StreamType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    public static StreamType fromInt(int v) {
        for (StreamType c : StreamType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return NONE;
    }

    public static StreamType fromString(String v) {
        for (StreamType c : StreamType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return NONE;
    }

    /**
     * Returns CLASSIC_RECYCLER's code, 6, which is the number of constants other than NONE; this
     * holds only while the codes run 1 to 6 without gaps and the highest one is declared last.
     */
    public static int numValidValues() {
        return StreamType.CLASSIC_RECYCLER.value;
    }
};
