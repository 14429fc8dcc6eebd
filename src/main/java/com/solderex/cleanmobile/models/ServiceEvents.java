/*
 * Wrapper for a ServiceEvent list; it starts empty, so a JSON without the key yields none.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ServiceEvents {

    @Expose
    private List<ServiceEvent> serviceEventList = new ArrayList<ServiceEvent>();

    public List<ServiceEvent> getServiceEventList() {
        return serviceEventList;
    }

}
