/*
 * Saves one student's changed diary activities for one date through the responsible service.
 * setParameters must be called before the request is built. It supplies the student id, the date
 * and the activities, whose ids and status values are sent as the data array. On success each sent
 * activity has its changed flag cleared; on failure the flags stay set.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DEDiaryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDiaryRecorder extends DEServiceCaller {

    private int idStudent;
    private DEDate date;
    private ArrayList<DEDiaryActivity> changedActivities;

    public DEDiaryRecorder(Activity activity) {

        super(activity, "responsible", "setStudentDiary");

        multipleThreadsEnabled = true;
    }

    public void setParameters(int idStudent, DEDate date, ArrayList<DEDiaryActivity> changedActivities) {

        this.idStudent = idStudent;
        this.date = date;
        this.changedActivities = changedActivities;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        JSONObject jsonResult = new JSONObject();
        JSONObject jsonActivity;
        JSONArray jsonActivities;

        // The register code comes from DEUserPreferences through the Activity field; this runs
        // before the loop, whose variable named activity hides that field.
        jsonResult.put("registerCode", DEUserPreferences.getRegisterCode(activity));
        jsonResult.put("date", date.toString());
        jsonResult.put("idStudent", idStudent);

        jsonActivities = new JSONArray();

        // Inside this loop, activity is the DEDiaryActivity, not the Android Activity. A null list
        // throws here, and an empty one sends an empty array.
        for(DEDiaryActivity activity:changedActivities) {

            jsonActivity = new JSONObject();
            jsonActivity.put("idActivity", activity.getIdActivity());
            jsonActivity.put("statusValue", activity.getStatusValue());

            jsonActivities.put(jsonActivity);
        }

        jsonResult.put("data", jsonActivities);

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {

        if (serviceResponse.isResponseOk()) {
            for(DEDiaryActivity activity:changedActivities) {
                activity.setValueChanged(false);
            }
        }
    }

}
