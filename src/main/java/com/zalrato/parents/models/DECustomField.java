package com.zalrato.parents.models;

/**
 * A school-defined field of the student. accessParents is "hide", "edit" or read-only otherwise;
 * accessSchool is kept to be sent back unchanged.
 */
public class DECustomField {
	private String description = "";
	private String value = "";
	private String accessParents = "";
	private String accessSchool = "";

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAccessParents() {
		return accessParents;
	}

	public void setAccessParents(String accessParents) {
		this.accessParents = accessParents;
	}

	public String getAccessSchool() {
		return accessSchool;
	}

	public void setAccessSchool(String accessSchool) {
		this.accessSchool = accessSchool;
	}
}
