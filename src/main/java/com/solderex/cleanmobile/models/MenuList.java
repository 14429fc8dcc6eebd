/*
 * Wrapper for a list of Menus entries, left empty when JSON lacks the key.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MenuList {

    @Expose
    private List<Menus> menus = new ArrayList<Menus>();

    public List<Menus> getMenus() {
        return menus;
    }

}
