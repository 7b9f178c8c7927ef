/*
 * One option of a choice question, read from JSON; it passes selection on to its question and the
 * enable check on to the question's document.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import org.json.JSONException;
import org.json.JSONObject;

public class DESurveyOption {
	int idSurveyOption;
	String option;
	int sortField;
	boolean selected;
	
	public DESurveyQuestion owner;
	
	public void load(JSONObject jsonObject) throws JSONException {
		JSONSafe jsonSafe = new JSONSafe(jsonObject);
		idSurveyOption = jsonSafe.getInt("idSurveyOption");
		option = jsonSafe.getString("option");
		sortField = jsonSafe.getInt("sortField");
		selected = jsonSafe.getBoolean("selected");
	}

	public String getOption() {
		return option;
	}

	public int getSortField() {
		return sortField;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Going through the owner keeps at most one option selected per question, whereas setSelected
	 * changes only this option.
	 */
	public void selectMe() {
		owner.selectOption(this);
	}

	/**
	 * Needs owner and owner.owner set, which DESurveyQuestion.load and DESurveyDocument.load do.
	 */
	public boolean isEnabled() {
		return owner.owner.isEnabled(this);
	}
	
}
