/*
 * Entry in a post-type filter list: load and save exchange the type id and its translation key
 * with JSON. The selected flag starts false and is neither loaded nor saved, so it lives only on
 * this object.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import org.json.JSONObject;

public class DEPostTypeFilter {
	private int idPostType;
	private String translationKey;
	private boolean isSelected;
	
	public DEPostTypeFilter() {
		this.isSelected = false;
	}
	
	public final void load(JSONObject json) throws Exception {
		JSONSafe safe = new JSONSafe(json);
		
		idPostType = safe.getInt("idPostType");
		translationKey = safe.getString("translationKey");
	}
	
	public final JSONObject save() throws Exception {
		JSONObject json = new JSONObject();
		
		json.put("idPostType", idPostType);
		json.put("translationKey", translationKey);
		return json;
	}

	public int getIdPostType() {
		return idPostType;
	}

	public String getTranslationKey() {
		return translationKey;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setIdPostType(int idPostType) {
		this.idPostType = idPostType;
	}
}
