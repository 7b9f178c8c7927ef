/*
 * Models one calendar week between two inclusive dates, together with the days inside it that
 * carry events. checkAndAddEvent places an event on every day where its span overlaps the week,
 * creating days on demand through getDay and keeping them sorted. checkAndRemoveEvent undoes that
 * by event id and drops days left empty. isMonthEnd and getMonthSeparatorDate tell
 * DECalendarHolder where a month separator row goes.
 */
package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class DECalendarWeek {

    DEDate fromDate;
    DEDate toDate;

    /**
     * Holds only days that have events; getDay adds them and checkAndRemoveEvent removes them once
     * they are emptied.
     */
    ArrayList<DECalendarDay> days = new ArrayList<>();

    public DECalendarWeek(DEDate fromDate, DEDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public ArrayList<DECalendarDay> getDays() { return days; }
    public DEDate getFromDate() { return fromDate; }
    public DEDate getToDate() { return toDate; }


    public String getFormatedText(Locale locale) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("d", locale);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", locale);

        Calendar cFrom = fromDate.toCalendar();
        String fromDay = dayFormat.format(cFrom.getTime());
        String fromMonth = monthFormat.format(cFrom.getTime());

        Calendar cTo = toDate.toCalendar();
        String toDay = dayFormat.format(cTo.getTime());
        String toMonth = monthFormat.format(cTo.getTime());


        if (fromMonth.equals(toMonth)) {
            // Same month gives text like "3 - 9 Mar"; the month name is cut to at most three characters.
            return String.format("%s - %s %s", fromDay, toDay, fromMonth.substring(0, Math.min(3, fromMonth.length())));
        }

        // When the week spans two months the text reads like "28 Feb - 6 Mar" in an English
        // locale, with each month name cut to three characters.
        return String.format("%s %s - %s %s", fromDay, fromMonth.substring(0, Math.min(3, fromMonth.length())), toDay, toMonth.substring(0, Math.min(3, toMonth.length())));
    }


    /**
     * Gives the day after the week's last date; for example, a week ending 31 March gives 1 April.
     */
    public DEDate getMonthSeparatorDate() {
        Calendar c = toDate.toCalendar();
        c.add(Calendar.DATE, 1);
        return new DEDate(c);
    }
    /**
     * Compares the month of the first day with the month of the day after the last. A week of
     * 25–31 March is therefore a month end, and so is 26 Feb–4 Mar, because February differs from
     * the March of 5 March.
     */
    public boolean isMonthEnd() {
        return (fromDate.getMonth() != getMonthSeparatorDate().getMonth());
    }


    /**
     * Finds the day whose date text matches, creating and appending one when none exists, so
     * callers always get a day to add to. An appended day stays out of order until
     * checkAndAddEvent sorts.
     */
    private DECalendarDay getDay(DEDate date) {

        DECalendarDay calendarDay = null;
        for (DECalendarDay day : days) {
            if (day.date.toString().equals(date.toString())) {
                calendarDay = day;
            }
        }

        if (calendarDay == null) {
            calendarDay = new DECalendarDay(date);
            days.add(calendarDay);
        }

        return calendarDay;

    }

    private DECalendarEvent2 getEventWithId(int idEvent) {
        for (DECalendarDay day : days) {
            for (DECalendarEvent2 event : day.getEvents()) {
                if (event.getIdEvent() == idEvent) {
                    return event;
                }
            }
        }
        return null;
    }


    public void checkAndRemoveEvent(DECalendarEvent2 event) {

        // The event's span is checked against the week, and every day of the week is scanned for the id.
        String eventDate = event.getStartDate().toString();
        String eventEndDate = event.getEndDate().toString();
        String weekFromDate = fromDate.toString();
        String weekToDate = toDate.toString();

        if ((eventEndDate.compareTo(weekFromDate) >= 0) && (eventDate.compareTo(weekToDate) <= 0)) {

            // Walks backwards so that removing an entry does not shift the indexes still to visit.
            // Only the first match on each day is removed, and any day left with no events is
            // dropped.
            for (int i = (days.size() - 1); i >= 0; i--) {
                DECalendarDay day = days.get(i);

                for (int iEvent = (day.getEvents().size() - 1); iEvent >= 0; iEvent--) {
                    if (day.getEvents().get(iEvent).getIdEvent() == event.getIdEvent()) {
                        day.getEvents().remove(iEvent);
                        break;
                    }
                }

                if (day.getEvents().size() == 0) {
                    days.remove(i);
                }

            }

        }

    }

    public boolean checkAndAddEvent(DECalendarEvent2 event) {

        boolean isToAdd = false;

        String eventStartDate = event.getStartDate().toString();
        String eventEndDate = event.getEndDate().toString();
        String weekFromDate = fromDate.toString();
        String weekToDate = toDate.toString();

        // Overlap test on the date text: the event is kept when it ends on or after the week start
        // and starts on or before the week end.
        if ((eventEndDate.compareTo(weekFromDate) >= 0) && (eventStartDate.compareTo(weekToDate) <= 0)) {

            Calendar calendarLoop;
            // The loop starts at whichever is later, the week start or the event start. For
            // example, a week of 3–9 March and an event of 1–4 March start the loop on 3 March and
            // add the event to 3 and 4 March.
            if (eventStartDate.compareTo(weekFromDate) <= 0) {
                calendarLoop = this.fromDate.toCalendar();
            } else {
                calendarLoop = event.getStartDate().toCalendar();
            }

            Calendar calendarEnd = event.getEndDate().toCalendar();
            Calendar calendarEndWeek = this.toDate.toCalendar();

            while ((calendarLoop.getTimeInMillis() <= calendarEnd.getTimeInMillis()) && (calendarLoop.getTimeInMillis() <= calendarEndWeek.getTimeInMillis())) {
                getDay(new DEDate(calendarLoop)).addEvent(event);
                calendarLoop.add(Calendar.DATE, 1);
                isToAdd = true;
            }


        }

        if (isToAdd) {
            // Re-sorts only when a day may have been appended, using DECalendarDay's natural
            // order.
            Collections.sort(days);
            return true;
        }

        return false;
    }

    public boolean contains(DEDate date) {

        String text = date.toString();
        String weekFromDate = fromDate.toString();
        String weekToDate = toDate.toString();

        // Inclusive at both ends, comparing date text as the other checks here do.
        return ((text.compareTo(weekFromDate) >= 0) && (text.compareTo(weekToDate) <= 0));

    }
}
