/*
 * Fetches calendar events between two chosen dates from the responsible service's getCalendar
 * operation and keeps them in memory rather than in the database. Callers set fromDate and toDate
 * before the request is built, then read the outcome from getEvents.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DECalendarEvents;

import org.json.JSONObject;

public class DECalendarLoader extends DEServiceCaller {

    private DEDate fromDate;
    private DEDate toDate;

    private DECalendarEvents events = new DECalendarEvents();

    public DECalendarLoader(Activity callingActivity){
        super(callingActivity, "responsible", "getCalendar");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        // define input parameters object
        JSONObject input = new JSONObject();
        input.put("registerCode", getRegisterCode());
        // Both dates must be set beforehand. A null date makes toString throw while the request is
        // being built.
        input.put("fromDate", fromDate.toString());
        input.put("toDate", toDate.toString());

        // done
        return input;

    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject responseParsed) throws Exception {

        // The service response is recorded even on failure, so callers can check it through the
        // events object. Events are loaded only when the reply is OK.
        events.setServiceResponse(response);

        // se a chamada foi feita com sucesso
        if (response.isResponseOk()) {
            events.load(responseParsed.getJSONArray("data"));
        }

    }

    public final DEDate getFromDate() {
        return fromDate;
    }

    public final void setFromDate(DEDate fromDate) {
        this.fromDate = fromDate;
    }

    public final DEDate getToDate() {
        return toDate;
    }

    public final void setToDate(DEDate toDate) {
        this.toDate = toDate;
    }

    public final DECalendarEvents getEvents() {
        return events;
    }

}
