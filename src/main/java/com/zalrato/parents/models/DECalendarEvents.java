/*
 * Groups calendar events by the text of their date so that one day's events can be looked up
 * directly. load rebuilds the grouping from a JSON array, and add files each event under its date.
 * save and get flatten every group back into one sequence whose order follows the HashMap, not the
 * dates. A DEServiceResponse, created with true, is carried alongside the data.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DECalendarEvents {

    /**
     * The key is the DEDate.toString() text of the event's date, and a list exists only for a date
     * that received at least one event.
     */
    Map<String, ArrayList<DECalendarEvent>> eventsHash = new HashMap<>();
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);


    public void load(JSONArray jsonEvents) throws Exception {
        // Cleared first, so a load replaces every date rather than merging with earlier events.
        eventsHash.clear();
        for (int i = 0; i < jsonEvents.length(); i++) {
            DECalendarEvent event = new DECalendarEvent();
            event.load(jsonEvents.getJSONObject(i));
            add(event);
        }
    }

    public JSONArray save() throws Exception {
        JSONArray list = new JSONArray();
        for (ArrayList<DECalendarEvent> eventList : eventsHash.values()) {
            for (DECalendarEvent event : eventList) {
                list.put(event.save());
            }
        }
        return list;
    }


    public final DEServiceResponse getServiceResponse() { return  this.serviceResponse; }
    public final void setServiceResponse(DEServiceResponse serviceResponse) { this.serviceResponse = serviceResponse; }


    public ArrayList<DECalendarEvent> getEventsOnDate(DEDate date) {
        String dateText = date.toString();
        // Returns null, not an empty list, when no event falls on that date.
        return eventsHash.get(dateText);
    }

    public boolean isEmpty() {
        return (eventsHash.size() == 0);
    }


    public void add(DECalendarEvent event) {
        String dateText = event.getDate().toString();

        ArrayList<DECalendarEvent> eventList = eventsHash.get(dateText);
        if (eventList == null) {
            eventList = new ArrayList<>();
        }

        eventList.add(event);
        eventsHash.put(dateText, eventList);
    }

    public ArrayList<DECalendarEvent> get() throws Exception {

        ArrayList<DECalendarEvent> eventsList = new ArrayList<>();
        for (ArrayList<DECalendarEvent> _eventList : eventsHash.values()) {
            for (DECalendarEvent event : _eventList) {
                eventsList.add(event);
            }
        }

        return eventsList;

    }
}
