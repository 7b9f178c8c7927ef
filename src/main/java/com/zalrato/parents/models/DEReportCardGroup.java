/*
 * Named group of report-card subjects, loaded from JSON with one DEReportCardSubject per array
 * entry, kept in array order.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEReportCardGroup {
	String name;
	ArrayList<DEReportCardSubject> subjects = new ArrayList<DEReportCardSubject>();	

	public void load(JSONObject jsonGroup) throws JSONException {
		name = jsonGroup.getString("name");
		
		// getJSONArray throws when "subjects" is missing. That happens before the clear, so the
		// old subjects stay while the name has already been replaced.
		JSONArray jsonSubjects = jsonGroup.getJSONArray("subjects");
		int subjectsLength = jsonSubjects.length();
		
		subjects.clear();
		
		for (int i = 0; i < subjectsLength; i++) {
			JSONObject jsonSubject = jsonSubjects.getJSONObject(i);
			
			DEReportCardSubject subject = new DEReportCardSubject();
			subject.load(jsonSubject);
			
			subjects.add(subject);
		}
	}
	
	public ArrayList<DEReportCardSubject> getSubjects() {
		return subjects;
	}

	public String getName() {
		return name;
	}	
}
