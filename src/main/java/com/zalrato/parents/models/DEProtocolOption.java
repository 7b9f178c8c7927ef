package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One choice of an OPTIONS protocol question. The chosen text is stored as the measurement value,
 * and toString gives it to the option spinner.
 */
public class DEProtocolOption {
	String text;

	public DEProtocolOption(String text) {
		this.text = text;
	}

	public void load(JSONObject jsonOption) throws JSONException {
		text = jsonOption.getString("text");
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
