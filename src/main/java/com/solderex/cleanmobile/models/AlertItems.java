/*
 * Wrapper for an alerts JSON list, left empty when the JSON lacks the key.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AlertItems {

    @Expose
    private List<AlertItem> alerts = new ArrayList<AlertItem>();

    public List<AlertItem> getAlerts() {
        return alerts;
    }

}
