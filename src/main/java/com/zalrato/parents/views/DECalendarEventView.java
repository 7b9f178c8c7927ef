/*
 * The classic calendar: a month grid with the selected day's invitations, one row per student, and
 * the inbox of invitations in two tabs, new and answered. DECalendarEventsLoader keeps the events
 * in DEDatabaseParents, which the grid reads month by month and the inbox tabs read by themselves,
 * so the stored events show at once and again after each reload; DECalendarLoader then brings the
 * month shown from the service for the grid. Answers given in the day's list
 * come back through doConfirmCalendarEvent and doDeclineCalendarEvent; the answered confirmation is
 * written to the database, and every change, here or in the inbox (onDataUpdated), refreshes the
 * grid, the day's list and both tabs. An alarm notification opens the screen at its event's date
 * through the alarmIndex extra.
 */
package com.zalrato.parents.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECalendarAdapter;
import com.zalrato.parents.adapters.DECalendarEventsAdapter;
import com.zalrato.parents.adapters.DECalendarInboxTabsPagerAdapter;
import com.zalrato.parents.controlers.DECalendarConfirm;
import com.zalrato.parents.controlers.DECalendarDecline;
import com.zalrato.parents.controlers.DECalendarEventsLoader;
import com.zalrato.parents.controlers.DECalendarInboxCallback;
import com.zalrato.parents.controlers.DECalendarLoader;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DECalendarConfirmation;
import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEventConfirmation;
import com.zalrato.parents.models.DEMenuUpdates;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class DECalendarEventView extends FragmentActivity implements DEServiceFragment.ServiceCallback, DECalendarInboxCallback,
		DECalendarAdapter.DEDateChangeListener {

	private static final String		DATE_TEMPLATE	= "MMMM yyyy";

	private DECalendarAdapter		calendarAdapter;
	private DECalendarEventsAdapter	eventsAdapter;
	private TextView				textViewMonth;
	private ViewPager				viewPagerInbox;

	private DECalendarEventsLoader	eventsLoader;
	private DECalendarConfirm		calendarConfirm;
	private DECalendarDecline		calendarDecline;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_calendar_event);

			doInitFragments();
			doInitControls();

			// The stored events show while the loader brings the current ones.
			onDataUpdated();
			this.eventsLoader.doExecute();
			doShowAlarmDate(getIntent());
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onCreate", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * AlarmService opens this screen with SINGLE_TOP, so a later alarm arrives here.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		try {
			setIntent(intent);
			doShowAlarmDate(intent);
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onNewIntent", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_calendar_event, menu);
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_calendar_inbox:
			setInboxVisible(findViewById(R.id.layoutInbox).getVisibility() != View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back closes the inbox before leaving the calendar.
		if (findViewById(R.id.layoutInbox).getVisibility() == View.VISIBLE)
			setInboxVisible(false);
		else
			super.onBackPressed();
	}

	/**
	 * Called by DECalendarEventsAdapter when the accept toggle of a row is checked.
	 */
	public void doConfirmCalendarEvent(final DECalendarEventConfirmation eventConfirmation) {
		try {
			this.calendarConfirm.setIdEvent(eventConfirmation.getEvent().getIdEvent());
			this.calendarConfirm.setIdStudent(eventConfirmation.getConfirmation().getIdStudent());
			this.calendarConfirm.doExecute();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "doConfirmCalendarEvent", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * Called by DECalendarEventsAdapter when the decline toggle of a row is checked.
	 */
	public void doDeclineCalendarEvent(final DECalendarEventConfirmation eventConfirmation) {
		try {
			this.calendarDecline.setIdEvent(eventConfirmation.getEvent().getIdEvent());
			this.calendarDecline.setIdStudent(eventConfirmation.getConfirmation().getIdStudent());
			this.calendarDecline.doExecute();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "doDeclineCalendarEvent", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * The database changed: the month and the day are read again, and the inbox tabs are made anew
	 * so each reloads its list.
	 */
	@Override
	public void onDataUpdated() {
		try {
			doLoadMonth();

			final int page = this.viewPagerInbox.getCurrentItem();
			this.viewPagerInbox.setAdapter(new DECalendarInboxTabsPagerAdapter(getSupportFragmentManager()));
			this.viewPagerInbox.setCurrentItem(page);
			((Button) findViewById(R.id.buttonInboxNew)).setText(getString(R.string.calendar_inbox_new, new DEDatabaseParents(this).getEventsUnread()));
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onDataUpdated", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onCurrentDateChanged(final DEDate date) {
		doLoadDayEvents();
	}

	@Override
	public void onDisplayDateChanged(final DEDate date) {
		try {
			this.textViewMonth.setText(DateFormat.format(DATE_TEMPLATE, date.toCalendar().getTime()));
			doLoadMonth();
			doCallMonthLoader();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onDisplayDateChanged", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceStart(final DEServiceCaller caller) {
		setBusy(true);
	}

	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try {
			setBusy(false);
			// Retry runs the call again; giving up puts the toggles back as stored.
			DEWindowHelper.showDialogTimeout(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							caller.doExecute();
						}
					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							doLoadDayEvents();
						}
					});
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceFinish(final DEServiceCaller caller) {
		try {
			setBusy(false);

			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
				doLoadDayEvents();
			}
			else if (caller instanceof DECalendarEventsLoader) {
				onDataUpdated();
				doCallMonthLoader();
			}
			else if (caller instanceof DECalendarLoader) {
				final DEDate fromDate = ((DECalendarLoader) caller).getFromDate();
				final DEDate displayDate = this.calendarAdapter.getDisplayDate();
				// A month left while it loaded is followed by the one shown now.
				if (fromDate.getMonth() != displayDate.getMonth() || fromDate.getYear() != displayDate.getYear())
					doCallMonthLoader();
				else {
					this.calendarAdapter.setEventList(((DECalendarLoader) caller).getEvents());
					doLoadDayEvents();
				}
			}
			else if (caller instanceof DECalendarConfirm) {
				Toast.makeText(this, R.string.msg_calendar_accpeted, Toast.LENGTH_SHORT).show();
				doUpdateEvent(this.calendarConfirm.getIdStudent(), this.calendarConfirm.getIdEvent(), true);
			}
			else if (caller instanceof DECalendarDecline) {
				Toast.makeText(this, R.string.msg_calendar_declined, Toast.LENGTH_SHORT).show();
				doUpdateEvent(this.calendarDecline.getIdStudent(), this.calendarDecline.getIdEvent(), false);
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * The answered event is on the selected day, where the adapter marks the student's
	 * confirmation; the event is then stored with it.
	 */
	private void doUpdateEvent(final Integer idStudent, final Integer idEvent, final Boolean isConfirmed) throws Exception {
		final DECalendarEvent event = this.calendarAdapter.setCurrentEventRead(idStudent, idEvent, isConfirmed);
		if (event != null && event.getIdEvent().equals(idEvent))
			new DEDatabaseParents(this).doUpdateEvent(event);
		onDataUpdated();
	}

	/**
	 * The events of the month shown, as stored, then the selected day's rows.
	 */
	private void doLoadMonth() throws Exception {
		final DEDate displayDate = this.calendarAdapter.getDisplayDate();
		this.calendarAdapter.setEventList(new DEDatabaseParents(this).getEvents(displayDate.getMonthCalendar(), displayDate.getYear()));
		doLoadDayEvents();
	}

	/**
	 * The month shown, from its first to its last day. While the events loader runs this waits: its
	 * answer calls here again.
	 */
	private void doCallMonthLoader() {
		if (this.eventsLoader.isExecuting())
			return;
		final Calendar month = this.calendarAdapter.getDisplayDate().toCalendar();
		month.set(Calendar.DATE, 1);
		final DECalendarLoader calendarLoader = new DECalendarLoader(this);
		calendarLoader.setFromDate(new DEDate(month));
		month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
		calendarLoader.setToDate(new DEDate(month));
		calendarLoader.doExecute();
	}

	/**
	 * One row per student invited to each event of the selected day.
	 */
	private void doLoadDayEvents() {
		this.eventsAdapter.clear();
		final ArrayList<DECalendarEvent> events = (this.calendarAdapter.getEventList() == null) ? null
				: this.calendarAdapter.getEventList().getEventsOnDate(this.calendarAdapter.getCurrentDate());
		if (events != null) {
			for (DECalendarEvent event : events) {
				for (DECalendarConfirmation confirmation : event.getConfirmationList()) {
					final DECalendarEventConfirmation eventConfirmation = new DECalendarEventConfirmation();
					eventConfirmation.setEvent(event);
					eventConfirmation.setConfirmation(confirmation);
					this.eventsAdapter.add(eventConfirmation);
				}
			}
		}
	}

	/**
	 * The alarm index points into the alarms DEMenuUpdates stored, as AlarmService reads them.
	 */
	private void doShowAlarmDate(final Intent intent) throws Exception {
		if (!intent.hasExtra("alarmIndex"))
			return;

		final DEMenuUpdates menuUpdates = new DEMenuUpdates();
		menuUpdates.loadAlarms(new JSONArray(DEUserPreferences.getString(this, DEMenuUpdates.CALENDAR_ALARMS_TAG)));
		final int alarmIndex = intent.getIntExtra("alarmIndex", 0);
		if (alarmIndex < menuUpdates.getAlarms().size()) {
			setInboxVisible(false);
			this.calendarAdapter.setCurrentDate(menuUpdates.getAlarms().get(alarmIndex).getDate());
		}
	}

	private void setInboxVisible(final boolean isVisible) {
		findViewById(R.id.layoutInbox).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutCalendar).setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	private void setBusy(final boolean isBusy) {
		findViewById(R.id.progressbar).setVisibility(isBusy ? View.VISIBLE : View.GONE);
	}

	private void doInitFragments() throws Exception {
		this.eventsLoader = new DECalendarEventsLoader(this);
		this.calendarConfirm = new DECalendarConfirm(this);
		this.calendarDecline = new DECalendarDecline(this);
	}

	private void doInitControls() throws Exception {
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		this.calendarAdapter = new DECalendarAdapter(this);
		this.calendarAdapter.setDateChangeListener(this);
		final GridView gridView = (GridView) findViewById(R.id.gridViewCalendar);
		gridView.setAdapter(this.calendarAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				calendarAdapter.selectDayByPosition(position);
			}
		});

		this.textViewMonth = (TextView) findViewById(R.id.currentMonth);
		this.textViewMonth.setText(DateFormat.format(DATE_TEMPLATE, this.calendarAdapter.getDisplayDate().toCalendar().getTime()));

		final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (view.getId() == R.id.prevMonth)
					calendarAdapter.prevMonth();
				else if (view.getId() == R.id.nextMonth)
					calendarAdapter.nextMonth();
				else
					viewPagerInbox.setCurrentItem(view.getId() == R.id.buttonInboxNew ? 0 : 1);
			}
		};
		findViewById(R.id.prevMonth).setOnClickListener(clickListener);
		findViewById(R.id.nextMonth).setOnClickListener(clickListener);
		findViewById(R.id.buttonInboxNew).setOnClickListener(clickListener);
		findViewById(R.id.buttonInboxAnswer).setOnClickListener(clickListener);

		this.eventsAdapter = new DECalendarEventsAdapter(this);
		final ListView listViewEvents = (ListView) findViewById(R.id.listViewEvents);
		listViewEvents.setAdapter(this.eventsAdapter);
		listViewEvents.setEmptyView(findViewById(R.id.textViewNoEvents));

		this.viewPagerInbox = (ViewPager) findViewById(R.id.pagerCalendarInbox);
	}

}
