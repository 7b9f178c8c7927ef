package com.zalrato.parents.models;

import java.util.ArrayList;

/**
 * A named group of custom fields of the student ("customFields" in the student data).
 */
public class DECustomFieldGroup {
	private String name = "";
	private ArrayList<DECustomField> fields = new ArrayList<DECustomField>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<DECustomField> getFields() {
		return fields;
	}
}
