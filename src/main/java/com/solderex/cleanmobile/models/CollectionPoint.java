/*
 * A Gson-mapped model of one collection point: account and point ids, a description, coordinates,
 * a ready-to-collect summary and a list of stations that each hold components. Derived getters
 * walk the stations and their components in list order to count components, find a component by
 * flat index or find its station, and read a route order. Map display builds on these:
 * getMapZIndex ranks the collection reason, getSortOrder turns that rank into a banded integer,
 * and the nested comparators sort points by that order, by route order, by id or by description.
 * getImageForComponentAtCollectionPoint stacks one marker drawable per component and highlights
 * the chosen index.
 */
package com.solderex.cleanmobile.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CollectionPoint {

    @Expose private int accountId;
    @Expose private int collectionPointId;
    @Expose private String description;
    @Expose private Double latitude;
    @Expose private Double longitude;
    @Expose private ReadyToCollectDetails readyToCollectDetails;
    @Expose private List<Station> stations;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getCollectionPointId() {
        return collectionPointId;
    }

    public void setCollectionPointId(int collectionPointId) {
        this.collectionPointId = collectionPointId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public ReadyToCollectDetails getReadyToCollectDetails() {
        return readyToCollectDetails;
    }

    public void setReadyToCollectDetails(ReadyToCollectDetails readyToCollectDetails) {
        this.readyToCollectDetails = readyToCollectDetails;
    }

    public List<Station> getStations() {
        return stations;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    /**
     * These three delegates read the point-level readyToCollectDetails, so they need it set; a
     * null value throws NullPointerException.
     */
    public String getReasonForCollection() {
        return this.getReadyToCollectDetails().getReason();
    }

    public int getFullnessPercent() {
        return this.getReadyToCollectDetails().getFullness();
    }

    public int getFullnessLatestPercent() {
        return this.getReadyToCollectDetails().getFullnessLatest();
    }

    public String getCollectionPointIdString() {
        // String.valueOf on an int gives its decimal digits, so id 42 becomes "42".
        int collectionPointId = this.getCollectionPointId();
        String collectionPointIdString = "";

        try{
            collectionPointIdString = String.valueOf(collectionPointId);
        } catch (Exception e) {
        }

        return collectionPointIdString;
    }

    /**
     * Only the first station's serial number is used; an empty station list gives 0.
     */
    public long getSerialNumber() {
        long serialNumber = 0;

        if(this.getStations().size() > 0) {
            serialNumber = this.getStations().get(0).getSerialNumber().longValue();
        }

        return serialNumber;
    }

    public String getSerialNumberString() {
        long serialNumber = this.getSerialNumber();
        String serialNumberString = "";

        try{
            serialNumberString = String.valueOf(serialNumber);
        } catch (Exception e) {
        }

        return serialNumberString;
    }

    /**
     * Compares by componentId, not by reference. The break leaves only the inner loop, so the
     * outer loop keeps going and a later station holding the same id replaces an earlier match;
     * null when nothing matches.
     */
    public Station findStationForComponent(Component inComp) {
        Station foundStation = null;

        List<Station> stations = this.getStations();
        for (Station station : stations) {
            if (station == null) continue;

            List<Component> components = station.getComponents();
            if (components == null) continue;
            for (Component component : components) {
                if (component.getComponentId() == inComp.getComponentId()) {
                    foundStation = station;
                    break;
                }
            }
        }

        return foundStation;
    }

    /**
     * Each station whose order is not -1 sets routeNumber to "N," and replaces any earlier value,
     * so the last such station wins.
     */
    public String getOrderedRouteNumberForCollectionPoint() {
        String routeNumber = "";

        for (Station station : this.getStations()) {
            if (station.getOrder() != -1) {
                routeNumber = String.format("%d,", station.getOrder());
            }
        }

        // Trims the trailing comma, so "3," becomes "3"; an empty string stays empty when no
        // station has an order.
        if(routeNumber.length() > 1) {
            routeNumber = routeNumber.substring(0, routeNumber.length() -1);
        }

        return routeNumber;
    }

    /**
     * Returns the order of the last station whose order is not -1, or 0 when there is none.
     */
    public int getOrderedRouteNumberForCollectionPointInt() {
        int routeNumber = 0;

        for (Station station : this.getStations()) {
            if (station.getOrder() != -1) {
                routeNumber = station.getOrder();
            }
        }

        return routeNumber;
    }

    /**
     * Null stations and null component lists are skipped; this flat count matches the indices that
     * getComponentAtIndex walks.
     */
    public int countOfComponentsAtCollectionPoint() {
        int count = 0;

        for (Station someStation : this.getStations()) {
            if(someStation == null) continue;

            List<Component> components = someStation.getComponents();
            if (components == null) continue;
            count += components.size();
        }

        return count;
    }

    /**
     * Same walk as the count above, but sums each station's collectable components.
     */
    public int countOfCollectableComponentsAtCollectionPoint() {
        int count = 0;

        for (Station someStation : this.getStations()) {
            if(someStation == null) continue;

            List<Component> components = someStation.getCollectableComponents();
            if (components == null) continue;
            count += components.size();
        }

        return count;
    }

    /**
     * index is the 0-based flat component position; markers are numbered from 1, so marker index+1
     * is the selected one. Each marker's name is the base plus its position within its row, then
     * "_selected" (with "_rtc" when that component is ready to collect) or "_unselected"; for
     * example, marker 8 unselected is "collection_point_component_small_2_unselected".
     */
    public LayerDrawable getImageForComponentAtCollectionPoint(int index, Context context, DisplayMetrics dm) {
        int marker_count = this.countOfComponentsAtCollectionPoint();
        int marker_idx = 0;
        int marker_row = 0;
        // 64 stays the row height only if no drawable loads.
        int marker_width = 64;

        boolean have_mask = false;
        // Slots are indexed by 1-based marker number, with one extra slot at marker_count+1 for a
        // mask layer.
        int max_drawables = marker_count + 1;
        int [] inset_width = new int[max_drawables + 1];
        List<Drawable> drawables = new ArrayList<>();

        Resources res = context.getResources();
        for(marker_idx = 1; marker_idx <= marker_count; marker_idx++) {
            String mask_res_name = "collection_point_component_small_";
            String res_name = null;

            // markers are laid out six per row and numbered 1..6 within each row
            mask_res_name += String.valueOf(marker_idx - (6*marker_row));

            if (marker_idx == (index+1)) {

                res_name = mask_res_name + "_selected";
                if (this.isReadyToCollect(index)) {
                    res_name += "_rtc";
                }
            } else {

                res_name = mask_res_name + "_unselected";
            }

            // getIdentifier returns 0 when no drawable has that name, and such a marker adds no
            // layer.
            int resID = res.getIdentifier(res_name, "drawable",
                    context.getPackageName());

            if (resID != 0) {
                Drawable converted = ResourcesCompat.getDrawableForDensity(res, resID, dm.densityDpi, null);
                drawables.add(converted);

                // all are the same size so just use the intrinsic height of the last one
                marker_width = converted.getIntrinsicHeight();
            }

            // Top offset for this marker's row: with 64-pixel markers, markers 1 to 6 get 0 and
            // markers 7 to 12 get 64.
            inset_width[marker_idx] = marker_row * marker_width;

            // The row advances only after the sixth marker of each row, so marker 6 itself is
            // still in row 0.
            if (marker_idx % 6 == 0) {
                marker_row++;
            }
        }

        // A mask is added only when there are more than six markers and the last row is partial.
        // With 8 markers marker_row ends at 1, so mask_idx is 8 - 6 + 1 = 3 and the name ends
        // "_3_mask", the slot just after the last marker in that row.
        if ( (max_drawables > 7) && (marker_count % 6 != 0) ) {
            String mask_res_name = "collection_point_component_small_";
            int mask_idx = marker_count - (6*marker_row) + 1;

            mask_res_name += String.valueOf(mask_idx) + "_mask";
            int resID = res.getIdentifier(mask_res_name, "drawable",
                    context.getPackageName());

            if (resID != 0) {
                drawables.add(ResourcesCompat.getDrawableForDensity(res, resID, dm.densityDpi, null));
            }
            have_mask = true;
            inset_width[marker_count+1] = marker_row * marker_width;
        }

        Drawable[] drawableArray = new Drawable[drawables.size()];
        drawableArray = drawables.toArray(drawableArray);

        // Layers are drawn in list order, so later markers and the mask sit on top of earlier
        // ones.
        LayerDrawable image = new LayerDrawable(drawableArray);

        // Nudge the positions of the images
        if(marker_count > 6) {
            // Counting the mask as one more marker lets the loop below inset its layer too.
            if(have_mask) {
                marker_count++;
            }

            // Row 0 needs no inset, so only the seventh marker onward is moved.
            for (marker_idx = 7; marker_idx <= marker_count; marker_idx++) {
                // layer idx starts a 0, so subtract 1
                image.setLayerInset(marker_idx-1, 0, inset_width[marker_idx], 0, 0);
            }
        }

        return image;
    }

    /**
     * Ranks the point-level reason, compared case-insensitively: alert 5, fullness 4 when fullness
     * is exactly 10 and 3 otherwise, age 2, and 1 for any other or null reason.
     */
    public float getMapZIndex() {
        float zIndex = 1.0f;

        String reasonForCollection = this.getReasonForCollection();

        if(CleanMobileApplication.ALERT_CHANGED_REASON.equalsIgnoreCase(reasonForCollection)) {

            zIndex = 5;
        }
        else if(CleanMobileApplication.FULLNESS_CHANGED_REASON.equalsIgnoreCase(reasonForCollection)) {

            if (this.getFullnessPercent() == 10) {
                zIndex = 4;
            } else {
                zIndex = 3;
            }
        }
        else if(CleanMobileApplication.AGE_CHANGED_REASON.equalsIgnoreCase(reasonForCollection)) {

            zIndex = 2;
        }

        return zIndex;
    }

    public int getSortOrder() {
        int sortOrder = 0;

        // The cast is exact because getMapZIndex only returns whole numbers.
        int zOrder = (int)this.getMapZIndex();

        switch(zOrder){
            case 2:
                // Sort order for age is based on the age, but offset from the other orders
                ReadyToCollectDetails detail = this.getReadyToCollectDetails();
                // With 12 days since last collection this gives 2012, keeping age points in the
                // 2000 band while the value stays below 1000.
                sortOrder = (zOrder * 1000) + detail.getDaysSinceLastCollection();
                break;
            case 3:
            case 4:
                // Sort order for fullness is based on the fullness, but offset from the other orders
                sortOrder = (zOrder * 1000) + this.getFullnessPercent();
                break;
            case 5:
                // Sort order for alert is based on the highest priority alert value, but offset from the other orders
                sortOrder = (zOrder * 1000) + this.getHighestPriorityAlertValue();
                break;
            case 1:
            default:
                // Default sort order is based on the fullness
                sortOrder = this.getFullnessPercent();
                break;
        }

        return sortOrder;
    }

    /**
     * Maximum over all non-null components of all stations; 0 when there are none or every value
     * is 0 or less.
     */
    public int getHighestPriorityAlertValue() {
        int highest = 0;

        List<Station> stations = this.getStations();
        for (Station station : stations) {
            if (station == null) continue;

            List<Component> components = station.getComponents();
            if(components == null) continue;

            for (Component component : components) {
                if (component == null) continue;

                int value = component.getHighestPriorityAlertValue();
                if(value > highest) {
                    highest = value;
                }
            }
        }

        return highest;
    }

    /**
     * Walks components in station order with one running index; null stations and null component
     * lists are skipped without counting. Returns null for a negative index or one at or past the
     * component count.
     */
    public Component getComponentAtIndex(int index) {
        Component componentForIndex = null;

        int current_idx = 0;

        List<Station> stations = this.getStations();
        for (Station station : stations) {
            // Once a component is found, the remaining stations are skipped, since the break only
            // leaves the inner loop.
            if (station == null || componentForIndex != null) continue;

            List<Component> components = station.getComponents();
            if (components == null) continue;

            for (Component component : components) {

                if (current_idx == index) {
                    componentForIndex = component;
                    break;
                }

                current_idx++;
            }
        }

        return componentForIndex;
    }

    /**
     * Uses the component's own details, not the point's. Alert and age reasons always count;
     * fullness counts only when the latest reading reaches the threshold, for example latest 80
     * against threshold 75.
     */
    public Boolean isReadyToCollect(int index) {
        Boolean collectionPointReadyToCollect = false;

        Component component = this.getComponentAtIndex(index);
        if(component != null) {
            ReadyToCollectDetails componentRDT = component.getReadyToCollectDetails();
            if(componentRDT != null) {
                String reasonForCollection = componentRDT.getReason();
                if(CleanMobileApplication.ALERT_CHANGED_REASON.equalsIgnoreCase(reasonForCollection)) {

                    collectionPointReadyToCollect = true;
                }
                else if(CleanMobileApplication.FULLNESS_CHANGED_REASON.equalsIgnoreCase(reasonForCollection)) {

                    if(componentRDT.getFullnessLatest() >= componentRDT.getFullnessThreshold()) {
                        collectionPointReadyToCollect = true;
                    }
                }
                else if(CleanMobileApplication.AGE_CHANGED_REASON.equalsIgnoreCase(reasonForCollection)) {

                    collectionPointReadyToCollect = true;
                }
            }
        }


        return collectionPointReadyToCollect;
    }

    public static Comparator<CollectionPoint> getCollectionPointComparator() {
        return new CollectionPoint.CollectionPointComparator();
    }

    public static Comparator<CollectionPoint> getCollectionPointDescriptionComparator() {
        return new CollectionPoint.CollectionPointDescriptionComparator();
    }

    public static Comparator<CollectionPoint> getCollectionPointSerialNumberComparator() {
        return new CollectionPoint.CollectionPointSerialNumberComparator();
    }

    public static Comparator<CollectionPoint> getCollectionPointOrderRouteComparator() {
        return new CollectionPoint.CollectionPointOrderRouteComparator();
    }

    /**
     * rhs minus lhs sorts higher sort orders first, so 5007 comes before 3080.
     */
    static class CollectionPointComparator implements Comparator<CollectionPoint> {

        @Override
        public int compare(CollectionPoint lhs, CollectionPoint rhs) {
            int answer = lhs.getSortOrder();
            answer = rhs.getSortOrder() - answer;

            return answer;
        }
    }

    /**
     * Ascending by route order; points with no station order read as 0 and sort first.
     */
    static class CollectionPointOrderRouteComparator implements Comparator<CollectionPoint> {

        @Override
        public int compare(CollectionPoint lhs, CollectionPoint rhs) {

            int answer =  lhs.getOrderedRouteNumberForCollectionPointInt() - rhs.getOrderedRouteNumberForCollectionPointInt();

            return answer;
        }
    }

    /**
     * Compares collection point ids, higher id first, not serial numbers.
     */
    static class CollectionPointSerialNumberComparator implements Comparator<CollectionPoint> {

        @Override
        public int compare(CollectionPoint lhs, CollectionPoint rhs) {
            int answer = lhs.getCollectionPointId();

            answer = rhs.getCollectionPointId() - answer;

            return answer;
        }
    }

    /**
     * Uses String.compareTo, so ordering is case-sensitive and lexicographic by character code.
     */
    static class CollectionPointDescriptionComparator implements Comparator<CollectionPoint> {

        @Override
        public int compare(CollectionPoint lhs, CollectionPoint rhs) {
            String description = lhs.getDescription();

            return description.compareTo(rhs.getDescription());
        }
    }
}
