/*
 * Holds one classroom assignment entry for a student, read from a JSON object through JSONSafe.
 * Only some fields have getters; status, section, work type, student id and teacher name are
 * loaded but kept package-private.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;

import org.json.JSONObject;

public class DEClassroomActivity {

    String              workType;
    DEDate              postDate;
    String              studentId;
    String              teacherName;
    String              studentName;
    String              section;
    String              courseName;
    String              workTitle;
    String              status;
    DEDate              dueDate;
    /**
     * Lateness arrives as an int from the "isLate" key rather than as a boolean.
     */
    int                 isLate;
    String              workDescription;

    public int getIsLate() {
        return isLate;
    }
    public String getCourseName() {
        return courseName;
    }
    public DEDate getDueDate() {
        return dueDate;
    }
    public DEDate getPostDate() {
        return postDate;
    }
    public String getWorkTitle() {
        return workTitle;
    }
    public String getStudentName() {
        return studentName;
    }
    public String getWorkDescription() {
        return workDescription;
    }


    /**
     * Overwrites every field on each call, except that a date whose text is empty keeps its
     * previous value.
     */
    public final void load(JSONObject activityJSON) throws Exception {

        JSONSafe objectJSON = new JSONSafe(activityJSON);

        // The JSON key is "course", while the field and its getter say courseName.
        this.courseName = objectJSON.getString("course");
        this.isLate = objectJSON.getInt("isLate");
        this.status = objectJSON.getString("status");
        this.section = objectJSON.getString("section");
        this.workType = objectJSON.getString("workType");
        this.studentId = objectJSON.getString("studentId");
        this.workTitle = objectJSON.getString("workTitle");
        this.studentName = objectJSON.getString("studentName");
        this.teacherName = objectJSON.getString("teacherName");
        this.workDescription = objectJSON.getString("workDescription");

        // Dates are parsed only from non-empty text, so getDueDate and getPostDate return null
        // when that text was empty on the first load.
        String dueDateText = objectJSON.getString("dueDate");
        if (!dueDateText.isEmpty())
            this.dueDate = new DEDate(dueDateText);

        String postDateText = objectJSON.getString("postDate");
        if (!postDateText.isEmpty())
            this.postDate = new DEDate(postDateText);

    }


}
