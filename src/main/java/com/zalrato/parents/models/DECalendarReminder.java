/*
 * Holds one reminder as a lead time in minutes and maps the eight preset lead times to string
 * resources. The index used by getMinutesByIndex matches the order of getRemindersTextList, so a
 * picker built from that list can turn its selected position back into minutes. load and save move
 * the id and the minutes to and from JSON.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class DECalendarReminder {

    public static final int MINUTES_15   = 15;    // 00h15min
    public static final int MINUTES_30   = 30;    // 00h30min
    public static final int MINUTES_1_HOUR = 60;    // 01h00min
    public static final int MINUTES_2_HOUR = 120;    // 02h00min
    public static final int MINUTES_4_HOUR = 240;    // 04h00min
    public static final int MINUTES_8_HOUR = 480;    // 08h00min
    public static final int MINUTES_1_DAY  = 1440;   // 24h00min
    public static final int MINUTES_1_WEEK = 10080;  // 168h00min


    /**
     * Set only by load, so it stays 0 for reminders built in code and save writes it back as it
     * is.
     */
    private int idReminder;
    /**
     * Kept only in memory, since neither load nor save touches it.
     */
    private boolean isNew = false;
    /**
     * A new reminder defaults to one hour before.
     */
    private int minutes = MINUTES_1_HOUR;

    public DECalendarReminder() {
    }
    public DECalendarReminder(int minutes) {
        this.minutes = minutes;
    }

    public boolean isNew() {
        return isNew;
    }
    public void setNew(boolean aNew) {
        isNew = aNew;
    }


    public int getMinutes() {
        return minutes;
    }
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutesTextId() {
        return getMinuterTextId(minutes);
    }


    public void load(JSONObject objectReminder) throws Exception {
        // Both keys must be present and numeric, or JSONObject.getInt throws.
        idReminder = objectReminder.getInt("idCalendarReminder");
        minutes = objectReminder.getInt("minutes");
    }

    /**
     * Writes into the caller's object instead of making a new one, so these two keys merge with
     * whatever that object already holds.
     */
    public void save(JSONObject objectReminder) throws Exception {
        objectReminder.put("idCalendarReminder", idReminder);
        objectReminder.put("minutes", minutes);
    }


    /**
     * Any minute count other than the eight presets, such as 90, gets the generic reminder_any
     * text.
     */
    private static int getMinuterTextId(int minutes) {

        switch (minutes) {

            case MINUTES_15:   { return R.string.reminder_15_minutes; }
            case MINUTES_30:   { return R.string.reminder_30_minutes; }
            case MINUTES_1_HOUR:   { return R.string.reminder_1_hour; }
            case MINUTES_2_HOUR:   { return R.string.reminder_2_hour; }
            case MINUTES_4_HOUR:   { return R.string.reminder_4_hour; }
            case MINUTES_8_HOUR:   { return R.string.reminder_8_hour; }
            case MINUTES_1_DAY:    { return R.string.reminder_1_day; }
            case MINUTES_1_WEEK:   { return R.string.reminder_1_week; }

            default: {
                return R.string.reminder_any;
            }

        }
    }
    /**
     * Indexes 0 to 7 run from 15 minutes to one week. Anything else, for example -1 or 8, gives 0,
     * which getMinuterTextId then shows as reminder_any.
     */
    public static int getMinutesByIndex(int index) {

        switch (index) {
            case 0: { return MINUTES_15; }
            case 1: { return MINUTES_30; }
            case 2: { return MINUTES_1_HOUR; }
            case 3: { return MINUTES_2_HOUR; }
            case 4: { return MINUTES_4_HOUR; }
            case 5: { return MINUTES_8_HOUR; }
            case 6: { return MINUTES_1_DAY; }
            case 7: { return MINUTES_1_WEEK; }
            default: return 0;
        }

    }

    /**
     * Returns the eight labels in index order. For example, position 2 is the one-hour label and
     * getMinutesByIndex(2) gives 60.
     */
    public static ArrayList<String> getRemindersTextList(Context context) {

        ArrayList<String> reminderList = new ArrayList<>();

        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_15)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_30)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_1_HOUR)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_2_HOUR)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_4_HOUR)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_8_HOUR)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_1_DAY)));
        reminderList.add(context.getResources().getString(getMinuterTextId(MINUTES_1_WEEK)));

        return reminderList;

    }

}
