/*
 * Asks the classroom service whether classroom integration is active for the register code, and
 * returns the answer through isClassroomEnabled(). The flag starts false and only a successful
 * reply changes it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEClassroomStatusLoader extends DEServiceCaller {

    /**
     * Package-visible; keeps its previous value when the response is not OK.
     */
    boolean isClassroomEnabled = false;

    public DEClassroomStatusLoader(Activity activity) {
        super(activity, "classroomService", "getClassroomStatus");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject serviceParams = new JSONObject();
        serviceParams.put("registerCode", getRegisterCode());

        return serviceParams;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {
        if (serviceResponse.isResponseOk()) {
            JSONObject data = serviceResult.getJSONObject("data");
            // getBoolean throws if the key is missing, so a successful reply without it ends in an
            // exception rather than in false.
            isClassroomEnabled = data.getBoolean("isClassroomIntegrationActive");
        }
    }

    public boolean isClassroomEnabled() {
        return isClassroomEnabled;
    }

    @Override
    protected String getServiceAddress() {
        return "https://school-services.example/services/classroom/classroomService.php";
    }

}
