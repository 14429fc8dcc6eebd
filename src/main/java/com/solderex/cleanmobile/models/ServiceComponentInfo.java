package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a component validation: the error code, the matching inventory and, for a component of
 * another account, that account's id.
 */
public class ServiceComponentInfo {

    @Expose
    private String errorCode;
    @Expose
    private String accountId;
    @Expose
    private List<Inventory> inventory = new ArrayList<Inventory>();

    public String getErrorCode() {
        return errorCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public List<Inventory> getInventory() {
        return inventory;
    }

}
