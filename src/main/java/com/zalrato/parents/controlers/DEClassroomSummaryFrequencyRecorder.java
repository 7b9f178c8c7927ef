/*
 * Sends a classroom summary frequency to the classroom service, together with the register code.
 * The value is fixed at construction, and the reply is not read here.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEClassroomSummaryFrequencyRecorder extends DEServiceCaller {

    private int summaryFrequency = 1;

    /**
     * summaryFrequency is stored as given; no range check is made before it is sent.
     */
    public DEClassroomSummaryFrequencyRecorder(Activity activity, int summaryFrequency) {
        super(activity, "classroomService", "setSummaryFrequency");

        this.summaryFrequency = summaryFrequency;
    }

    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject serviceParams = new JSONObject();

        serviceParams.put("registerCode", getRegisterCode());
        serviceParams.put("summaryFrequency", summaryFrequency);

        return serviceParams;
    }

    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {
        if (serviceResponse.isResponseOk()) {
            //Nothing to do
        }
    }

    protected String getServiceAddress() {
        return "https://school-services.example/services/classroom/classroomService.php";
    }

}
