package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

/**
 * One entry of an inventory item's group list.
 */
public class GroupList {

    @Expose
    private int groupId;

    public int getGroupId() {
        return groupId;
    }

}
