/*
 * Holds one student's answer to one protocol question, stored as a string. save writes it into an
 * object the caller provides, using the student's reference id and the question's id, and always
 * puts JSON null for the option. Both student and question must be set before save; the
 * no-argument constructor leaves them null.
 */
package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DEProtocolMeasurement {
	DEProtocolQuestion question;
	DEStudent student;
	String value = "";
	/**
	 * Stays 0 until setIdMeasurement is called.
	 */
	int idMeasurement = 0;
	boolean editable;

	public DEProtocolMeasurement() {
	}
	
	public DEProtocolMeasurement(DEStudent student, DEProtocolQuestion question) {
		this.student = student;
		this.question = question;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public DEStudent getStudent() {
		return student;
	}

	public void setStudent(DEStudent student) {
		this.student = student;
	}

	public DEProtocolQuestion getQuestion() {
		return question;
	}

	public void setQuestion(DEProtocolQuestion question) {
		this.question = question;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * A null value and an empty string both count as empty.
	 */
	public boolean isEmpty() {
		return value == null || value.isEmpty();
	}

	public int getIdMeasurement() {
		return idMeasurement;
	}

	public void setIdMeasurement(int idMeasurement) {
		this.idMeasurement = idMeasurement;
	}

	public void save(JSONObject jsonMeasurement) throws JSONException {
		jsonMeasurement.put("idMeasurement", this.idMeasurement);
		jsonMeasurement.put("idReference", this.student.getIdReference());
		jsonMeasurement.put("value", this.value);
		jsonMeasurement.put("idQuestion", this.question.idQuestion);
		jsonMeasurement.put("idOption", JSONObject.NULL);
	}	
}
