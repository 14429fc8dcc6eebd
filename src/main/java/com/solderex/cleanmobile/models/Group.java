/*
 * Describes one group as a Gson bean. @SerializedName maps the hyphenated JSON keys, such as
 * "collections-per-week", onto camel-case fields. The bean also offers a comparator that orders
 * groups by name.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class Group {

	public final static int OrderedRouteType 	= 4;
	public final static int OrderedRouteBaselineType 	= 5;

    @Expose
    private Account account;
    @SerializedName("collections-per-week")
    
    private int collectionsPerWeek;
    @SerializedName("group-type")
    
    private int groupType;
    @Expose
    private int id;
    @Expose
    private String name;
    @SerializedName("number-of-cans")
    
    private int numberOfCans;
    @SerializedName("peak-collections-per-week")
    
    private int peakCollectionsPerWeek;

    /**
     * 
     * @return
     *     The account
     */
    public Account getAccount() {
        return account;
    }

    /**
     * 
     * @param account
     *     The account
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * 
     * @return
     *     The collectionsPerWeek
     */
    public int getCollectionsPerWeek() {
        return collectionsPerWeek;
    }

    /**
     * 
     * @param collectionsPerWeek
     *     The collections-per-week
     */
    public void setCollectionsPerWeek(int collectionsPerWeek) {
        this.collectionsPerWeek = collectionsPerWeek;
    }

    /**
     * 
     * @return
     *     The groupType
     */
    public int getGroupType() {
        return groupType;
    }

    /**
     * 
     * @param groupType
     *     The group-type
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * 
     * @return
     *     The id
     */
    public int getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The numberOfCans
     */
    public int getNumberOfCans() {
        return numberOfCans;
    }

    /**
     * 
     * @param numberOfCans
     *     The number-of-cans
     */
    public void setNumberOfCans(int numberOfCans) {
        this.numberOfCans = numberOfCans;
    }

    /**
     * 
     * @return
     *     The peakCollectionsPerWeek
     */
    public int getPeakCollectionsPerWeek() {
        return peakCollectionsPerWeek;
    }

    /**
     * 
     * @param peakCollectionsPerWeek
     *     The peak-collections-per-week
     */
    public void setPeakCollectionsPerWeek(int peakCollectionsPerWeek) {
        this.peakCollectionsPerWeek = peakCollectionsPerWeek;
    }
    
    public static Comparator<Group> getGroupComparator() {

	    return new GroupComparator();

	  }

    /**
     * Orders groups with String.compareTo, which is case-sensitive, so "Zone" sorts before
     * "alpha". Both names must be non-null.
     */
    static class GroupComparator implements Comparator<Group> {

	    GroupComparator() {

	    }

	    @Override
	    public int compare(Group obj1, Group obj2) {

	    	return obj1.name.compareTo(obj2.name);

	    }

	  }


}
