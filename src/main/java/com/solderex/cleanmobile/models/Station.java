/*
 * Gson-mapped station record holding its components, a hub id, a serial number and an order. It
 * filters the components down to those whose readiness reason marks them collectable. The
 * serial-number string accessor and the filter both tolerate missing data by returning an empty
 * value instead of throwing.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Station {

    @Expose
    private List<Component> components;
    @Expose
    private Boolean hasSmartLock;
    @Expose
    private Long hubId;
    /**
     * Starts at -1 rather than 0, so a station whose order was never set or supplied can be told
     * apart from one at position 0.
     */
    @Expose
    private int order = -1;
    @Expose
    private ReadyToCollectDetails readyToCollectDetails;
    @Expose
    private Long serialNumber;

    public List<Component> getComponents() {
        return components;
    }

    public void setComponents(List<Component> components) {
        this.components = components;
    }

    public Boolean getHasSmartLock() { return hasSmartLock; }

    public void setHasSmartLock(Boolean hasSmartLock) { this.hasSmartLock = hasSmartLock; }

    public Long getHubId() {
        return hubId;
    }

    public void setHubId(Long hubId) {
        this.hubId = hubId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ReadyToCollectDetails getReadyToCollectDetails() { return readyToCollectDetails; }

    public void setReadyToCollectDetails(ReadyToCollectDetails readyToCollectDetails) { this.readyToCollectDetails = readyToCollectDetails; }

    public Long getSerialNumber() {
        return serialNumber;
    }

    /**
     * A null serialNumber throws inside the try and is swallowed, so the result is an empty
     * string. A value of 123456789L gives "123456789".
     */
    public String getSerialNumberString() {
        String serialNumberString = "";

        try {
            serialNumberString = String.valueOf(getSerialNumber().longValue());
        } catch (Exception ex) {}

        return serialNumberString;
    }

    public void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }


    /**
     * Returns a new list, which is empty when components is null. A component is kept only if it
     * is non-null, passes matchesStreamFilterType, and has details whose reason is non-empty and
     * not NOT_READY ignoring case. For example, a reason of "not_ready" is dropped and any other
     * text is kept.
     */
    public List<Component> getCollectableComponents() {
        List<Component> collectableComponents = new ArrayList<Component>();

        if (components != null) {
            for (Component component : components) {
                if (component != null && component.matchesStreamFilterType()) {
                    ReadyToCollectDetails readyToCollectDetails = component.getReadyToCollectDetails();

                    if (readyToCollectDetails != null) {
                        String reason = readyToCollectDetails.getReason();

                        if (reason != null && reason.length() > 0 && !reason.equalsIgnoreCase("NOT_READY")) {
                            collectableComponents.add(component);
                        }
                    }
                }
            }
        }

        return collectableComponents;
    }
}
