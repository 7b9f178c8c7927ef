/*
 * A survey question read from JSON that is either a choice question holding options or a text
 * question holding one answer object. Each option points back to the question and the question
 * points back to its document. Selection therefore stays within one question, while enable checks
 * go up to the document.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DESurveyQuestion {
	int idSurveyQuestion;
	boolean isOption;
	String question;
	int sortField;
	
	DESurveyDocument owner;
	DESurveyAnswer answer = null;
	ArrayList<DESurveyOption> options = new ArrayList<DESurveyOption>();
	
	
	/**
	 * The "options" array must be present even for text questions, since getJSONArray throws
	 * without it; it is only read when isOption is true. A text question builds its answer from
	 * this same JSON object.
	 */
	public void load(JSONObject jsonObject) throws JSONException {
		idSurveyQuestion = jsonObject.getInt("idSurveyQuestion");
		isOption = jsonObject.getBoolean("isOption");
		question = jsonObject.getString("question");
		sortField = jsonObject.getInt("sortField");

		JSONArray optionsArray = jsonObject.getJSONArray("options");
		options.clear();
		if (isOption) {
			for (int j=0; j < optionsArray.length(); j++) {
				JSONObject optionObject = optionsArray.getJSONObject(j);
				DESurveyOption o = new DESurveyOption();
				o.owner = this;
				o.load(optionObject);
				options.add(o);
			}	
		}
		else {
			answer = new DESurveyAnswer();
			answer.owner = this;
			answer.load(jsonObject);
		}
	}

	public String getQuestionText() {
		// Example: sortField 3 and question "Age?" give "3. Age?".
		return (new Integer(sortField)).toString() + ". " + question;
	}
	
	public boolean isOption() {
		return isOption;
	}

	public ArrayList<DESurveyOption> getOptions() {
		return options;
	}

	public DESurveyAnswer getAnswer() {
		return answer;
	}
	
	/**
	 * Radio behaviour: marks the given option selected and clears all others. A match is by
	 * identity or by equal id, so an option object from another load with the same id also counts.
	 */
	public void selectOption(DESurveyOption option) {
		for (DESurveyOption o : options) {
			if ((o == option) || (o.idSurveyOption == option.idSurveyOption))
				o.selected = true;
			else
				o.selected = false;
		}
	}

	public int getSortField() {
		return sortField;
	}

	public boolean isEnabled() {
		return owner.isEnabled(this);
	}
	
}
