/*
 * Sends a participant's accept or decline for a calendar event destination, then updates that
 * destination's status. The request's isConfirmed flag is derived from the destination's current
 * status. After a successful reply, the same object passed to the constructor is moved to its
 * final state, so any holder of that destination sees the change directly.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECalendarDestination;

import org.json.JSONObject;

public class DECalendarConfirmer extends DEServiceCaller {

    private DECalendarDestination destination;
    private DEServiceResponse response;

    public DECalendarConfirmer(Activity callingActivity, DECalendarDestination destination){
        super(callingActivity, "calendarService", "confirmParticipation");
        this.response = new DEServiceResponse(false);
        this.destination = destination;
    }

    public DECalendarConfirmer(DEServiceFragment.ServiceCallback callback, Activity callingActivity, DECalendarDestination destination){
        super(callback, callingActivity, "calendarService", "confirmParticipation");
        this.response = new DEServiceResponse(false);
        this.destination = destination;
    }

    @Override
    protected String getServiceAddress() {
        return "https://calendar-service.example/services/calendar/calendarService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        // define input parameters object
        JSONObject input = new JSONObject();
        input.put("registerCode", getRegisterCode());

        JSONObject data = new JSONObject();

        // These ids identify the destination and its event in the calendar service.
        data.put("idReferenceDestination", this.destination.getIdReference());
        data.put("idCalendarEvent", this.destination.getIdEvent());
        // PENDING_CONFIRM and CONFIRMED both send true, and every other status sends false. So the
        // status set before the call chooses the answer.
        if (this.destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.PENDING_CONFIRM || this.destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.CONFIRMED)
            data.put("isConfirmed", true);
        else
            data.put("isConfirmed", false);

        input.put("data", data);

        // done
        return input;

    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject responseParsed) throws Exception {

        if (response.isResponseOk()) {

            // This happens only on an OK reply: a pending or confirmed status settles on
            // CONFIRMED, and any other status becomes DECLINED. A failed reply leaves the status
            // untouched.
            if(this.destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.PENDING_CONFIRM || this.destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.CONFIRMED)
                this.destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.CONFIRMED);
            else
                this.destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.DECLINED);
        }

        // The reply is kept for getResponse in every case.
        this.response = response;

    }

    public final DEServiceResponse getResponse() {
        return response;
    }

}
