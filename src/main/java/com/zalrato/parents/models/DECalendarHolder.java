/*
 * Builds the flat row list a calendar view shows, mixing weeks, days, month separators, loading
 * blocks and no-result rows as plain Objects. buildCalendarList turns calendarWeeks into rows, and
 * buildSearchList replaces them with one day row per found event.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

public class DECalendarHolder {

    private ArrayList<DECalendarWeek> calendarWeeks = new ArrayList<>();
    private ArrayList<Object> calendarList = new ArrayList<>();

    public ArrayList<DECalendarWeek> getCalendarWeeks() {
        return calendarWeeks;
    }
    public ArrayList<Object> getCalendarList() {
        return calendarList;
    }


    /**
     * Each week is followed by its days and, when it ends a month, by a separator dated the day
     * after the week. Loading blocks frame the rows, or stand alone when there are no weeks.
     */
    public void buildCalendarList() {

        this.calendarList.clear();

        if (calendarWeeks.size() > 0) {

            this.calendarList.add(new DELoadingBlock());
            for (DECalendarWeek week : calendarWeeks) {
                this.calendarList.add(week);
                for (DECalendarDay day : week.getDays()) {
                    this.calendarList.add(day);
                }
                if (week.isMonthEnd()) {
                    DECalendarMonth separator = new DECalendarMonth(week.getMonthSeparatorDate());
                    this.calendarList.add(separator);
                }

            }
            this.calendarList.add(new DELoadingBlock());

        } else {

            this.calendarList.add(new DELoadingBlock());

        }

    }

    public void buildSearchList(ArrayList<DECalendarEvent2> events) {

        this.calendarList.clear();
        for (DECalendarEvent2 event : events) {
            // A fresh day is made for each event, so two results on the same date give two
            // separate rows.
            DECalendarDay day = new DECalendarDay(event.getStartDate());
            day.addEvent(event);
            this.calendarList.add(day);
        }
        // A search that finds nothing shows a single no-result row.
        if (events.isEmpty()) {
            this.calendarList.add(new DENoSearchResult());
        }

    }
}
