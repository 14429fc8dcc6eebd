/*
 * Mutable holder for one list of Integer route values; the getter returns the same list object
 * that was set, not a copy.
 */
package com.solderex.cleanmobile.models;

import java.util.ArrayList;

public class InstallOrderedRouteParameters {

    private ArrayList<Integer> orderedRouteList;

    public ArrayList<Integer> getOrderedRouteList() {
        return orderedRouteList;
    }

    public void setOrderedRouteList(ArrayList<Integer> orderedRouteList) {
        this.orderedRouteList = orderedRouteList;
    }
}
