package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

/**
 * One entry of a server menu: the text shown and the item code sent back.
 */
public class Menus {

    @Expose
    private String description;
    @Expose
    private String menuItem;

    public String getDescription() {
        return description;
    }

    public String getMenuItem() {
        return menuItem;
    }

}
