package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

/**
 * One entry of an inventory item's group list.
 */
public class GroupList {

    @Expose
    private int groupId;

    public GroupList() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

}
