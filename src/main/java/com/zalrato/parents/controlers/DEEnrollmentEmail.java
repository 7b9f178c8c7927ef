/*
 * Asks the "responsible" service to send the contract by email for the current register code. The
 * caller sets the address with setEmail before the request body is built, and
 * getInputServiceParameter reads it then. onServiceFinished keeps the returned response for
 * getResponse, whatever its status, and ignores the response payload.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEEmail;

import org.json.JSONObject;

public class DEEnrollmentEmail extends DEServiceCaller {

    private DEEmail email = new DEEmail();
    /**
     * Starts as a DEServiceResponse built with false, which getResponse returns until a call
     * finishes.
     */
    private DEServiceResponse response = new DEServiceResponse(false);

    public DEEnrollmentEmail(Activity activity) {
        super(activity, "responsible", "sendContractEmail");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("registerCode", getRegisterCode());
        data.put("email", this.email.getEmailAddress());
        return data;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        this.response = serviceResponse;
    }

    public final void setEmail(DEEmail email) {
        this.email = email;
    }

    public final DEEmail getEmail() {
        return this.email;
    }

    public final DEServiceResponse getResponse() {
        return this.response;
    }
}
