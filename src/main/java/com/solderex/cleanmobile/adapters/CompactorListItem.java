package com.solderex.cleanmobile.adapters;

import com.solderex.cleanmobile.types.CompactorIconType;
import com.solderex.cleanmobile.types.CompactorListItemType;

/**
 * Container for List Item Data
 */
public class CompactorListItem
{
    /**
     * The Type.
     */
    CompactorListItemType type;
    /**
     * The Icon type.
     */
    CompactorIconType iconType;
    /**
     * The Item text.
     */
    String itemText = "";
    /**
     * The Item sub text.
     */
    String itemSubText = "";

    /**
     * Instantiates a new Compactor list item.
     *
     * @param inItemText  item text
     * @param inItemSubText sub text
     * @param inIconType icon type
     * @param inType     item type
     */
    public CompactorListItem(String inItemText, String inItemSubText, CompactorIconType inIconType, CompactorListItemType inType)
    {
        // Arguments are stored as given, so a null text replaces the empty-string default.
        itemText = inItemText;
        itemSubText = inItemSubText;
        iconType = inIconType;
        type = inType;
    }

    /**
     * Instantiates a new Compactor list item.
     *
     * @param inItemText  item text
     * @param inItemSubText  sub text
     * @param inType     item type
     */
    public CompactorListItem(String inItemText, String inItemSubText, CompactorListItemType inType)
    {
        // This form leaves iconType null, so getCompactorIconType returns null for such items.
        itemText = inItemText;
        itemSubText = inItemSubText;
        type = inType;

    }

    /**
     * Item text returned
     *
     * @return String item text
     */
    public String itemText()
   {
       return itemText;
    }

    /**
     * Item Sub text returned
     *
     * @return String item Sub text
     */
    public String itemSubText()
   {
        return itemSubText;
    }

    /**
     * Item type returned
     *
     * @return Compactor List Item Type type
     */
    public CompactorListItemType itemType()
    {
        return type;
    }

    /**
     * @return the CompactorIconType
     */
    public CompactorIconType getCompactorIconType()
   {
        // Null for items built without an icon type.
        return iconType;
    }
}
