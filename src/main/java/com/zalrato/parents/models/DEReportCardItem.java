/*
 * Single report-card line with a name and a value shown as text, plus display flags. isExtended is
 * required in the JSON; isNew, isBigger and isRed default to false when absent. isFirstItem never
 * comes from JSON and is set by the caller.
 */
package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DEReportCardItem {
	boolean isExtended;
	String name;
	String value;
	boolean isNew;
	/**
	 * Boxed and null until load runs, so isBigger and isRed throw if called before load.
	 */
	Boolean isBigger;
	Boolean isRed;

	boolean isFirstItem = false;	
	
	public void load(JSONObject jsonItem) throws JSONException {
		name = jsonItem.getString("name");
		value = jsonItem.getString("value");
		isExtended = jsonItem.getBoolean("isExtended");
		isNew = jsonItem.has("isNew") ? jsonItem.getBoolean("isNew") : false;
		isBigger = jsonItem.has("isBigger") ? jsonItem.getBoolean("isBigger") : false;
		isRed = jsonItem.has("isRed") ? jsonItem.getBoolean("isRed") : false;
	}
	
	public boolean isFirstItem() {
		return isFirstItem;
	}
	
	public void setFirstItem(boolean isFirstItem) {
		this.isFirstItem = isFirstItem;
	}

	public boolean isExtended() {
		return isExtended;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	public boolean isNew() {
		return isNew;
	}

	public boolean isRed() {
		return isRed;
	}		

	public boolean isBigger() {
		return isBigger;
	}
}
