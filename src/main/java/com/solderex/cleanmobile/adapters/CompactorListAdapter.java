package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.types.CompactorListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Compactor Item Cell
 */
public class CompactorListAdapter extends ListAdapter<CollectionPoint>
{
    /**
     * Replaced, not cleared, on each setList, so a list obtained earlier from getExpandedItems
     * keeps its old contents.
     */
    protected List<Integer> expandedItems = new ArrayList<>();

    /**
     * Instantiates a new Compactor item cell adapter.
     *
     * @param inAppContext context
     */
    public CompactorListAdapter(Context inAppContext) {super(inAppContext);}

    @Override
    public void setList(List<CollectionPoint> inList)
    {
        // Setting a new list also drops the expanded items, since entries for the old list would
        // not match the new one.
        super.setList(inList);

        // empty expanded items
        expandedItems = new ArrayList<>();
    }

    /**
     * Get Expanded Item
     */
    public List<Integer> getExpandedItems() {return expandedItems;}

    /**
     * set expanded items
     * @param inExpandedItems the expanded items
     */
    public void setExpandedItems(List<Integer> inExpandedItems)
    {
        // Stores the caller's list itself, so the caller's later changes show here. The next
        // setList discards it.
        this.expandedItems = inExpandedItems;
    }

    /**
     * Get view.
     *
     * @param inPosition the position of the item to return
     * @param inView the view to return
     * @param inParent the parent view
     */
    @Override
    public View getView(int inPosition, View inView, ViewGroup inParent)
    {
        View view = inView;
        CollectionPoint collectionPoint = list.get(inPosition);

        return view;
    }


    /**
     * The Type Item data.
     */
    static class ItemData
    {

        /**
         * The Header description.
         */
        protected TextView headerDescription;

        /**
         * fullness icon top right.
         */
        protected ImageView fullnessIcon;

        /**
         * The Header item count.
         */
        protected TextView headerItemCount;

        /**
         * The Item detail layout.
         */
        protected RelativeLayout detailLayout;



        /**
         * The Serial number TextView of the value.
         */
        protected TextView serialNumberText;

        protected TextView descriptionText;

        /**
         * Item type.
         */
        protected CompactorListItemType itemType;
    }
}
