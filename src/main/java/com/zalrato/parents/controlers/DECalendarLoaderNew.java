/*
 * Loads calendar events for a responsible from the calendar service over a date window. It lays
 * them into the shared DECalendarHolder, either as seven-day weeks or as a flat search list. Each
 * public load method sets fromDate, toDate and mode, then calls doExecute.
 * getInputServiceParameter turns those fields into the request. onServiceFinished parses the
 * events, merges rows that share an event id, and passes them to buildCalendarWeeks, where mode
 * decides whether weeks replace, append to or go in front of the holder's list. referenceDate is
 * updated along the way for callers that read getReferenceDate.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarHolder;
import com.zalrato.parents.models.DECalendarWeek;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DECalendarLoaderNew extends DEServiceCaller {

    /**
     * Shared model that receives the weeks or the search list; loadForPush, loadNextDates and
     * loadPreviousDates also read its current weeks to choose the next window.
     */
    private DECalendarHolder calendarHolder = null;
    /**
     * Sent as searchTerm only when non-null; search sets it and loadForPush sets it to an empty
     * string.
     */
    private String searchTerm = null;
    /**
     * Returned by getReferenceDate; set by the load methods and, in RESET mode, moved to the first
     * new or to-be-answered event that is found.
     */
    private DEDate referenceDate;
    /**
     * fromDate and toDate bound the window sent as startDate and endDate; buildCalendarWeeks also
     * starts its first week from fromDate.
     */
    private DEDate fromDate;
    private DEDate toDate;
    /**
     * Set by the last load call; it decides the extra filter flag in the request and how
     * buildCalendarWeeks merges the result into the holder.
     */
    private LoadMode mode;

    public enum LoadMode {
        PUSH,
        RESET,
        PREVIOUS,
        NEXT,
        SEARCH,
        FILTER
    }

    public DECalendarLoaderNew(Activity activity, DECalendarHolder calendarHolder) {
        super(activity, "calendarService", "getEventsForResponsible");

        this.calendarHolder = calendarHolder;
    }

    public LoadMode getMode() {
        return mode;
    }

    public DECalendarHolder getCalendarHolder() {
        return calendarHolder;
    }

    /**
     * Builds a window from the first day two months before the reference to the last day four
     * months after it. For example, 15 May minus two months is 15 March, set to day 1 gives 1
     * March; adding six months gives 1 September, set to its last day gives 30 September.
     */
    public void loadReferenceDate(DEDate referenceDate) {
        this.referenceDate = referenceDate;

        Calendar tmpDate = referenceDate.toCalendar();
        tmpDate.add(Calendar.MONTH, -2);
        tmpDate.set(Calendar.DATE, 1);
        DEDate fromDate = new DEDate(tmpDate);

        tmpDate.add(Calendar.MONTH, 6);
        tmpDate.set(Calendar.DATE, tmpDate.getActualMaximum(Calendar.DATE));
        DEDate toDate = new DEDate(tmpDate);

        this.fromDate = fromDate;
        this.toDate = toDate;

        mode = LoadMode.RESET;

        doExecute();
    }

    /**
     * Refetches the span the holder already shows, from the first week's start to the last week's
     * end, and rebuilds it; does nothing when the holder has no weeks.
     */
    public void loadForPush() {
        if (calendarHolder.getCalendarWeeks().size() > 0) {
            DECalendarWeek firstWeek = calendarHolder.getCalendarWeeks().get(0);
            DECalendarWeek lastWeek = calendarHolder.getCalendarWeeks().get(calendarHolder.getCalendarWeeks().size() - 1);

            // An empty string, unlike null, is still sent as the searchTerm field.
            searchTerm = "";
            this.fromDate = firstWeek.getFromDate();
            this.toDate = lastWeek.getToDate();

            mode = LoadMode.PUSH;

            doExecute();
        }
    }

    public void search(String searchTerm, DEDate fromDate, DEDate toDate) {
        this.searchTerm = searchTerm;
        this.fromDate = fromDate;
        this.toDate = toDate;
        mode = LoadMode.SEARCH;

        doExecute();
    }

    /**
     * Fetches the whole current year, 1 January to 31 December, with the pending-confirmation flag
     * set; the reply goes to the search list, not to weeks.
     */
    public void filter() {
        referenceDate = new DEDate();

        Calendar tmpDate = referenceDate.toCalendar();
        tmpDate.set(Calendar.MONTH, Calendar.JANUARY);
        tmpDate.set(Calendar.DATE, 1);
        DEDate fromDate = new DEDate(tmpDate);

        tmpDate.set(Calendar.MONTH, Calendar.DECEMBER);
        tmpDate.set(Calendar.DATE, 31);
        DEDate toDate = new DEDate(tmpDate);

        this.fromDate = fromDate;
        this.toDate = toDate;

        mode = LoadMode.FILTER;

        doExecute();
    }

    /**
     * 98 days is exactly 14 weeks, so the windows for next and previous dates start and end on
     * existing week boundaries.
     */
    private int getDaysOffset() {
        return 98;
    }

    /**
     * Requires at least one week in the holder, or the get throws. The new window starts the day
     * after the last week ends: a last week ending 6 April gives 7 April to 14 July.
     */
    public void loadNextDates() {
        DECalendarWeek lastWeek = calendarHolder.getCalendarWeeks().get(calendarHolder.getCalendarWeeks().size() - 1);
        referenceDate = lastWeek.getFromDate();

        Calendar tmpDate = lastWeek.getToDate().toCalendar();
        // Adding to DAY_OF_WEEK moves the date by one day, the same as adding to DATE.
        tmpDate.add(Calendar.DAY_OF_WEEK, 1);
        fromDate = new DEDate(tmpDate);
        referenceDate = fromDate;

        tmpDate.add(Calendar.DATE, getDaysOffset());
        toDate = new DEDate(tmpDate);

        mode = LoadMode.NEXT;

        doExecute();
    }

    /**
     * Requires at least one week. The window is the 98 days just before the first week: a first
     * week starting 7 October gives 1 July to 6 October.
     */
    public void loadPreviousDates() {
        DECalendarWeek firstWeek = calendarHolder.getCalendarWeeks().get(0);

        Calendar tmpDate = firstWeek.getFromDate().toCalendar();
        tmpDate.add(Calendar.DATE, -getDaysOffset());
        fromDate = new DEDate(tmpDate);

        tmpDate.add(Calendar.DATE, getDaysOffset() - 1);
        toDate = new DEDate(tmpDate);

        mode = LoadMode.PREVIOUS;

        doExecute();

        // After the request is issued, referenceDate becomes two days before the old first week's
        // start.
        tmpDate = firstWeek.getFromDate().toCalendar();
        tmpDate.add(Calendar.DATE, -2);
        referenceDate = new DEDate(tmpDate);

    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputParameter = new JSONObject();
        inputParameter.put("registerCode", getRegisterCode());
        if (searchTerm != null) {
            inputParameter.put("searchTerm", searchTerm);
        }
        inputParameter.put("startDate", fromDate.toString());
        inputParameter.put("endDate", toDate.toString());

        // Only the yearly filter asks the service for events with a pending confirmation.
        if (mode == LoadMode.FILTER) {
            inputParameter.put("fetchConfirmationStatusPending", true);
        }

        return inputParameter;
    }

    /**
     * Linear scan by id; returns null when no event in the list has that id.
     */
    private DECalendarEvent2 getEventById(ArrayList<DECalendarEvent2> events, int idEvent) {

        for (DECalendarEvent2 event:events) {
            if (event.getIdEvent() == idEvent) {
                return event;
            }
        }
        return null;
    }

    /**
     * Rows that share an idEvent become one event. Later rows are merged into the first one
     * through mergeEvent, so the list keeps first-seen order with no duplicate ids.
     */
    private ArrayList<DECalendarEvent2> loadEvents(JSONArray array) throws Exception {
        ArrayList<DECalendarEvent2> events = new ArrayList<DECalendarEvent2>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonEvent = array.getJSONObject(i);
            DECalendarEvent2 calendarEvent2 = new DECalendarEvent2();
            calendarEvent2.load2(jsonEvent);

            DECalendarEvent2 existingEvent = getEventById(events, calendarEvent2.getIdEvent());
            if (existingEvent != null) {
                existingEvent.mergeEvent(calendarEvent2);
                continue;
            }

            events.add(calendarEvent2);
        }

        return events;
    }

    private void buildCalendarWeeks(ArrayList<DECalendarEvent2> eventList) {
        Calendar tmpWeek = fromDate.toCalendar();
        Calendar toWeek = null;
        DEDate fromWeek = null;
        DEDate toWeekDate = null;
        int idxPrevious = 0;
        boolean searchReferenceDateDone = false;

        // Search and filter results skip week building and go to the holder's flat list.
        if (mode == LoadMode.SEARCH || mode == LoadMode.FILTER) {
            calendarHolder.buildSearchList(eventList);
            return;
        }

        // Only full rebuilds clear the list and move the start to the Sunday of fromDate's
        // calendar week. NEXT and PREVIOUS start exactly at fromDate, which their callers already
        // place on a week boundary.
        if (mode == LoadMode.RESET || mode == LoadMode.PUSH) {
            calendarHolder.getCalendarWeeks().clear();
            tmpWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        toWeek = toDate.toCalendar();
        // Each pass makes one week from tmpWeek to six days later, then advances tmpWeek by seven
        // days; the loop stops once the next start is not before toDate.
        while (tmpWeek.compareTo(toWeek) < 0) {
            fromWeek = new DEDate(tmpWeek);
            tmpWeek.add(Calendar.DATE, 6);
            toWeekDate = new DEDate(tmpWeek);
            tmpWeek.add(Calendar.DATE, 1);

            DECalendarWeek calendarWeek = new DECalendarWeek(fromWeek, toWeekDate);

            for (DECalendarEvent2 event:eventList) {
                //Populates the calendar week with event and contents
                if (calendarWeek.checkAndAddEvent(event)) {
                    // During a reset, the first accepted event that is new or waits for the user's
                    // answer sets referenceDate; weeks are scanned in date order.
                    if (!searchReferenceDateDone && mode == LoadMode.RESET) {
                        if (event.isNew() || event.userShouldAnswer()) {
                            referenceDate = event.getStartDate();
                            searchReferenceDateDone = true;
                        }
                    }
                }
            }

            switch (mode) {
                case RESET:
                case PUSH:
                case NEXT:
                    calendarHolder.getCalendarWeeks().add(calendarWeek);
                    break;
                // Previous weeks are inserted at increasing indexes from zero, so they land before
                // the existing weeks in chronological order.
                case PREVIOUS:
                    calendarHolder.getCalendarWeeks().add(idxPrevious, calendarWeek);
                    ++idxPrevious;
                    break;
            }
        }

        calendarHolder.buildCalendarList();
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameters) throws Exception {
        ArrayList<DECalendarEvent2> calendarEventList = null;

        // A failed response still builds weeks from an empty list, so a reset leaves empty weeks
        // for the window.
        if (serviceResponse.isResponseOk()) {
            JSONObject data = parameters.getJSONObject("data");
            JSONArray array = data.getJSONArray("events");
            calendarEventList = loadEvents(array);
        } else {
            calendarEventList = new ArrayList<DECalendarEvent2>();
        }

        buildCalendarWeeks(calendarEventList);
    }

    public DEDate getReferenceDate() {
        return referenceDate;
    }

    @Override
    protected String getServiceAddress() {
        return "https://school-services.example/services/calendar/calendarService.php";
    }

}
