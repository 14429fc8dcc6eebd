/*
 * Holds the displayed details of one compactor component, with every field reset to a default by
 * the constructor. The trash type code is the centre of the class: it is mapped to a localized
 * label, to an index (as a string or an Integer) and to a drawable icon. Each mapping falls back
 * to the trash entry for any code outside 2–5, so a code of 7 yields the TRASH label, "1" and
 * icotrash.
 */
package com.solderex.cleanmobile;

import android.content.Context;

/**
 * object that stores all information about compactor component that we
 * want to keep accessible to interface at all times after that data store has been loaded
 * todo: this should definitely be folded into Compactor component
 *
 */
public class ComponentInfo {
	/**
	 * The codes are not in declaration order (bottles is 2, paper is 3), so the mapping methods
	 * compare by constant, not by position.
	 */
	public static final int trash_type_trash = 1;
	public static final int trash_type_paper = 3;
	public static final int trash_type_single = 4;
	public static final int trash_type_bottles = 2;
	public static final int trash_type_compost = 5;
	
	public static final int component_side_left = 0;
	public static final int component_side_center = 1;
	public static final int component_side_right = 2;
	
	public String barCode;
	public int trashType;
	public int componentSide;
	public String description;
	public int componentId;
	public String groups;
	
	/**
	 * Strings start empty rather than null, so callers can concatenate or display them without
	 * null checks.
	 */
	private void initialSettings() {
		barCode = "";
		componentId = 0;
		trashType = trash_type_trash;
		componentSide = component_side_left;
		description = "";
		groups = "";
	}
	
	public ComponentInfo(){
		initialSettings();
	}
	
	public String getComponentIdString() {
		return String.valueOf(componentId);
	}
	
	/**
	 * Starts from the TRASH label and overrides it only on a matching code, which makes trash the
	 * default for unknown values.
	 */
	public String getTrashTypeString(Context context) {
		String str = context.getString(R.string.TRASH);
		if (trashType == trash_type_bottles) {
			str = context.getString(R.string.BOTTLES_CANS);
		} else if (trashType == trash_type_paper) {
			str = context.getString(R.string.PAPER);
		} else if (trashType == trash_type_single) {
			str = context.getString(R.string.SINGLE_STREAM);
		} else if (trashType == trash_type_compost) {
			str = context.getString(R.string.COMPOST);
		}
		return str;
	}
	
	/**
	 * For codes 1–5 the result equals the code itself; any other code returns "1".
	 */
	public String getTrashTypeIndexString() {
		String str = "1";
		if (trashType == trash_type_bottles) {
			str = "2";
		} else if (trashType == trash_type_paper) {
			str = "3";
		} else if (trashType == trash_type_single) {
			str = "4";
		} else if (trashType == trash_type_compost) {
			str = "5";
		}
		return str;
		
	}
	
	/**
	 * Same mapping as the string version, boxed as an Integer.
	 */
	public Integer getTrashTypeIndexInteger() {
		Integer index = 1;
		if (trashType == trash_type_bottles) {
			index = 2;
		} else if (trashType == trash_type_paper) {
			index = 3;
		} else if (trashType == trash_type_single) {
			index = 4;
		} else if (trashType == trash_type_compost) {
			index = 5;
		}
		return index;
	}
	
	/**
	 * Returns a drawable resource id and follows the same fallback to the trash icon.
	 */
	public int streamImageForComponent() {
		int iconImage = R.drawable.icotrash;
		if (trashType == trash_type_bottles) {
			iconImage = R.drawable.icobottlescans;
		} else if (trashType == trash_type_paper) {
			iconImage = R.drawable.icopaper;
		} else if (trashType == trash_type_single) {
			iconImage = R.drawable.icosinglestream;
		} else if (trashType == trash_type_compost) {
			iconImage = R.drawable.icocompost;
		}
		return iconImage;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}
}
