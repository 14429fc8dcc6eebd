/*
 * Tracks the bins of one station being installed. The constructor builds one Bin per slot for the
 * chosen count, and each Bin is filled by setting a barcode and a content. getNextPosition walks
 * the bins in list order to find the first one still unfilled. The enums give the bin count, the
 * slot positions and the content kinds with their display text.
 */
package com.solderex.cleanmobile.models;

import java.io.Serializable;
import java.util.ArrayList;

public class InstallationState implements Serializable{
	
	/**
	 * count must not be null, since BinCount.num switches on it. One gives a Solo bin, Two gives
	 * Left then Right, and Three gives Left, Middle, Right; this list order is the order
	 * getNextPosition follows.
	 */
	public InstallationState(BinCount count) {
		this.binCount = count;
		bins = new ArrayList<>(BinCount.num(binCount));
		
		switch (count) {
			case One:
				bins.add(new Bin(BinPosition.Solo));
				break;
			case Two:
				bins.add(new Bin(BinPosition.Left));
				bins.add(new Bin(BinPosition.Right));
				break;
			case Three:
				bins.add(new Bin(BinPosition.Left));
				bins.add(new Bin(BinPosition.Middle));
				bins.add(new Bin(BinPosition.Right));
				break;		
		}		
	}

	/**
	 * Example: with Two bins where Left has both barcode and content, Left is skipped and Right is
	 * returned; once every bin is set the result is null.
	 */
	public BinPosition getNextPosition() {
		for(Bin b: this.getBins()) {
			if (!b.isSet()) return b.getBinPosition(); 
		}
		return null;
	}
	
	public class Bin implements Serializable{
		protected BinPosition binPosition;
		protected BinContent binContent;
		protected String barcode;
		
		public Bin(BinPosition position) {
			binPosition = position;
		}
		
		/**
		 * A bin counts as set only when both barcode and content are non-null; either one alone is
		 * not enough.
		 */
		public boolean isSet() {
			return (getBarcode() != null && binContent != null);
		}
		
		public String getBarcode() {
			return barcode;
		}

		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		public BinContent getBinContent() {
			return binContent;
		}

		public void setBinContent(BinContent binContent) {
			this.binContent = binContent;
		}

		public BinPosition getBinPosition() {
			return binPosition;
		}

		public void setBinPosition(BinPosition binPosition) {
			this.binPosition = binPosition;
		}
	}
	
	public enum BinCount implements Serializable {
		One, Two, Three;
		
		public static int num(BinCount count) {
			switch(count) {
				case One: return 1;
				case Two: return 2;
				case Three: return 3;
				default: return 0;
			}
		}

	}
	
	public enum BinPosition implements Serializable {
		Left, Middle, Right, Solo;
		/**
		 * Solo has no case of its own and falls to the default, which returns an empty string.
		 */
		public static String displayName(BinPosition value) {
			switch(value) {
			case Left: return "Left";
			case Middle: return "Middle";
			case Right: return "Right";
			default:
				return "";
		}
		}

	}
	
	public enum BinContent implements Serializable {
		Trash, Bottles, Paper, SingleStream, Compost;
		
		/**
		 * Bottles shows as "Bottles/Cans" and SingleStream as "Single Stream"; the other values
		 * show their own names.
		 */
		public static String displayName(BinContent value) {
			switch (value) {
				case Trash:
					return "Trash";
				case Bottles:
					return "Bottles/Cans";
				case Paper:
					return "Paper";
				case SingleStream:
					return "Single Stream";
				case Compost:
					return "Compost";
				default: return "";
			}
		}
	}

	protected BinCount binCount;

	public BinCount getBinCount() {
		return binCount;
	}

	/**
	 * Changes only the stored count; bins keeps the slots built by the constructor.
	 */
	public void setBinCount(BinCount binCount) {
		this.binCount = binCount;
	}

	protected String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	protected Double latitude, longitude;

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	protected ArrayList<Bin> bins;
	
	public ArrayList<Bin> getBins() {
		return bins;
	}
}
