/*
 * Groups calendar events under one DEDate and formats that date for display as a short month, a
 * short weekday and a two-digit day in a given locale. Days sort by the text form of their date.
 */
package com.zalrato.parents.models;

import android.util.SparseArray;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DECalendarDay implements Comparable<DECalendarDay> {

	DEDate date;
	ArrayList<DECalendarEvent2> events = new ArrayList<>();

	public DECalendarDay(DEDate date) {
		this.date = date;
	}

	public DEDate getDate() {
		return this.date;
	}

	/**
	 * Writes nothing to the given JSON.
	 */
	public void save(JSONObject json) throws JSONException {

	}

	/**
	 * Only the date is read; events are added separately through addEvent.
	 */
	public void load(JSONObject json, SparseArray<DEStudent> allStudentsGlobal) throws JSONException {

		JSONSafe jsonSafe = new JSONSafe(json);

		date = new DEDate(jsonSafe.getString("date"));

	}

	public String getShortMonth(Locale locale) {

		Calendar cal = date.toCalendar();
		SimpleDateFormat sm = new SimpleDateFormat("MMM", locale);
		String monthName = sm.format(cal.getTime());

		// Truncated to at most three characters.
		monthName = monthName.substring(0, Math.min(3, monthName.length()));

		return monthName;
	}

	public String getShortDay(Locale locale) {

		Calendar cal = date.toCalendar();
		SimpleDateFormat sm = new SimpleDateFormat("EEEE", locale);
		String dayName = sm.format(cal.getTime());

		// Weekday names are cut to three characters, e.g. Monday gives Mon.
		dayName = dayName.substring(0, 3);

		return dayName;
	}

	public String getDayNum(Locale locale) {

		Calendar cal = date.toCalendar();
		SimpleDateFormat format = new SimpleDateFormat("dd", locale);

		return format.format(cal.getTime());
	}

	public void addEvent(DECalendarEvent2 event) {
		events.add(event);
	}

	@Override
	public int compareTo(DECalendarDay o) {
		// Ordering compares the DEDate.toString() text, not calendar values.
		return date.toString().compareTo(o.date.toString());
	}

	/**
	 * Returns the live list, so changes made by callers affect this day.
	 */
	public ArrayList<DECalendarEvent2> getEvents() {
		return this.events;
	}


}
