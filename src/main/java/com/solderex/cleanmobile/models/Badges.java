/*
 * Wrapper for a badges JSON list, left empty when the JSON lacks the key.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Badges {

    @Expose
    private List<Badge> badges = new ArrayList<Badge>();

    public List<Badge> getBadges() {
        return badges;
    }

}
