package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text answer of a survey question that has no options. It is read from the question JSON and
 * sent back by DESurveyDocument.getAnswersArray when not empty.
 */
public class DESurveyAnswer {
	String answer = "";

	public DESurveyQuestion owner;

	/**
	 * A missing or null "answer" means not answered yet.
	 */
	public void load(JSONObject jsonObject) throws JSONException {
		answer = jsonObject.isNull("answer") ? "" : jsonObject.getString("answer");
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
