/*
 * Requests the diaries of the students linked to the register code for one date and loads them
 * into studentList. Call setDate first, because the date is read when the request is built. On
 * success the reply's data array goes to loadDiary; on failure the list is left as it was.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DEStudentList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the diary information of one or more students.
 */
public class DEDiaryLoader extends DEServiceCaller {

    private DEDate date;
    DEStudentList studentList = new DEStudentList();

    public DEDiaryLoader(Activity activity) {

        super(activity, "responsible", "getStudentsDiaries");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());
        // org.json drops a key that is put with a null value, so without setDate the request has
        // no date field.
        jsonResult.put("date", date);

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {

        if (serviceResponse.isResponseOk()) {

            JSONArray data = serviceResult.getJSONArray("data");
            studentList.loadDiary(data);
        }
    }

    public DEStudentList getStudentList() {

        return studentList;
    }

    public final DEDate getDate() {

        return date;
    }

    public final void setDate(DEDate date) {

        this.date = date;
    }

}
