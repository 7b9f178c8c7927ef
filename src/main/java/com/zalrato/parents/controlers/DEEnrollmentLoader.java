/*
 * Loads the contract data for the current register code into a DEEnrollment model kept by this
 * caller. The request body holds only the register code. On finish, the service response is always
 * stored on the model, but the model is filled from the "data" object only when the response is
 * OK. A failed call therefore leaves earlier contract fields in place, with the failed response
 * attached.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEEnrollment;

import org.json.JSONObject;

public class DEEnrollmentLoader extends DEServiceCaller {

    private DEEnrollment enrollment = new DEEnrollment();

    public DEEnrollmentLoader(Activity activity) {
        super(activity, "responsible", "getContractData");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("registerCode", getRegisterCode());
        return data;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        this.enrollment.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            this.enrollment.load(data.getJSONObject("data"));
        }
    }

    public final DEEnrollment getEnrollment() {
        return this.enrollment;
    }

    public final void setEnrollment(DEEnrollment enrollment) {
        this.enrollment = enrollment;
    }
}
