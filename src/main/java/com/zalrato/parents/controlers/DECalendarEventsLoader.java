/*
 * Downloads the responsible user's whole calendar and replaces the locally stored events with it.
 * On a successful reply the events are parsed and written to the parents database. A failed reply
 * leaves the database as it was.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DECalendarEvents;

import org.json.JSONObject;

public class DECalendarEventsLoader extends DEServiceCaller {

    /**
     * The dates are in yyyyMMdd form. A range from the year 2000 to the year 9999 asks for every
     * event at once.
     */
    private final String DATE_FROM = "20000101";
    private final String DATE_TO = "99991231";

    public DECalendarEventsLoader(Activity callingActivity){
        super(callingActivity, "responsible", "getCalendar");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        // define input parameters object
        JSONObject input = new JSONObject();
        input.put("registerCode", getRegisterCode());
        input.put("fromDate", DATE_FROM);
        input.put("toDate", DATE_TO);

        // done
        return input;

    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject responseParsed) throws Exception {
        // se a chamada foi feita com sucesso
        if (response.isResponseOk()) {

            DECalendarEvents calendarEvents = new DECalendarEvents();
            calendarEvents.load(responseParsed.getJSONArray("data"));

            DEDatabaseParents dbHelper = new DEDatabaseParents(activity);
            // Clearing before inserting makes the stored events mirror this reply, with no
            // leftovers from earlier loads.
            dbHelper.doResetEvents();
            dbHelper.setEvents(calendarEvents);

        }

    }

}
