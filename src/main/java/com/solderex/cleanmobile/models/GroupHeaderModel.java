/*
 * Header row for a group list: it holds a text label set by setHeader, returns that label from
 * getName, has no Group and always reports isHeader true.
 */
package com.solderex.cleanmobile.models;

public class GroupHeaderModel implements GroupListItem {

    String header;

    public void setHeader(String inHeader){
        header = inHeader;
    }

    @Override
    public String getName() {
        return header;
    }

    @Override
    public Group getGroup() {
        return null;
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
