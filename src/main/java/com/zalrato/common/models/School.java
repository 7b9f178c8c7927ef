package com.zalrato.common.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One school reachable from the user's register code (multiple login). toString gives the JSON
 * text that DEUserPreferences.setSchools stores and getSchools reads back.
 */
public class School {
	private String name = "";
	private String registerCode = "";
	private String schemaName = "";

	public School(String name, String registerCode, String schemaName) {
		this.name = name;
		this.registerCode = registerCode;
		this.schemaName = schemaName;
	}

	public String getName() {
		return name;
	}

	public String getRegisterCode() {
		return registerCode;
	}

	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("registerCode", registerCode);
			json.put("schemaName", schemaName);
			return json.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
