/*
 * Report-card cycle with a name and an active flag. load rebuilds its student list from the
 * "students" array, handing each entry to DEStudent.loadReportCard.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEReportCardCycle {
	String name;
	boolean isActive;
	
	ArrayList<DEStudent> students = new ArrayList<DEStudent>();

	public void load(JSONObject jsonCycle) throws Exception {
		name = jsonCycle.getString("name");
		isActive = jsonCycle.getBoolean("isActive");
		
		// Cleared before parsing, so calling load again replaces the students rather than adding
		// to them.
		students.clear();
		
		JSONArray jsonStudents = jsonCycle.getJSONArray("students");
		int studentsLength = jsonStudents.length();
		
		for (int i = 0; i < studentsLength; i++) {
			JSONObject jsonStudent = jsonStudents.getJSONObject(i);
			
			DEStudent student = new DEStudent();
			student.loadReportCard(jsonStudent);
			
			students.add(student);
		}
	}
	
	public ArrayList<DEStudent> getStudents() {
		return students;
	}

	public String getName() {
		return name;
	}
}
