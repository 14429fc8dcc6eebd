/*
 * Common row contract; isHeader tells label rows apart from rows holding a Group.
 */
package com.solderex.cleanmobile.models;

public interface GroupListItem {
    Group getGroup();
    String getName();
    boolean isHeader();

}
