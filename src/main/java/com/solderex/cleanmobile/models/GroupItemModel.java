/*
 * Non-header row for a group list that wraps one Group set by setGroup; getName always returns
 * null and isHeader always returns false.
 */
package com.solderex.cleanmobile.models;

public class GroupItemModel implements GroupListItem {

    Group group;

    @Override
    public Group getGroup() {
        return group;
    }

    public void setGroup(Group inGroup){
        group = inGroup;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isHeader() {
        return false;
    }
}
