/*
 * Describes a protocol question with a type, from the string constants below, its text and a list
 * of answer options. load fills everything from JSON, including the numeric id that the
 * constructors never set; DEProtocolMeasurement reads that id when saving.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEProtocolQuestion {
	String type;
	String text;
	int idQuestion;
	ArrayList<DEProtocolOption> options = new ArrayList<DEProtocolOption>();
	
	public final static String QUESTION_OPTIONS = "OPTIONS";
	public final static String QUESTION_YESNO = "YESNO";
	public final static String QUESTION_TEXT = "TEXT";
	public final static String QUESTION_TEMPERATURE = "TEMPERATURE";

	public DEProtocolQuestion() {		
	}
	
	public DEProtocolQuestion(String type, String text, ArrayList<DEProtocolOption> options) {
		// Passing null keeps the default empty list, so getOptions never returns null after this
		// constructor.
		if (options != null)
			this.options = options;
		
		this.type = type;
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public ArrayList<DEProtocolOption> getOptions() {
		return options;
	}
	
	public void setOptions(ArrayList<DEProtocolOption> options) {
		this.options = options;
	}

	/**
	 * idQuestion, type and text are required; a missing key throws JSONException.
	 */
	public void load(JSONObject jsonQuestion) throws JSONException {
		idQuestion = jsonQuestion.getInt("idQuestion");
		type = jsonQuestion.getString("type");
		text = jsonQuestion.getString("text");
		
		// Without an "options" key the current list is kept unchanged; with one, the list is
		// cleared and rebuilt in array order, so reloading does not add duplicates.
		if (jsonQuestion.has("options")) {
			JSONArray jsonOptions = jsonQuestion.getJSONArray("options");
			
			options.clear();
			
			for (int i = 0; i < jsonOptions.length(); i++) {
				JSONObject jsonOption = jsonOptions.getJSONObject(i);
				
				DEProtocolOption option = new DEProtocolOption("");
				option.load(jsonOption);
				
				options.add(option);
			}
		}
	}
}
