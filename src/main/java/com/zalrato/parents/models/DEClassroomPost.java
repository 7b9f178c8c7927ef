/*
 * Holds one student's classroom summary: a name, a frequency, a summary date, a list of courses
 * and two activity lists, one for work due this week and one for work still pending from last
 * week. load fills all of it from a JSON object through JSONSafe. It builds each course and
 * activity by calling that item's own load on the matching array element.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEClassroomPost {
    String studentName;
    String frequency;
    /**
     * Stays null unless load sees a non-empty summaryDate string.
     */
    DEDate summaryDate;
    ArrayList<DEClassroomCourse> courses;
    ArrayList<DEClassroomActivity> dueThisWeek;
    ArrayList<DEClassroomActivity> pendingLastWeek;

    /**
     * The three lists are created here, so the getters and load never meet a null list, even
     * before load runs.
     */
    public DEClassroomPost() {
        courses = new ArrayList<DEClassroomCourse>();
        dueThisWeek = new ArrayList<DEClassroomActivity>();
        pendingLastWeek = new ArrayList<DEClassroomActivity>();
    }

    public String getStudentName() {
        return studentName;
    }

    public String getFrequency() {
        return frequency;
    }

    public DEDate getSummaryDate() {
        return summaryDate;
    }

    /**
     * The getters return the live lists, so changes a caller makes to them also change this
     * object.
     */
    public ArrayList<DEClassroomCourse> getCourses() {
        return courses;
    }

    public ArrayList<DEClassroomActivity> getDueThisWeek() {
        return dueThisWeek;
    }

    public ArrayList<DEClassroomActivity> getPendingLastWeek() {
        return pendingLastWeek;
    }

    /**
     * Fills the object in a fixed order: the plain fields, then courses, then pendingLastWeek,
     * then dueThisWeek. An exception from an element's load stops the method at that point. Lists
     * already processed then hold the new data, and later lists keep their old contents.
     */
    public final void load(final JSONObject jsonObject) throws Exception {
        JSONSafe jsonSafe = new JSONSafe(jsonObject);
        this.studentName = jsonSafe.getString("studentName");
        this.frequency = jsonSafe.getString("frequency");

        String datesummaryDate = jsonSafe.getString("summaryDate");
        // An empty string skips parsing, so summaryDate keeps its earlier value (null on a new
        // object) instead of being built from empty text.
        if (!datesummaryDate.isEmpty()) {
            this.summaryDate = new DEDate(datesummaryDate);
        }

        // Load List of DEClassroomCourse
        JSONArray jsonArray = jsonSafe.getJSONArray("courses");
        int numberClassrooms = jsonArray.length();
        // Clearing first makes a repeated load replace the courses rather than add to them. For
        // example, loading a payload with 2 courses twice leaves 2 courses, not 4.
        this.courses.clear();

        for (int i = 0; i < numberClassrooms; i++) {
            JSONObject jsonDEClassroomCourse = jsonArray.getJSONObject(i);
            DEClassroomCourse classroomCourse = new DEClassroomCourse();
            classroomCourse.load(jsonDEClassroomCourse);
            this.courses.add(classroomCourse);
        }

        // Load List of DEClassroomActivity pendingLastWeek
        jsonArray = jsonSafe.getJSONArray("pendingLastWeek");
        int numberPendingClassroom = jsonArray.length();
        this.pendingLastWeek.clear();

        for (int i = 0; i < numberPendingClassroom; i++) {
            JSONObject jsonDEPendingClassroom = jsonArray.getJSONObject(i);
            DEClassroomActivity pendingClassroom = new DEClassroomActivity();
            pendingClassroom.load(jsonDEPendingClassroom);
            this.pendingLastWeek.add(pendingClassroom);
        }

        // Load List of DEClassroomActivity dueThisWeek
        jsonArray = jsonSafe.getJSONArray("dueThisWeek");
        int numberDueClassroom = jsonArray.length();
        this.dueThisWeek.clear();

        for (int i = 0; i < numberDueClassroom; i++) {
            JSONObject jsonDEDueClassroom = jsonArray.getJSONObject(i);
            DEClassroomActivity dueClassroom = new DEClassroomActivity();
            dueClassroom.load(jsonDEDueClassroom);
            this.dueThisWeek.add(dueClassroom);
        }
    }
}
