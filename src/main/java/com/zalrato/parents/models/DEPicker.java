package com.zalrato.parents.models;

/**
 * Entry of the student's legacy "pickers" array (who may take the student), kept as the text the
 * service sent. The editable pickers are com.zalrato.common.models.DEPicker ("newPickers").
 */
public class DEPicker {
	private String name = "";

	public DEPicker(String name) {
		this.name = name;
	}
}
