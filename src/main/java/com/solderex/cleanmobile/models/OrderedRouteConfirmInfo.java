/*
 * Parcelable record of one route entry: component id, group id, order and latitude/longitude.
 * writeToParcel and the protected Parcel constructor share one field order, and CREATOR links them
 * for Android's unparcelling.
 */
package com.solderex.cleanmobile.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderedRouteConfirmInfo implements Parcelable {

    private int componentId;
    private int groupId;
    private double latitude;
    private int order;
    private double longitude;

    /**
     * Reads componentId, groupId, latitude, order, longitude in the same order writeToParcel
     * writes them. Changing one side without the other shifts every later value; for example,
     * latitude's double would be read as order's int.
     */
    protected OrderedRouteConfirmInfo(Parcel in) {
        componentId = in.readInt();
        groupId = in.readInt();
        latitude = in.readDouble();
        order = in.readInt();
        longitude = in.readDouble();
    }

    /**
     * The argument order matches the parcel order: latitude comes before order, and longitude
     * comes last.
     */
    public OrderedRouteConfirmInfo(int componentId, int groupId, double latitude, int order, double longitude) {
        this.componentId = componentId;
        this.groupId = groupId;
        this.latitude = latitude;
        this.order = order;
        this.longitude = longitude;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getGroupId() {
        return groupId;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getOrder() {
        return order;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Android uses createFromParcel to rebuild an instance and newArray to make typed arrays.
     */
    public static final Creator<OrderedRouteConfirmInfo> CREATOR = new Creator<OrderedRouteConfirmInfo>() {
        @Override
        public OrderedRouteConfirmInfo createFromParcel(Parcel in) {
            return new OrderedRouteConfirmInfo(in);
        }

        @Override
        public OrderedRouteConfirmInfo[] newArray(int size) {
            return new OrderedRouteConfirmInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(componentId);
        dest.writeInt(groupId);
        dest.writeDouble(latitude);
        dest.writeInt(order);
        dest.writeDouble(longitude);
    }
}
