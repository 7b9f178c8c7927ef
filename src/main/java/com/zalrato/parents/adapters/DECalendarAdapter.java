/*
 * Builds a month grid for a seven-column calendar: seven weekday headers, blank cells for the days
 * before the 1st, the days of the displayed month, and padding cells after them. displayDate holds
 * the month on screen, with a 0-based month, and currentDate holds the selected day.
 * buildMonthDaysList fills the CalendarDay list from displayDate, and getView picks a row layout
 * for each cell from its type, the selection and today. CalendarDay cells read the shared
 * eventList to decide their event markers, and date changes are reported through
 * DEDateChangeListener. Month navigation moves displayDate, resets the selection, then rebuilds
 * the grid through setDisplayDate.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DECalendarConfirmation;
import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class DECalendarAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Cells in grid order: the 7 headers first, then day cells row by row, so position 7 is the
	 * first cell of the first week.
	 */
	private final List<CalendarDay> list;

	/**
	 * Days per month indexed by 0-based month; February holds 28, and the leap-year day is added
	 * in buildMonthDaysList.
	 */
	private final int[] DAYS_OF_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	/**
	 * Subtracted from Calendar.DAY_OF_WEEK, where Sunday is 1, so a month starting on a Sunday
	 * gets no leading blank cells.
	 */
	private static final int DAY_OFFSET = 1;
	
    private DEDateChangeListener dateChangeListener = null;
	private DEDate displayDate = new DEDate();
	private DEDate currentDate = new DEDate();
	
	private DECalendarEvents eventList = null;

	public DECalendarAdapter(Context _context) {
		super();
		context = _context;
		list = new ArrayList<CalendarDay>();
		displayDate.setDay(1);
		buildMonthDaysList();
	}
	
	/**
	 * Only day cells of the shown month change the selection; headers, blank padding cells and
	 * out-of-range positions are ignored. The selected day takes the cell's number with
	 * displayDate's month and year, the listener is told, and the grid redraws so the selected
	 * layout moves.
	 */
	public void selectDayByPosition(int position) {
		
		if ( position < 0 || position >= list.size() )
			return;
		
		CalendarDay cp = list.get(position);

		if ( cp.getDayType() == CalendarDay.TYPE_DAY_DEFAULT ||
			 cp.getDayType() == CalendarDay.TYPE_DAY_WEEKEND ) {

			this.currentDate.setDay( Integer.valueOf(cp.getValue()) );
			this.currentDate.setMonth( displayDate.getMonth() );
			this.currentDate.setYear( displayDate.getYear() );
			
			if ( this.dateChangeListener != null )
				this.dateChangeListener.onCurrentDateChanged(this.currentDate);

			this.notifyDataSetChanged();

		}		
		
	}

	public int getNumberOfDaysOfMonth(int i) {
		return DAYS_OF_MONTH[i];
	}

	@Override
	public CalendarDay getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * One grid cell: a weekday header, a day of the displayed month, or a blank padding cell;
	 * value is the text shown, either a header name or a day number.
	 */
	public class CalendarDay {
		
		public static final int TYPE_HEADER_DEFAULT = 0;
		public static final int TYPE_HEADER_WEEKEND = 1;
		public static final int TYPE_DAY_DEFAULT = 2;
		public static final int TYPE_DAY_WEEKEND = 3;
		public static final int TYPE_DAY_EMPTY = 4;
		
		private int dayType = TYPE_HEADER_DEFAULT;
		private String value = "";
		private Boolean isWeekend = false;
		
		public CalendarDay(int dayType, String value) {
			this.dayType = dayType;
			this.value = value;
		}
		
		public CalendarDay(String value) {
			this.dayType = TYPE_HEADER_DEFAULT;
			this.value = value;
			this.isWeekend = false;
		}
		
		public CalendarDay(String value, Boolean isWeekend) {
			this.dayType = isWeekend ? TYPE_HEADER_WEEKEND : TYPE_HEADER_DEFAULT;
			this.value = value;
			this.isWeekend = isWeekend;
		}

		/**
		 * Reads the weekday from a calendar positioned on that day, so Saturday and Sunday become
		 * TYPE_DAY_WEEKEND.
		 */
		public CalendarDay(String value, GregorianCalendar calendar) {
			this.value = value;
			this.isWeekend = (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
							  calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
			
			this.dayType = this.isWeekend() ? TYPE_DAY_WEEKEND : TYPE_DAY_DEFAULT;
			
		}

		public final String getValue() {
			return value;
		}
		
		/**
		 * Day cells get a copy of the displayed month's date with the day replaced by the cell
		 * number, e.g. cell "14" while March is shown gives March 14; header and blank cells
		 * return null.
		 */
		public final DEDate getDate() {
			
			if ( this.dayType == TYPE_DAY_DEFAULT ||
				 this.dayType == TYPE_DAY_WEEKEND ) {
				
				DEDate d = new DEDate( DECalendarAdapter.this.displayDate.toCalendar() );
				d.setDay( Integer.valueOf(this.value) );
				return d;
				
			}
			return null;			
		}

		public final void setValue(String value) {
			this.value = value;
		}

		/**
		 * Null for headers and blank cells, or while no event list has been set; otherwise the
		 * events that eventList holds for this cell's date.
		 */
		public final ArrayList<DECalendarEvent> getEvents() {
			
			DEDate dt = this.getDate();
						
			if ( dt != null && DECalendarAdapter.this.eventList != null ) {
				return DECalendarAdapter.this.eventList.getEventsOnDate(dt);
			}
			
			return null;
						
		}

		public final Integer getNumEventsTotal() {
			
			ArrayList<DECalendarEvent> list = this.getEvents();
			
			if ( list == null ) 
				return 0;
			else
				return list.size();
		}

		/**
		 * Adds up each event's unread notification count, so one event can contribute more than
		 * one; 0 when getEvents gives null.
		 */
		public final Integer getNumEventsUnread() {
			
			ArrayList<DECalendarEvent> list = this.getEvents();
			Integer unreadTotal = 0;
			
			if ( list != null ) {
				for ( DECalendarEvent ev : list ) {
					unreadTotal += ev.getUnreadNotification();
				}
			}
			
			return unreadTotal;
		}
		
		public int getDayType() {
			return dayType;
		}

		public void setDayType(int dayType) {
			this.dayType = dayType;
		}
		
		public Boolean isWeekend() {
			return this.isWeekend;
		}		
		
	}

	/**
	 * Rebuilds from scratch: clears the list, adds the 7 headers with Sunday and Saturday marked
	 * as weekend, then the leading blanks, the month's days and the trailing padding.
	 */
	private void buildMonthDaysList() {

		int month = this.displayDate.getMonth();
		int year = this.displayDate.getYear();

		// month becomes 1-based here, and monthIndex below returns it to 0-based for DAYS_OF_MONTH
		// and GregorianCalendar.
		month += 1;

		list.clear();
		
		int monthIndex = month - 1;
		int days = getNumberOfDaysOfMonth( monthIndex );

		GregorianCalendar cal = new GregorianCalendar( year, monthIndex, 1 );
		
		int prevMonthDays = 0;
		
		// Previous month length: January (index 0) wraps to December (index 11); any other month
		// reads index month - 2, e.g. May (month 5) reads index 3, April, 30 days.
		if (month - 1 == 11) {
			prevMonthDays = getNumberOfDaysOfMonth(month - 2);
		} else if (month - 1 == 0) {
			prevMonthDays = getNumberOfDaysOfMonth(11);
		} else {
			prevMonthDays = getNumberOfDaysOfMonth(month - 2);
		}		

		// Number of leading blanks, e.g. a 1st falling on a Wednesday (DAY_OF_WEEK 4) gives 3
		// blank cells.
		int prevMonthTailOffset = cal.get(Calendar.DAY_OF_WEEK) - DAY_OFFSET;
		
		// In a leap year February gets 29 days, and when March is shown the previous-month tail
		// counts back from 29 instead of 28.
		if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
			if (month == 2)
				++days;
			else if (month == 3)
				++prevMonthDays;
		}

		list.add(new CalendarDay(context.getString(R.string.sunday), true));
		list.add(new CalendarDay(context.getString(R.string.monday)));
		list.add(new CalendarDay(context.getString(R.string.tuesday)));
		list.add(new CalendarDay(context.getString(R.string.wednesday)));
		list.add(new CalendarDay(context.getString(R.string.thursday)));
		list.add(new CalendarDay(context.getString(R.string.friday)));
		list.add(new CalendarDay(context.getString(R.string.saturday), true));

		for (int i = 0; i < prevMonthTailOffset; i++) {
			// Blanks show the last days of the previous month: 3 blanks after a 30-day month give
			// 28, 29, 30 (30 - 3 + 1 + i).
			list.add(new CalendarDay(CalendarDay.TYPE_DAY_EMPTY, String.valueOf((prevMonthDays - prevMonthTailOffset + 1) + i)));
		}

		for (int i = 1; i <= days; i++) {
			// cal starts on the 1st and advances one day per cell, so each cell's weekend flag
			// matches its real weekday.
			CalendarDay cp = new CalendarDay(String.valueOf(i),cal);
			list.add(cp);
			cal.add(Calendar.DATE,1);
		}

		// Pad the last row with days of the next month until it is complete
		for (int i = 0; i < list.size() % 7; i++) {
			list.add(new CalendarDay(CalendarDay.TYPE_DAY_EMPTY, String.valueOf(i + 1)));
		}
		
	}  
	
    @Override
    public int getItemViewType(int position)
    {  
        // dayType lies in 0..4, matching getViewTypeCount, so the list only hands back recycled
        // views from cells of the same type.
        return this.getItem(position).getDayType();
    }

    @Override
    public int getViewTypeCount()
    {
        return 5;
    }	
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CalendarDay item = list.get(position);
		View contentView = null;
		// Each inflated view is tagged with its layout resource id; with no tag this stays 0,
		// which forces a fresh inflate below.
		Integer layoutLoaded = 0;
		
		if ( convertView != null ) {
			if ( convertView.getTag() != null ) 
				layoutLoaded = (Integer) convertView.getTag();
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Header cells reuse convertView only if it was inflated from the same header layout;
		// otherwise a new view is inflated and tagged.
		if ( item.getDayType() == CalendarDay.TYPE_HEADER_DEFAULT ||
		     item.getDayType() == CalendarDay.TYPE_HEADER_WEEKEND ) {
			
		    if ( item.getDayType() == CalendarDay.TYPE_HEADER_DEFAULT )
		    	if ( !layoutLoaded.equals(R.layout.row_calendar_header_deafult) ) {
		    		contentView = inflater.inflate(R.layout.row_calendar_header_deafult,parent, false);
		    		contentView.setTag(R.layout.row_calendar_header_deafult);
		    	} else
		    		contentView = convertView;
		    else
		    	if ( !layoutLoaded.equals(R.layout.row_calendar_header_weekend) ) {
		    		contentView = inflater.inflate(R.layout.row_calendar_header_weekend,parent, false);
		    		contentView.setTag(R.layout.row_calendar_header_weekend);
		    	} else
		    		contentView = convertView;
		    
			TextView textViewDay = (TextView) contentView.findViewById(R.id.textViewDay);
			textViewDay.setText(item.getValue());

			return contentView;
		    
		}

		if ( item.getDayType() == CalendarDay.TYPE_DAY_DEFAULT ||
			 item.getDayType() == CalendarDay.TYPE_DAY_WEEKEND ) {
		
			// A day cell uses the selected layout when its number, month and year equal
			// currentDate; this takes precedence over weekend styling.
			if ( Integer.valueOf(item.getValue()) == this.currentDate.getDay() && 
				 this.displayDate.getMonth() == this.currentDate.getMonth() &&
				 this.displayDate.getYear() == this.currentDate.getYear() ) {
		
				if ( !layoutLoaded.equals(R.layout.row_calendar_day_selected) ) {
					contentView = inflater.inflate(R.layout.row_calendar_day_selected,parent, false);
					contentView.setTag(R.layout.row_calendar_day_selected);
				} else
					contentView = convertView;
				
			} else {

				if ( item.isWeekend )
					if ( !layoutLoaded.equals(R.layout.row_calendar_day_weekend) ) {
						contentView = inflater.inflate(R.layout.row_calendar_day_weekend,parent, false);
						contentView.setTag(R.layout.row_calendar_day_weekend);
					} else
						contentView = convertView;					
				else {
					if ( !layoutLoaded.equals(R.layout.row_calendar_day_default) ) {
						contentView = inflater.inflate(R.layout.row_calendar_day_default,parent, false);
						contentView.setTag(R.layout.row_calendar_day_default);
					} else 
						contentView = convertView;
				}
			}
	
			TextView textViewDay = (TextView) contentView.findViewById(R.id.textViewDay);
			textViewDay.setText(item.getValue());
			
			View viewEventsUnread = (View) contentView.findViewById(R.id.viewEventsUnread);
			View viewEvents = (View) contentView.findViewById(R.id.viewEvents);
			
			// Both markers are hidden first because a reused view may still show the marker of the
			// cell it last displayed.
			if ( viewEventsUnread != null ) viewEventsUnread.setVisibility(View.GONE);
			if ( viewEvents != null ) viewEvents.setVisibility(View.GONE);
			
			// isPast compares the cell date with today by parsing each DEDate's string form as an
			// integer.
			Boolean isPast = (Integer.valueOf(item.getDate().toString()) < Integer.valueOf(new DEDate().toString()));
			
			// The unread marker appears only for today or later days with unread notifications;
			// past days, and days whose events are all read, get the plain events marker if they
			// have any events.
			if ( item.getNumEventsUnread() > 0 && !isPast && viewEventsUnread != null ) {
				viewEventsUnread.setVisibility(View.VISIBLE);
			} else
				if ( item.getNumEventsTotal() > 0 ) {
					if ( viewEvents != null ) viewEvents.setVisibility(View.VISIBLE);
				}
			
			View viewToday = (View) contentView.findViewById(R.id.viewToday);
			
			if ( viewToday != null ) {
				
				// The today marker shows when the cell's date string equals today's.
				if ( item.getDate().toString().equals( new DEDate().toString() ) )
					viewToday.setVisibility(View.VISIBLE);
				else
					viewToday.setVisibility(View.GONE);		
			}
			
			return contentView;
			
		} else {
			
			// Leading and trailing padding cells share the empty layout and get no text.
			if ( !layoutLoaded.equals(R.layout.row_calendar_day_empty) ) {
				contentView = inflater.inflate(R.layout.row_calendar_day_empty,parent, false);
				contentView.setTag(R.layout.row_calendar_day_empty);
			} else 
				contentView = convertView;
			
			return contentView;
			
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
	 * If the new date is in the shown month the grid only redraws; otherwise the display moves to
	 * the 1st of that month through setDisplayDate, which rebuilds and reports
	 * onDisplayDateChanged. onCurrentDateChanged fires afterwards in both cases.
	 */
	public void setCurrentDate(DEDate currentDate) {
		
		if ( this.currentDate.toString().equals(currentDate) ) 
			return;
		
		this.currentDate = currentDate;
		
		if ( this.currentDate.getMonth() == displayDate.getMonth() && 
			 this.currentDate.getYear() == displayDate.getYear() )
			this.notifyDataSetChanged();
		else {
			Calendar c = this.currentDate.toCalendar(); 
			c.set(Calendar.DATE, 1); 
			this.setDisplayDate( new DEDate(c) );
		}
		
		if ( dateChangeListener != null )
			dateChangeListener.onCurrentDateChanged(this.currentDate);
		
	}	
	
	public DEDate getDisplayDate() {
		return this.displayDate;
	}

	/**
	 * Replaces the shown month, rebuilds the cell list from it, redraws, and reports
	 * onDisplayDateChanged.
	 */
	public void setDisplayDate(DEDate displayDate) {
		
		if ( this.displayDate.toString().equals(displayDate) )
			return;
		
		this.displayDate  = displayDate;

		this.buildMonthDaysList();
		this.notifyDataSetChanged();
		
		if ( this.dateChangeListener != null )
			this.dateChangeListener.onDisplayDateChanged(this.displayDate);
		
	}		
	
	/**
	 * Advances displayDate in place, with December (11) wrapping to January of the next year, then
	 * resets the selection, rebuilds through setDisplayDate and reports the new selection.
	 */
	public void nextMonth() {
		
		if ((this.displayDate.getMonth() + 1) >= 12) {
			this.displayDate.setMonth(0);
			this.displayDate.setYear(this.displayDate.getYear() + 1);
		} else {
			this.displayDate.setMonth(this.displayDate.getMonth() + 1);
		}

		this.doUpdateCurrentDate();
		this.setDisplayDate(this.displayDate);
		
		if ( this.dateChangeListener != null )
			this.dateChangeListener.onCurrentDateChanged(this.currentDate);
		
	}

	/**
	 * Moves displayDate back one month in place, with January (0) wrapping to December of the
	 * previous year, then resets the selection, rebuilds and reports it.
	 */
	public void prevMonth() {
		
		int m = this.displayDate.getMonth() - 1;
		
		if ( m >= 0 ) {
			if ( (m - 1) < 0 )
				m = 0;			
			this.displayDate.setMonth(m);
		   	
		} else {
		   	this.displayDate.setMonth(11);
		   	this.displayDate.setYear(this.displayDate.getYear() - 1);
		}
		
		this.doUpdateCurrentDate();
		this.setDisplayDate(this.displayDate);
		
		if ( this.dateChangeListener != null )
			this.dateChangeListener.onCurrentDateChanged(this.currentDate);
		
	}
	
	/**
	 * When the shown month is the current real month the selection becomes today; otherwise it
	 * becomes the 1st of the shown month.
	 */
	private void doUpdateCurrentDate() {
		
		DEDate now = new DEDate();
		
		if ( this.displayDate.getMonth() == now.getMonth() &&
		     this.displayDate.getYear() == now.getYear() ) {
			this.currentDate = now;
		} else {
			// currentDate and displayDate now refer to the same DEDate, so setDay(1) and any later
			// change to one also shows in the other.
			this.currentDate = this.displayDate;
			this.currentDate.setDay(1);
		}		
		
	}	
	
	public interface DEDateChangeListener {
		
		public void onCurrentDateChanged( DEDate date );		
		public void onDisplayDateChanged( DEDate date );
		
	}
	
	public DECalendarEvents getEventList() {
		return eventList;
	}
	
	/**
	 * Sets the shared event source that every CalendarDay queries, and redraws so the markers
	 * update.
	 */
	public void setEventList(DECalendarEvents eventList) {
		this.eventList = eventList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Searches the events on currentDate for _idEvent; on the first match, the confirmation for
	 * _idStudent is marked not new and its confirmed flag is set to _readStatus. Returns the last
	 * event examined: the match, the day's last event if none matched, or null when the day has no
	 * events.
	 */
	public DECalendarEvent setCurrentEventRead(Integer _idStudent, Integer _idEvent, Boolean _readStatus) throws Exception {
		
		ArrayList<DECalendarEvent> day = this.eventList.getEventsOnDate( this.getCurrentDate() );
		DECalendarEvent eventUpdated = null;
		
		if ( day != null ) {
			
			int qttItens = day.size();			
			
			for ( int idx = 0 ; idx < qttItens ; idx++ ) {
				
				DECalendarEvent anEvent = day.get(idx);
				eventUpdated = anEvent;
				
				if ( anEvent.getIdEvent().equals( _idEvent ) ) {
					
					for (DECalendarConfirmation aConf:anEvent.getConfirmationList() ) {
						if ( aConf.getIdStudent().equals(_idStudent) ) {
							aConf.setIsNew(false);
							aConf.setIsConfirmed(_readStatus);
							break;
						}
					}
					
					break;
				}
								
			}
			
		}		
		
		this.notifyDataSetChanged();
		
		return eventUpdated;
		
	}
	
}
