/*
 * Turns a month into a flat list of grid cells for an Android adapter: seven weekday headers, then
 * numbered days of the previous month, the month's own days, and a few days of the next month.
 * `displayDate` picks the month shown and `currentDate` the highlighted day. `setDisplayDate`,
 * `nextMonth`, `prevMonth` and `setCurrentDate` rebuild the list, redraw it and tell the listener.
 * `getView` draws each cell by its type, and the inner `CalendarDay` reads the adapter's
 * `displayDate` and `eventList` to work out its own date and its event count for the dot.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarEventList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DECalendarAdapterNew extends BaseAdapter {
    /**
     * Indexed by zero-based month (0 to 11) and filled in the constructor; the leap-year day is
     * added later in `buildMonthDaysList`, not stored here.
     */
    private final int[] DAYS_OF_MONTH = new int [12];
    private final Context context;
    private List<CalendarDay>  list;
    private DEDateChangeListener dateChangeListener = null;
    /**
     * `Calendar.DAY_OF_WEEK` counts Sunday as 1, so subtracting this gives the number of leading
     * filler cells before day 1 (Sunday gives 0, Saturday gives 6).
     */
    private static final int DAY_OFFSET = 1;

    /**
     * Both dates start as fresh `DEDate` instances; `displayDate` is the month on screen,
     * `currentDate` the day drawn with the highlight.
     */
    private DEDate displayDate = new DEDate();
    private DEDate currentDate = new DEDate();

    private DECalendarEventList eventList = null;

    public DECalendarAdapterNew(Context context) {
        DAYS_OF_MONTH[0] = 31; //January
        DAYS_OF_MONTH[1] = 28; //February
        DAYS_OF_MONTH[2] = 31; //March
        DAYS_OF_MONTH[3] = 30; //April
        DAYS_OF_MONTH[4] = 31; //May
        DAYS_OF_MONTH[5] = 30; //June
        DAYS_OF_MONTH[6] = 31; //July
        DAYS_OF_MONTH[7] = 31; //August
        DAYS_OF_MONTH[8] = 30; //September
        DAYS_OF_MONTH[9] = 31; //October
        DAYS_OF_MONTH[10] = 30; //November
        DAYS_OF_MONTH[11] = 31; //December

        this.context = context;
        this.list = new ArrayList<>();
        displayDate.setDay(1); //First day of month
        // The grid is built at once, so `getCount` and `getView` work before any setter is called.
        buildMonthDaysList();
    }

    /**
     * Out-of-range positions, headers and neighbour-month fillers are ignored. Otherwise
     * `currentDate` is changed in place from the cell's number plus the displayed month and year,
     * so the listener gets the same object the adapter keeps.
     */
    public void selectDayByPosition(int position) {
        if ( (position >= 0) && (position < list.size()) ) {
            CalendarDay day = list.get(position);
            if (day.getDayType() == CalendarDay.TYPE_DAY) {
                // `TYPE_DAY` cells always hold the plain number text built in
                // `buildMonthDaysList`, so this parse succeeds for them.
                currentDate.setDay(Integer.valueOf(day.getValue()));
                currentDate.setMonth(displayDate.getMonth());
                currentDate.setYear(displayDate.getYear());
                if (dateChangeListener != null)
                    dateChangeListener.onCurrentDateChanged(currentDate);
                notifyDataSetChanged();
            }
        }
    }


    /*
        Get the number of days of an specific month
        This shit doesnt work for february
     */
    public int getNumberOfDaysOfMonth(int month) {
        // `month` is zero-based; a value outside 0 to 11 throws `ArrayIndexOutOfBoundsException`.
        return DAYS_OF_MONTH[month];
    }

    @Override
    public CalendarDay getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    private void buildMonthDaysList() {
        // `month` is one-based in this method, so every table lookup below subtracts 1 again.
        int month = displayDate.getMonth() + 1;
        int year = displayDate.getYear();
        int numberOfDays;
        int numberOfDaysBefore;
        list.clear();
        numberOfDays = getNumberOfDaysOfMonth(month - 1);
        GregorianCalendar gcal = new GregorianCalendar(year, (month - 1), 1);

        // find out number of days of previous month
        if(month-1 == 11){
            numberOfDaysBefore = getNumberOfDaysOfMonth(month-1 - 1);
        }else if(month-1 == 0){
            numberOfDaysBefore = getNumberOfDaysOfMonth(12 -1);
        }else{
            numberOfDaysBefore = getNumberOfDaysOfMonth(month-1 - 1);
        }

        // find out in which day of weeek month starts
        int dayOfWeek = gcal.get(GregorianCalendar.DAY_OF_WEEK) - DAY_OFFSET;
        // In a leap year one day is added to February itself, or to the previous-month count when
        // March is shown. For example, March 2024 starts on a Friday: `DAY_OF_WEEK` is 6,
        // `dayOfWeek` is 5, and the fillers run from 29 - 5 + 1 = 25 to 29.
        if(gcal.isLeapYear(gcal.get(GregorianCalendar.YEAR))){
            if(month  == 2){
                ++numberOfDays;
            }else if(month  == 3){
                ++numberOfDaysBefore;
            }
        }

        // adding the weekNames label at the top
        list.add(new CalendarDay(context.getString(R.string.sunday)));
        // Headers fill positions 0 to 6 in Sunday-first order, so column alignment of the
        // following cells depends on the seven-cell row width.
        list.add(new CalendarDay(context.getString(R.string.monday)));
        list.add(new CalendarDay(context.getString(R.string.tuesday)));
        list.add(new CalendarDay(context.getString(R.string.wednesday)));
        list.add(new CalendarDay(context.getString(R.string.thursday)));
        list.add(new CalendarDay(context.getString(R.string.friday)));
        list.add(new CalendarDay(context.getString(R.string.saturday)));

        // adding last days of past month to the current month grid
        for (int i = 0; i < dayOfWeek; i++) {
            // Fillers count up to the previous month's last day. With 31 days before and
            // `dayOfWeek` 3, they read 29, 30, 31.
            list.add(new CalendarDay(CalendarDay.TYPE_INVALID, String.valueOf(numberOfDaysBefore
                    - dayOfWeek + DAY_OFFSET + i)));
        }

        // adding the days of the month to the grid list
        for (int i = 1; i <= numberOfDays; i++) {
            // Day cells hold "1" to `numberOfDays`; only these become selectable or highlighted.
            CalendarDay calDay = new CalendarDay(CalendarDay.TYPE_DAY, String.valueOf(i));
            list.add(calDay);
        }

        // adding next month days left in grid
        int tailItems = 0;
        // The bound `list.size() % 7` is recomputed against the growing list on each pass. For
        // example, with 40 cells, 40 % 7 is 5, so one cell is added; 41 % 7 is 6, so a second is
        // added; then 42 % 7 is 0 and the loop stops with two tail cells.
        while (tailItems < list.size() % 7)
            list.add(new CalendarDay(CalendarDay.TYPE_INVALID, String.valueOf(++tailItems)));
    }

    /**
     * On API 23 and later the theme-aware `getColor` overload is used; older levels use the
     * one-argument form.
     */
    private int getColor(int colorID, Context context) {
        Resources res = context.getResources();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return res.getColor(colorID, context.getTheme());
        else
            return res.getColor(colorID);
    }

    /**
     * A view is inflated only when `convertView` is null. The two view types declared in
     * `getViewTypeCount` keep recycled header rows and day rows apart, so the layout always
     * matches the cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CalendarDay calendarDay = list.get(position);
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (calendarDay.getDayType() == CalendarDay.TYPE_HEADER) {
                row = inflater.inflate(R.layout.row_calendar_header, parent, false);
            } else {
                row = inflater.inflate(R.layout.row_calendar_day, parent, false);
            }
        }
        final TextView textView = (TextView) row.findViewById(R.id.textViewDay);
        textView.setText(calendarDay.getValue());
        final Context textViewContext = textView.getContext();

        switch (calendarDay.getDayType()) {
            case CalendarDay.TYPE_HEADER:
                textView.setVisibility(View.VISIBLE);
                break;

            case CalendarDay.TYPE_INVALID:
                // Fillers keep their number as text but hide it, and their row background is
                // cleared.
                row.setBackgroundResource(0);
                textView.setVisibility(View.INVISIBLE);
                break;

            case CalendarDay.TYPE_DAY:
                final TextView label = textView;
                label.setVisibility(View.VISIBLE);

                int markerInt = Integer.valueOf(calendarDay.getValue());

                // A cell is highlighted only when its day, the displayed month and the displayed
                // year all match `currentDate`. The else branch resets colour and background
                // because rows are recycled.
                if ((markerInt == currentDate.getDay()) &&
                        (displayDate.getMonth() == currentDate.getMonth()) &&
                        (displayDate.getYear() == currentDate.getYear())) {

                    label.setTextColor(getColor(R.color.system_font_light, textViewContext));
                    label.setBackgroundResource(R.drawable.round_calendar_day_shape);
                } else {

                    label.setTextColor(getColor(R.color.system_font_dark, textViewContext));
                    label.setBackgroundResource(0);

                }
                break;
        }

        //Marca no dia se possui eventos (atividades)
        View dot = row.findViewById(R.id.viewEvents);
        // The header layout may lack `viewEvents`, hence the null check. Headers and fillers
        // always count 0 events because `getDate` returns null for them.
        if (dot != null)
            dot.setVisibility( (calendarDay.getNumEvents() == 0) ? View.INVISIBLE : View.VISIBLE );
        return row;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the header layout and type 1 is every other cell, matching `getItemViewType`.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position).getDayType() == CalendarDay.TYPE_HEADER) ? 0 : 1;
    }

    /*
        Calendar Day class!
     */
    public class CalendarDay {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_DAY = 1;
        public static final int TYPE_INVALID = 2;
        private int dayType;
        private String value;

        public CalendarDay(int type, String day) {
            dayType = TYPE_HEADER;
            value = "";
            dayType = type;
            value = day;
        }

        public CalendarDay(String day) {
            dayType = TYPE_HEADER;
            value = "";
            dayType = TYPE_HEADER;
            value = day;
        }

        public final String getValue() {
            return value;
        }

        /**
         * The date is derived from the adapter's current `displayDate` on each call, not stored.
         * It is null for anything but a `TYPE_DAY` cell.
         */
        public final DEDate getDate() {
            if (dayType == TYPE_DAY) {
                DEDate date = new DEDate(displayDate.toCalendar());
                date.setDay(Integer.valueOf(value));
                return date;
            } else {
                return null;
            }
        }

        public final void setValue(String val) {
            value = val;
        }

        /**
         * Returns null when the cell has no date, no event list is set, or the list reports
         * nothing for that date.
         */
        public final ArrayList<DECalendarEvent2> getEvents() {
            DEDate date = getDate();
            if (   (date != null) &&
                    (eventList != null) &&
                    (eventList.getEventsOnDate(date) != null) ) {
                return eventList.getEventsOnDate(date);
            } else {
                return null;
            }
        }

        public final ArrayList<DECalendarEvent2> getSchoolEvents() {
            return null;
        }

        /**
         * The second list is added only when it is a different instance, so the same list is not
         * counted twice. With `getSchoolEvents` returning null, the total is the size of
         * `getEvents`.
         */
        public final Integer getNumEvents() {
            int total = 0;
            ArrayList<DECalendarEvent2> events = getEvents();
            ArrayList<DECalendarEvent2> schoolEvents = getSchoolEvents();
            if (events != null)
                total = events.size();
            if ( schoolEvents != null && schoolEvents != events )
                total += schoolEvents.size();
            return total;
        }

        public int getDayType() {
            return dayType;
        }

        public void setDayType(int type) {
            dayType = type;
        }
    }

    public DEDateChangeListener getDateChangeListener() {
        return dateChangeListener;
    }

    public void setDateChangeListener(DEDateChangeListener dateChangeLister) {
        this.dateChangeListener = dateChangeLister;
    }

    public DEDate getCurrentDate() {
        return currentDate;
    }

    /**
     * A date in another month or year moves the display to the first of that month, which rebuilds
     * and notifies through `setDisplayDate`. Otherwise only a redraw is needed.
     * `onCurrentDateChanged` is not fired here.
     */
    public void setCurrentDate(DEDate currentDate) {
        this.currentDate = currentDate;
        if ( (currentDate.getMonth() != displayDate.getMonth()) ||
                (currentDate.getYear() != displayDate.getYear()) ) {
            Calendar calendar = currentDate.toCalendar();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            setDisplayDate(new DEDate(calendar));
        } else {
            notifyDataSetChanged();
        }
    }

    public DEDate getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(DEDate displayDate) {
        this.displayDate = displayDate;
        // The list must be rebuilt before `notifyDataSetChanged`, so the view reads the new
        // month's cell count.
        buildMonthDaysList();
        notifyDataSetChanged();
        if (dateChangeListener != null)
            dateChangeListener.onDisplayDateChanged(displayDate);
    }

    /**
     * `displayDate` is changed in place, then passed back through `setDisplayDate` for the rebuild
     * and the listener. December (11) becomes January (0) of the next year.
     */
    public void nextMonth() {
        if ( (displayDate.getMonth() + 1) >= 12) {
            displayDate.setMonth(0);
            displayDate.setYear(displayDate.getYear() + 1);
        } else {
            displayDate.setMonth(displayDate.getMonth() + 1);
        }
        setDisplayDate(displayDate);
    }

    /**
     * January (0) wraps to December (11) of the year before.
     */
    public void prevMonth() {
        int newMonth = displayDate.getMonth() - 1;
        if (newMonth >= 0) {
            displayDate.setMonth((newMonth < 0) ? 0 : newMonth);
        } else {
            displayDate.setMonth(11);
            displayDate.setYear(displayDate.getYear() - 1);
        }
        setDisplayDate(displayDate);
    }

    public DECalendarEventList getEventList() {
        return eventList;
    }

    /**
     * Only a redraw is needed, because each cell looks up its events at draw time.
     */
    public void setEventList(DECalendarEventList eventList) {
        this.eventList = eventList;
        notifyDataSetChanged();
    }

    public interface DEDateChangeListener {
        void onCurrentDateChanged(DEDate newDate);
        void onDisplayDateChanged(DEDate newDate);
    }

}
