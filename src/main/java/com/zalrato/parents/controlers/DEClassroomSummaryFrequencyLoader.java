/*
 * Reads the classroom summary frequency from the classroom service into summaryFrequency, which
 * getSummaryFrequency returns. The value defaults to 1 and only a successful reply replaces it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEClassroomSummaryFrequencyLoader extends DEServiceCaller {

    private int summaryFrequency = 1;

    public DEClassroomSummaryFrequencyLoader(Activity activity) {
        super(activity, "classroomService", "getSummaryFrequency");
    }

    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject serviceParams = new JSONObject();

        serviceParams.put("registerCode", getRegisterCode());

        return serviceParams;
    }

    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {
        if (serviceResponse.isResponseOk()) {
            JSONObject data = serviceResult.getJSONObject("data");
            // getInt throws when the key is absent or not numeric, so such a reply fails instead
            // of leaving the default.
            summaryFrequency = data.getInt("summaryFrequency");
        }
    }

    public int getSummaryFrequency() {
        return summaryFrequency;
    }

    protected String getServiceAddress() {
        return "https://school-services.example/services/classroom/classroomService.php";
    }

}
