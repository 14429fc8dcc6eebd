/*
 * Two plain constants, with no codes, that tell header rows from item rows.
 */
package com.solderex.cleanmobile.types;

public enum CompactorListItemType {
    HEADER_TYPE, ITEM_TYPE
}
