package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month header row of the calendar list, placed before the first date of its month.
 */
public class DECalendarMonth {

    /**
     * Header image of each month, January first.
     */
    private static final int[] MONTH_IMAGES = {
            R.color.calendar_month_01, R.color.calendar_month_02, R.color.calendar_month_03,
            R.color.calendar_month_04, R.color.calendar_month_05, R.color.calendar_month_06,
            R.color.calendar_month_07, R.color.calendar_month_08, R.color.calendar_month_09,
            R.color.calendar_month_10, R.color.calendar_month_11, R.color.calendar_month_12 };

    private final DEDate date;

    public DECalendarMonth(DEDate date) {
        this.date = date;
    }

    /**
     * True when the date is in this month of the same year.
     */
    public boolean isMonthOfDate(DEDate date) {
        Calendar month = this.date.toCalendar();
        Calendar other = date.toCalendar();
        return month.get(Calendar.YEAR) == other.get(Calendar.YEAR) && month.get(Calendar.MONTH) == other.get(Calendar.MONTH);
    }

    /**
     * Full month name and year, e.g. "março 2025".
     */
    public String getMonthName(Locale locale) {
        return new SimpleDateFormat("MMMM yyyy", locale).format(date.toCalendar().getTime());
    }

    public int getMonthResourceId() {
        return MONTH_IMAGES[date.toCalendar().get(Calendar.MONTH)];
    }
}
