/*
 * Groups calendar events by the string form of their start date, with one list per date key. load
 * rebuilds the whole map from a JSON array, addEvent and removeEvent update a single date, and
 * getEventsOnDate reads one date's list. removeEvent drops a key once its list becomes empty,
 * while save writes every event back through save2.
 */
package com.zalrato.parents.models;

import android.util.SparseArray;

import com.zalrato.common.util.DEDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DECalendarEventList {

    /**
     * Keys are DEDate.toString values, so lookups match only when the caller's date produces the
     * same string.
     */
    private Map<String, ArrayList<DECalendarEvent2>> eventsHash = new HashMap<String, ArrayList<DECalendarEvent2>>();

    /**
     * Clears all existing entries first; each event is parsed with the older load and gets this
     * list as its owner.
     */
    public void load(JSONArray jsonList, SparseArray<DEStudent> studentsMap) throws JSONException {

        eventsHash.clear();
        int size = jsonList.length();

        for (int i = 0; i < size; i++) {

            JSONObject jsonItem = jsonList.getJSONObject(i);
            DECalendarEvent2 event = new DECalendarEvent2(this);

            event.load(jsonItem, studentsMap);
            String key = event.getStartDate().toString();

            ArrayList<DECalendarEvent2> list = eventsHash.get(key);

            if (list == null) {
                list = new ArrayList<DECalendarEvent2>();
            }

            list.add(event);
            eventsHash.put(key, list);
        }

    }

    /**
     * Removes by equals, and removes the key once its list empties, so getEventsOnDate then
     * returns null rather than an empty list.
     */
    public void removeEvent(String startDateString, DECalendarEvent event) {

        if (eventsHash.get(startDateString) != null) {
            if (eventsHash.get(startDateString).indexOf(event) >= 0) {
                eventsHash.get(startDateString).remove(event);
                if (eventsHash.get(startDateString).size() == 0) {
                    eventsHash.remove(startDateString);
                }
            }
        }
    }

    /**
     * The key given is used as is and is not checked against the event's own start date.
     */
    public void addEvent(String startDateString, DECalendarEvent2 event) {
        if (eventsHash.get(startDateString) == null) {
            eventsHash.put(startDateString, new ArrayList<>());
        }
        eventsHash.get(startDateString).add(event);
    }

    /**
     * Events are appended in HashMap iteration order, so dates do not come out sorted.
     */
    public void save(JSONArray jsonArray) throws Exception {

        for (ArrayList<DECalendarEvent2> events : eventsHash.values()) {

            for (DECalendarEvent2 event : events) {

                JSONObject jsonEvent = new JSONObject();
                event.save2(jsonEvent);

                jsonArray.put(jsonEvent);
            }
        }
    }

    /**
     * Returns the stored list itself, or null when no event starts on that date.
     */
    public ArrayList<DECalendarEvent2> getEventsOnDate(DEDate date) {

        String key = date.toString();
        return eventsHash.get(key);
    }

}
