/*
 * Reports to the calendar service that an event has been read, using its confirmRead operation.
 * Unlike the responsible-service callers, it targets a dedicated calendar-service endpoint. It
 * also nests the event id inside a data object next to the register code. The response is only
 * stored, and it counts as not OK until the call completes.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECalendarEvent2;

import org.json.JSONObject;

public class DECalendarConfirmRead extends DEServiceCaller {

    private DECalendarEvent2 event;
    private DEServiceResponse response;

    public DECalendarConfirmRead(Activity callingActivity, DECalendarEvent2 event){
        super(callingActivity, "calendarService", "confirmRead");
        this.response = new DEServiceResponse(false);
        this.event = event;
    }

    public DECalendarConfirmRead(DEServiceFragment.ServiceCallback callback, Activity callingActivity, DECalendarEvent2 event){
        super(callback, callingActivity, "calendarService", "confirmRead");
        this.response = new DEServiceResponse(false);
        this.event = event;
    }

    @Override
    protected String getServiceAddress() {
        // Overrides the default address so that this call goes to the calendar service endpoint.
        return "https://calendar-service.example/services/calendar/calendarService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        // define input parameters object
        JSONObject input = new JSONObject();
        input.put("registerCode", getRegisterCode());

        JSONObject data = new JSONObject();

        // The event given to the constructor must not be null, or building the request throws.
        data.put("idCalendarEvent", this.event.getIdEvent());

        input.put("data", data);

        // done
        return input;

    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject responseParsed) throws Exception {
        this.response = response;
    }

    public final DEServiceResponse getResponse() {
        return response;
    }

}
