/*
 * Sends a student's confirmation of participation in an event to the responsible service's
 * confirmEventParticipation operation, always with isConfirmed set to true. Callers set idStudent
 * and idEvent before the request body is built. The result is kept for getResponse, which returns
 * a not-OK DEServiceResponse until the call finishes.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DECalendarConfirm extends DEServiceCaller {

    private Integer idStudent;
    private Integer idEvent;
    private DEServiceResponse response;

    public DECalendarConfirm(Activity callingActivity){
        super(callingActivity, "responsible", "confirmEventParticipation");
        this.response = new DEServiceResponse(false);
    }

    public DECalendarConfirm(DEServiceFragment.ServiceCallback callback, Activity callingActivity){
        super(callback, callingActivity, "responsible", "confirmEventParticipation");
        this.response = new DEServiceResponse(false);
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        // define input parameters object
        JSONObject input = new JSONObject();
        input.put("registerCode", getRegisterCode());
        // org.json drops a key whose value is null, so an id left unset is simply missing from the
        // request.
        input.put("idStudent", idStudent);
        input.put("idEvent", idEvent);
        input.put("isConfirmed", true);

        // done
        return input;

    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject responseParsed) throws Exception {
        // The reply is stored whatever the outcome, and no other local state changes here.
        this.response = response;
    }

    public final DEServiceResponse getResponse() {
        return response;
    }

    public final Integer getIdStudent() {
        return idStudent;
    }

    public final void setIdStudent(Integer idStudent) {
        this.idStudent = idStudent;
    }

    public final Integer getIdEvent() {
        return idEvent;
    }

    public final void setIdEvent(Integer idEvent) {
        this.idEvent = idEvent;
    }

}
