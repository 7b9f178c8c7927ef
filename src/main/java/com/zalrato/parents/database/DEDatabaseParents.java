/*
 * Stores the parents app's local state in SQLite through the DEDatabaseBase helper: three
 * confirmation flags, a school image number, a school name and a table of calendar events.
 * getTablesDefinition supplies the schema, and onTableCreated seeds one row per fixed key in the
 * confirmation, image and school tables. The public setters and resets later update those seeded
 * rows by key. Events are bulk-inserted from a DECalendarEvents set, turned back into
 * DECalendarEvent objects by fromCursor, and queried by key, by month and year, or with raw SQL
 * for the inbox views.
 */
package com.zalrato.parents.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrato.common.database.DEDatabaseBase;
import com.zalrato.common.database.DEDatabaseColumnBoolean;
import com.zalrato.common.database.DEDatabaseColumnInteger;
import com.zalrato.common.database.DEDatabaseColumnString;
import com.zalrato.common.database.DEDatabaseTable;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;
import com.zalrato.parents.models.DECalendarConfirmation;
import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEventConfirmation;
import com.zalrato.parents.models.DECalendarEvents;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class DEDatabaseParents extends DEDatabaseBase
{
	/**
	 * Table names; every table's key column is called "id", so a column constant only has meaning
	 * together with its table.
	 */
	public static final String TABLE_NAME_IMAGE = "image";
	public static final String TABLE_NAME_SCHOOL = "school";
	public static final String TABLE_NAME_CONFIRMATION = "confirmation";
	public static final String TABLE_NAME_EVENT = "event";

	public static final String COLUMN_SCHOOL_ID = "id";
	public static final String COLUMN_SCHOOL_NAME = "name";

	public static final String COLUMN_IMAGE_ID = "id";
	public static final String COLUMN_IMAGE_NUMBER = "number";

	public static final String COLUMN_CONFIRMATION_ID = "id";
	public static final String COLUMN_CONFIRMATION_STATUS = "status";

	public static final String COLUMN_EVENT_ID = "id";
	public static final String COLUMN_EVENT_NAME = "name";
	public static final String COLUMN_EVENT_START_TIME = "time_start";
	public static final String COLUMN_EVENT_END_TIME = "time_end";
	public static final String COLUMN_EVENT_DATE = "date_date";
	public static final String COLUMN_EVENT_DAY = "date_day";
	public static final String COLUMN_EVENT_MONTH = "date_month";
	public static final String COLUMN_EVENT_YEAR = "date_year";
	public static final String COLUMN_EVENT_CONF_LIST = "conf_list";
	public static final String COLUMN_EVENT_CONF_NEW = "conf_new";

	/**
	 * Fixed row keys used as the "id" value. SCHOOL_NAME_ID and IMAGE_SCHOOL_ID share a value but
	 * live in different tables, so they do not collide.
	 */
	public static final String SCHOOL_NAME_ID = "school";
	public static final String IMAGE_SCHOOL_ID = "school";
	public static final String CONFIRM_ENROLLMENT_ID = "enrollment";
	public static final String CONFIRM_RESPONSIBLE_ID = "responsible";
	public static final String CONFIRM_STUDENT_ID = "student";

	public DEDatabaseParents(Context context)
	{
		super(context);
	}

	/**
	 * The base class receives the four definitions in this order. Each definition is rebuilt on
	 * every call, so the insert, update and query helpers below all use the same schema as table
	 * creation.
	 */
	@Override
	protected ArrayList<DEDatabaseTable> getTablesDefinition()
	{
		ArrayList<DEDatabaseTable> list = new ArrayList<DEDatabaseTable>();
		list.add(this.getTableDefinitionConfirmation());
		list.add(this.getTableDefinitionImage());
		list.add(this.getTableDefinitionSchool());
		list.add(this.getTableDefinitionEvent());
		return list;
	}

	private DEDatabaseTable getTableDefinitionConfirmation()
	{
		DEDatabaseTable table = new DEDatabaseTable();
		table.setName(TABLE_NAME_CONFIRMATION);
		table.setTableKey(new DEDatabaseColumnString(COLUMN_CONFIRMATION_ID));
		table.addTableColumn(new DEDatabaseColumnBoolean(COLUMN_CONFIRMATION_STATUS));
		return table;
	}

	private DEDatabaseTable getTableDefinitionImage()
	{
		DEDatabaseTable table = new DEDatabaseTable();
		table.setName(TABLE_NAME_IMAGE);
		table.setTableKey(new DEDatabaseColumnString(COLUMN_IMAGE_ID));
		table.addTableColumn(new DEDatabaseColumnInteger(COLUMN_IMAGE_NUMBER));
		return table;
	}

	private DEDatabaseTable getTableDefinitionSchool()
	{
		DEDatabaseTable table = new DEDatabaseTable();
		table.setName(TABLE_NAME_SCHOOL);
		table.setTableKey(new DEDatabaseColumnString(COLUMN_SCHOOL_ID));
		table.addTableColumn(new DEDatabaseColumnString(COLUMN_SCHOOL_NAME));
		return table;
	}

	/**
	 * The key is an integer event id, unlike the string keys of the other tables. Day, month and
	 * year are stored as separate integers so getEvents(month, year) can filter on them. conf_list
	 * holds the confirmations as JSON text, and conf_new is the number that the inbox queries
	 * compare with zero.
	 */
	private DEDatabaseTable getTableDefinitionEvent()
	{
		DEDatabaseTable table = new DEDatabaseTable();
		table.setName(TABLE_NAME_EVENT);
		table.setTableKey(new DEDatabaseColumnInteger(COLUMN_EVENT_ID));
		table.addTableColumn(new DEDatabaseColumnString(COLUMN_EVENT_NAME));
		table.addTableColumn(new DEDatabaseColumnString(COLUMN_EVENT_START_TIME));
		table.addTableColumn(new DEDatabaseColumnString(COLUMN_EVENT_END_TIME));
		table.addTableColumn(new DEDatabaseColumnString(COLUMN_EVENT_DATE));
		table.addTableColumn(new DEDatabaseColumnInteger(COLUMN_EVENT_DAY));
		table.addTableColumn(new DEDatabaseColumnInteger(COLUMN_EVENT_MONTH));
		table.addTableColumn(new DEDatabaseColumnInteger(COLUMN_EVENT_YEAR));
		table.addTableColumn(new DEDatabaseColumnString(COLUMN_EVENT_CONF_LIST));
		table.addTableColumn(new DEDatabaseColumnInteger(COLUMN_EVENT_CONF_NEW));
		return table;
	}

	/**
	 * Seeds default rows only when a table is first created. The later setters only update rows by
	 * key, so they depend on these seeded rows existing. The event table gets no seed rows.
	 */
	@Override
	protected void onTableCreated(DEDatabaseTable table)
	{
		if (table.getName().equals(TABLE_NAME_CONFIRMATION))
		{
			this.doAddConfirmation(CONFIRM_ENROLLMENT_ID, false);
			this.doAddConfirmation(CONFIRM_RESPONSIBLE_ID, false);
			this.doAddConfirmation(CONFIRM_STUDENT_ID, false);
		}
		else if (table.getName().equals(TABLE_NAME_IMAGE))
		{
			this.doAddImage(IMAGE_SCHOOL_ID, 0);
		}
		else if (table.getName().equals(TABLE_NAME_SCHOOL))
		{
			this.doAddSchool(SCHOOL_NAME_ID, DEWhiteLabelFactory.getWhiteLabel().getDefaultSchoolName());
		}
	}

	/**
	 * The status goes through DEDatabaseColumnBoolean.getBoolean, so it is stored in that column
	 * type's format rather than as a raw Boolean. The insert result is ignored here, unlike in
	 * doAddEvent.
	 */
	private void doAddConfirmation(String columnID, Boolean status)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_CONFIRMATION_ID, columnID);
		values.put(COLUMN_CONFIRMATION_STATUS, DEDatabaseColumnBoolean.getBoolean(status));
		this.insert(this.getTableDefinitionConfirmation(), values);
	}

	private void doAddImage(String columnID, Integer imageNo)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_IMAGE_ID, columnID);
		values.put(COLUMN_IMAGE_NUMBER, imageNo);
		this.insert(this.getTableDefinitionImage(), values);
	}

	private void doAddSchool(String columnID, String name)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_SCHOOL_ID, columnID);
		values.put(COLUMN_SCHOOL_NAME, name);
		this.insert(this.getTableDefinitionSchool(), values);
	}

	/**
	 * Updates by key only. If the seeded row for columnID is absent, nothing here adds it.
	 */
	private void doUpdateConfirmation(String columnID, Boolean status)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_CONFIRMATION_STATUS, DEDatabaseColumnBoolean.getBoolean(status));
		this.update(this.getTableDefinitionConfirmation(), columnID, values);
	}

	private void doUpdateImage(String columnID, Integer imageNo)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_IMAGE_NUMBER, imageNo);
		this.update(this.getTableDefinitionImage(), columnID, values);
	}

	private void doUpdateSchool(String columnID, String name)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_SCHOOL_NAME, name);
		this.update(this.getTableDefinitionSchool(), columnID, values);
	}

	public Cursor getConfirmation()
	{
		return this.query(this.getTableDefinitionConfirmation());
	}

	/**
	 * Returns 0 when there is no row under the image key, the same value used as the seed and by
	 * doResetImage.
	 */
	public Integer getImageNo()
	{
		Integer imageNo = 0;
		Cursor cursor = this.query(this.getTableDefinitionImage(), IMAGE_SCHOOL_ID);
		cursor.moveToFirst();
		if ( ! cursor.isAfterLast())
		{
			imageNo = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_NUMBER));
		}
		cursor.close();
		return imageNo;
	}

	/**
	 * Returns an empty string when the school row is missing. It does not fall back to the
	 * white-label default.
	 */
	public String getSchoolName()
	{
		String schoolName;
		Cursor cursor = this.query(this.getTableDefinitionSchool(), SCHOOL_NAME_ID);
		cursor.moveToFirst();
		if ( ! cursor.isAfterLast())
		{
			schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_SCHOOL_NAME));
		} else {
			schoolName = "";
		}
		cursor.close();
		return schoolName;
	}

	/**
	 * Issues three separate updates, one per seeded flag row, in enrollment, responsible, student
	 * order.
	 */
	public void setConfirmation(DEConfirmation confirmation)
	{
		this.doUpdateConfirmation(CONFIRM_ENROLLMENT_ID, confirmation.isConfirmEnrollment());
		this.doUpdateConfirmation(CONFIRM_RESPONSIBLE_ID, confirmation.isConfirmResponsible());
		this.doUpdateConfirmation(CONFIRM_STUDENT_ID, confirmation.isConfirmStudent());
	}

	public void setImageNo(Integer imageNo)
	{
		this.doUpdateImage(IMAGE_SCHOOL_ID, imageNo);
	}

	public void setSchoolName(String name)
	{
		this.doUpdateSchool(SCHOOL_NAME_ID, name);
	}

	/**
	 * Restores the value seeded in onTableCreated.
	 */
	public void doResetImage()
	{
		this.doUpdateImage(IMAGE_SCHOOL_ID, 0);
	}

	/**
	 * Restores the white-label default name, matching the value seeded when the table was created.
	 */
	public void doResetSchool()
	{
		this.doUpdateSchool(SCHOOL_NAME_ID, DEWhiteLabelFactory.getWhiteLabel().getDefaultSchoolName());
	}

	/**
	 * This is the only add method that checks the insert result; a false return becomes an
	 * Exception so callers can see a failed event write.
	 */
	private void doAddEvent(Integer columnID, String name, String startTime, String endTime, String date, Integer day, Integer month, Integer year, String confirmation_list, Integer confirmation_new) throws Exception
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_EVENT_ID, columnID);
		values.put(COLUMN_EVENT_NAME, name);
		values.put(COLUMN_EVENT_START_TIME, startTime);
		values.put(COLUMN_EVENT_END_TIME, endTime);
		values.put(COLUMN_EVENT_DATE, date);
		values.put(COLUMN_EVENT_DAY, day);
		values.put(COLUMN_EVENT_MONTH, month);
		values.put(COLUMN_EVENT_YEAR, year);
		values.put(COLUMN_EVENT_CONF_LIST, confirmation_list);
		values.put(COLUMN_EVENT_CONF_NEW, confirmation_new);
		if ( ! this.insert(this.getTableDefinitionEvent(), values))
		{
			throw new Exception("database error");
		}
	}

	/**
	 * Overwrites only the confirmation JSON and the unread count; name, times and date stay as
	 * first inserted.
	 */
	private void doUpdateEvent(Integer columnID, String confirmation_list, Integer confirmation_new) throws Exception
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_EVENT_CONF_LIST, confirmation_list);
		values.put(COLUMN_EVENT_CONF_NEW, confirmation_new);
		this.update(this.getTableDefinitionEvent(), columnID, values);
	}

	/**
	 * Clears every event row through the base class's trunc helper. The other tables keep their
	 * rows.
	 */
	public void doResetEvents()
	{
		this.trunc(this.getTableDefinitionEvent());
	}

	/**
	 * Inserts one row per event. A failed insert throws and stops the loop, and events already
	 * inserted stay in the table. Date, time and confirmation fields are stored as the toString
	 * text of the model objects. The month column takes getMonthCalendar, so getEvents(month,
	 * year) callers must use the same month numbering.
	 */
	public void setEvents(DECalendarEvents events) throws Exception
	{
		for (DECalendarEvent event : events.get())
		{
			this.doAddEvent(event.getIdEvent(), event.getName(), event.getStartTime().toString(), event.getFinishTime().toString(), event.getDate().toString(), event.getDate().getDay(), event.getDate().getMonthCalendar(), event.getDate().getYear(), event.saveConfirmations().toString(), event.getUnreadNotification());
		}
	}

	/**
	 * Persists only the state that changes after an event is stored: its confirmation list and
	 * unread count.
	 */
	public void doUpdateEvent(DECalendarEvent event) throws Exception
	{
		this.doUpdateEvent(event.getIdEvent(), event.saveConfirmations().toString(), event.getUnreadNotification());
	}

	/**
	 * Rebuilds an event from the current cursor row. The date comes from the date string, not from
	 * the day, month and year columns, which are written only for filtering. conf_new is not read
	 * back. A conf_list that is not valid JSON makes the JSONArray constructor throw.
	 */
	private DECalendarEvent fromCursor(Cursor cursor) throws Exception
	{
		DECalendarEvent event = new DECalendarEvent();
		event.setIdEvent(cursor.getInt(cursor.getColumnIndex(COLUMN_EVENT_ID)));
		event.setName(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_NAME)));
		event.setStartTime(new DETime(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_START_TIME))));
		event.setFinishTime(new DETime(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_END_TIME))));
		event.setDate(new DEDate(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_DATE))));
		event.loadEvents(new JSONArray(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_CONF_LIST))));
		return event;
	}

	/**
	 * Walks every event row. An empty table gives an empty DECalendarEvents, because isAfterLast
	 * is true right after moveToFirst.
	 */
	public DECalendarEvents getEvents() throws Exception
	{
		DECalendarEvents events = new DECalendarEvents();
		Cursor cursor = this.query(this.getTableDefinitionEvent());
		cursor.moveToFirst();
		while ( ! cursor.isAfterLast())
		{
			events.add(this.fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	/**
	 * The integer id is passed as text to the keyed query. When no row matches, a
	 * default-constructed DECalendarEvent comes back instead of null.
	 */
	public DECalendarEvent getEvent(Integer eventID) throws Exception
	{
		DECalendarEvent calendarEvent = new DECalendarEvent();
		Cursor cursor = this.query(this.getTableDefinitionEvent(), eventID.toString());
		cursor.moveToFirst();
		if ( ! cursor.isAfterLast())
		{
			calendarEvent = this.fromCursor(cursor);
		}
		cursor.close();
		return calendarEvent;
	}

	/**
	 * Both conditions go to the base query as column-to-value pairs. Example: month 3 and year
	 * 2024 match only rows stored with date_month 3 and date_year 2024.
	 */
	public DECalendarEvents getEvents(Integer month, Integer year) throws Exception
	{
		DECalendarEvents events = new DECalendarEvents();
		HashMap<String, Integer> where = new HashMap<String, Integer>();
		where.put(COLUMN_EVENT_MONTH, month);
		where.put(COLUMN_EVENT_YEAR, year);
		Cursor cursor = this.query(this.getTableDefinitionEvent(), where);
		cursor.moveToFirst();
		while ( ! cursor.isAfterLast())
		{
			events.add(this.fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	/**
	 * Counts events with conf_new above zero whose date text is not before the text of a freshly
	 * built DEDate. The date is concatenated into the SQL with no quotes and no bound arguments.
	 */
	public Integer getEventsUnread() throws Exception
	{
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME_EVENT + " WHERE " + COLUMN_EVENT_CONF_NEW + " > 0 AND " + COLUMN_EVENT_DATE + " >= " + (new DEDate()).toString();
		Cursor cursor = this.getDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
		// COUNT(*) always yields exactly one row, so column 0 is read without checking for an
		// empty cursor.
		Integer count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Flattens events into one entry per confirmation: an event with three confirmations yields
	 * three entries that share one DECalendarEvent object, and an event with no confirmations
	 * yields none. The filter matches getEventsUnread, with rows ordered by date text ascending.
	 */
	public ArrayList<DECalendarEventConfirmation> getEventsInboxUnread() throws Exception
	{
		ArrayList<DECalendarEventConfirmation> list = new ArrayList<DECalendarEventConfirmation>();
		String sql = "SELECT * FROM " + TABLE_NAME_EVENT + " WHERE " + COLUMN_EVENT_CONF_NEW + " > 0 AND " + COLUMN_EVENT_DATE + " >= " + (new DEDate()).toString();
		sql += " ORDER BY " + COLUMN_EVENT_DATE + " ASC";
		Cursor cursor = this.getDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
		while ( ! cursor.isAfterLast())
		{
			DECalendarEvent event = this.fromCursor(cursor);
			for (DECalendarConfirmation confirmation : event.getConfirmationList())
			{
				DECalendarEventConfirmation eventConfirmation = new DECalendarEventConfirmation();
				eventConfirmation.setEvent(event);
				eventConfirmation.setConfirmation(confirmation);
				list.add(eventConfirmation);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Same flattening as the unread inbox, but for rows with conf_new equal to zero. LIMIT 100
	 * caps event rows, not entries, so the list can hold more than 100 confirmations.
	 */
	public ArrayList<DECalendarEventConfirmation> getEventsInboxAnswered() throws Exception
	{
		ArrayList<DECalendarEventConfirmation> list = new ArrayList<DECalendarEventConfirmation>();
		String sql = "SELECT * FROM " + TABLE_NAME_EVENT + " WHERE " + COLUMN_EVENT_CONF_NEW + " = 0 AND " + COLUMN_EVENT_DATE + " >= " + (new DEDate()).toString();
		sql += " ORDER BY " + COLUMN_EVENT_DATE + " ASC";
		sql += " LIMIT 100 ";
		Cursor cursor = this.getDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
		while ( ! cursor.isAfterLast())
		{
			DECalendarEvent event = this.fromCursor(cursor);
			for (DECalendarConfirmation confirmation : event.getConfirmationList())
			{
				DECalendarEventConfirmation eventConfirmation = new DECalendarEventConfirmation();
				eventConfirmation.setEvent(event);
				eventConfirmation.setConfirmation(confirmation);
				list.add(eventConfirmation);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
}
