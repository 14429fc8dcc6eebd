/*
 * Pairs each icon constant with a code, a name string and a drawable resource ID used for display.
 * Lookups by code or by case-insensitive name return null when nothing matches, so callers must
 * check the result.
 */
package com.solderex.cleanmobile.types;

import com.solderex.cleanmobile.R;

public enum CompactorIconType {

    GRAY_DIAMOND             (0, "GRAY_DIAMOND", R.drawable.diamond_gray),
    GREEN_DIAMOND            (1, "GREEN_DIAMOND", R.drawable.diamond_green),
    YELLOW_DIAMOND           (2, "YELLOW_DIAMOND", R.drawable.diamond_yellow),
    RED_DIAMOND              (3, "RED_DIAMOND", R.drawable.diamond_red),

    GRAY_CIRCLE              (4, "GRAY_CIRCLE", R.drawable.circle_gray),
    /**
     * All four circle colors share code 4, so fromInt(4) always returns GRAY_CIRCLE, the first one
     * declared.
     */
    GREEN_CIRCLE             (4, "GREEN_CIRCLE", R.drawable.circle_green),
    YELLOW_CIRCLE            (4, "YELLOW_CIRCLE", R.drawable.circle_yellow),
    RED_CIRCLE               (4, "RED_CIRCLE", R.drawable.circle_red),

    ALERT_TRIANGLE           (5, "ALERT_TRIANGLE", R.drawable.alert_triangle);

    protected final int value;
    protected final String stringValue;
    protected final int resourceId;

    CompactorIconType(int value, String stringValue, int rsrc) {
        this.value = value;
        this.stringValue = stringValue;
        this.resourceId = rsrc;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Returns the Android drawable ID generated in R for this icon, ready to pass to an image
     * view.
     */
    public int getResourceId() {
        return resourceId;
    }

    public static CompactorIconType fromInt(int v) {
        for (CompactorIconType c: CompactorIconType.values()) {
            if (v == c.value()) {
                return c;
            }
        }
        return null;
    }

    public static CompactorIconType fromString(String v) {
        for (CompactorIconType c: CompactorIconType.values()) {
            if (v.toLowerCase().equals(c.toString().toLowerCase())) {
                return c;
            }
        }
        return null;
    }
};
