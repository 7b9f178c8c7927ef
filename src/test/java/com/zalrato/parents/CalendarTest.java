package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DECustomToggleButton;
import com.zalrato.parents.adapters.DECalendarAdapter;
import com.zalrato.parents.adapters.DECalendarAdapterNew;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.views.DECalendarEventView;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEInitialView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class CalendarTest extends AppTest {
	private static final LocalDate TODAY = LocalDate.now();

	@Before
	public void pauseFrames() {
		// The lists scroll smoothly; frames then follow the clock that waitUntil moves on.
		ShadowChoreographer.setPaused(true);
	}

	/** The shown text view with this text, searched through the shown views. */
	private static TextView find(View view, String text) {
		if (!view.isShown()) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The view of this id in the row around a shown text, e.g. the accept button of a student. */
	private static View near(View root, String text, int id) {
		View view = find(root, text);
		while (view != null && view.findViewById(id) == null) view = (View) view.getParent();
		return view == null ? null : view.findViewById(id);
	}

	private static String month(LocalDate day) {
		return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
	}

	/** Moves the grid from this month to the one of a date next to it and taps its day, as a person does. */
	private static void tapDay(Activity screen, LocalDate day) {
		if (day.withDayOfMonth(1).isAfter(TODAY)) screen.findViewById(R.id.nextMonth).performClick();
		if (day.plusMonths(1).withDayOfMonth(1).isBefore(TODAY.withDayOfMonth(2))) screen.findViewById(R.id.prevMonth).performClick();
		GridView grid = screen.findViewById(R.id.gridViewCalendar);
		for (int i = 0; i < grid.getCount(); i++) {
			Object cell = grid.getItemAtPosition(i);
			DEDate date = cell instanceof DECalendarAdapter.CalendarDay ? ((DECalendarAdapter.CalendarDay) cell).getDate() : ((DECalendarAdapterNew.CalendarDay) cell).getDate();
			if (date != null && date.toString().equals(day.format(DateTimeFormatter.BASIC_ISO_DATE))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		fail("no cell for " + day);
	}

	private DECalendarViewNew newCalendar() {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DECalendarViewNew calendar = start(DECalendarViewNew.class);
		// The list opens at the first event still to be read or answered: the parents' meeting in 3 days.
		waitUntil(() -> find(calendar.findViewById(R.id.calendar_events_list), "Reunião de pais") != null);
		return calendar;
	}

	private static DECalendarEvent2 event(DECalendarViewNew calendar, String name) {
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (!(list.getItemAtPosition(i) instanceof DECalendarDay)) continue;
			for (DECalendarEvent2 event : ((DECalendarDay) list.getItemAtPosition(i)).getEvents()) {
				if (event.getName().equals(name)) return event;
			}
		}
		return null;
	}

	private void search(DECalendarViewNew calendar, String term) {
		EditText field = calendar.findViewById(R.id.comp_search_field);
		field.setText(term);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private DECalendarEventView classicCalendar(String code) {
		DEUserPreferences.setRegisterCode(context, code);
		DECalendarEventView calendar = start(DECalendarEventView.class);
		waitUntil(() -> !shown(calendar, R.id.progressbar));
		return calendar;
	}

	private static void openInbox(DECalendarEventView calendar) {
		shadowOf(calendar).clickMenuItem(R.id.menu_calendar_inbox);
	}

	// ---- new calendar ----

	@Test
	public void newCalendarRecordsTheReadOfTheEventsItShows() {
		DECalendarViewNew calendar = newCalendar();
		assertTrue(event(calendar, "Reunião de pais").isNew());
		waitUntil(() -> !((com.zalrato.common.services.DEServiceFragment) calendar.getFragmentManager().findFragmentByTag("calendarService.confirmRead.")).isExecuting());
		assertFalse(event(newCalendar(), "Reunião de pais").isNew());
	}

	@Test
	public void participationAnswersShowAndStayAfterAReload() {
		DECalendarViewNew calendar = newCalendar();
		View meeting = near(calendar.findViewById(R.id.calendar_events_list), "Reunião de pais", R.id.confirm_list);
		assertTrue(find(meeting, context.getString(R.string.answerTill) + ": " + new DEDate(TODAY.plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE)).getDateFormatLocale(calendar)) != null);
		near(meeting, "Pedro Souza", R.id.accept_button).performClick();
		waitUntil(() -> ((DECustomToggleButton) near(meeting, "Pedro Souza", R.id.accept_button)).isChecked());
		near(meeting, "Júlia Souza", R.id.decline_button).performClick();
		waitUntil(() -> ((DECustomToggleButton) near(meeting, "Júlia Souza", R.id.decline_button)).isChecked());

		View reloaded = near(newCalendarAt("Reunião de pais"), "Reunião de pais", R.id.confirm_list);
		assertTrue(((DECustomToggleButton) near(reloaded, "Pedro Souza", R.id.accept_button)).isChecked());
		assertTrue(near(reloaded, "Pedro Souza", R.id.confirm_status).isShown());
		assertTrue(((DECustomToggleButton) near(reloaded, "Júlia Souza", R.id.decline_button)).isChecked());
		assertFalse(((DECustomToggleButton) near(reloaded, "Júlia Souza", R.id.accept_button)).isChecked());
		// Nothing is left to read or answer, so the flag is gone.
		assertFalse(near(reloaded, "Reunião de pais", R.id.new_event_flag).isShown());
	}

	/** Opens the new calendar again and picks the day of an event in its grid. */
	private View newCalendarAt(String name) {
		DECalendarViewNew calendar = start(DECalendarViewNew.class);
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		waitUntil(() -> event(calendar, name) != null);
		shadowOf(calendar).clickMenuItem(R.id.menu_change_date);
		tapDay(calendar, LocalDate.parse(event(calendar, name).getStartDate().toString(), DateTimeFormatter.BASIC_ISO_DATE));
		waitUntil(() -> find(list, name) != null);
		return list;
	}

	@Test
	public void monthsAndDaysOfTheGridMoveTheList() {
		DECalendarViewNew calendar = newCalendar();
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		shadowOf(calendar).clickMenuItem(R.id.menu_change_date);
		assertTrue(shown(calendar, R.id.gridViewCalendar));
		assertEquals(month(TODAY), text(calendar, R.id.currentMonth));
		calendar.findViewById(R.id.nextMonth).performClick();
		assertEquals(month(TODAY.plusMonths(1)), text(calendar, R.id.currentMonth));
		// The list goes to the header of that month.
		waitUntil(() -> list.getChildCount() > 0 && find(list.getChildAt(0), month(TODAY.plusMonths(1))) != null);
		calendar.findViewById(R.id.prevMonth).performClick();
		assertEquals(month(TODAY), text(calendar, R.id.currentMonth));

		tapDay(calendar, TODAY.plusDays(10));
		assertFalse(shown(calendar, R.id.gridViewCalendar));
		// The list goes to that day.
		waitUntil(() -> list.getChildCount() > 0 && find(list.getChildAt(0), "Passeio ao zoológico") != null);
	}

	@Test
	public void searchFindsEventsInTheDatesPicked() {
		DECalendarViewNew calendar = newCalendar();
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		shadowOf(calendar).clickMenuItem(R.id.event_search);
		search(calendar, "zoo");
		waitUntil(() -> find(list, "Passeio ao zoológico") != null);
		assertNull(find(list, "Reunião de pais"));
		assertEquals("zoo", text(calendar, R.id.search_term_display));

		// Again with the range ending before the trip, picked on the end date's button.
		calendar.findViewById(R.id.cancel_search_bar).performClick();
		calendar.findViewById(R.id.date_to).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate end = TODAY.plusDays(5);
		picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(new DEDate(end.format(DateTimeFormatter.BASIC_ISO_DATE)).getDateFormatShort(), ((TextView) calendar.findViewById(R.id.date_to).findViewById(R.id.date_text)).getText().toString());
		search(calendar, "zoo");
		waitUntil(() -> find(list, context.getString(R.string.lbl_no_search_result)) != null);
		assertNull(find(list, "Passeio ao zoológico"));

		// Leaving the search shows the calendar again.
		calendar.findViewById(R.id.search_cancel_image).performClick();
		waitUntil(() -> find(list, "Reunião de pais") != null);
		assertFalse(shown(calendar, R.id.cancel_search_bar));
	}

	@Test
	public void anEventShowsItsImageAndOpensItsAttachment() throws Exception {
		DECalendarViewNew calendar = newCalendar();
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		shadowOf(calendar).clickMenuItem(R.id.event_search);
		search(calendar, "zoo");
		waitUntil(() -> find(list, "Passeio ao zoológico") != null);
		// The thumbnail replaces the attachment icon once downloaded.
		waitUntil(() -> shadowOf(((ImageView) near(list, "Passeio ao zoológico", R.id.calendar_attachment)).getDrawable()).getCreatedFromResId() != R.drawable.ic_attachment);
		near(list, "Passeio ao zoológico", R.id.calendar_attachment).performClick();
		Intent chooser = nextStarted(calendar);
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}

	// ---- classic calendar, its inbox and the answers ----

	@Test
	public void classicCalendarShowsTheDayAndTheNewInvitations() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		ListView day = calendar.findViewById(R.id.listViewEvents);
		assertTrue(shown(calendar, R.id.textViewNoEvents));
		tapDay(calendar, TODAY.plusDays(7));
		waitUntil(() -> find(day, "Festa junina") != null);
		assertTrue(near(day, "Festa junina", R.id.textViewStudentName).isShown());
		assertEquals("Lucas Souza", ((TextView) near(day, "Festa junina", R.id.textViewStudentName)).getText().toString());
		assertEquals("15:00", ((TextView) near(day, "Festa junina", R.id.textViewEventTimeStart)).getText().toString());

		openInbox(calendar);
		assertEquals(context.getString(R.string.calendar_inbox_new, 1), text(calendar, R.id.buttonInboxNew));
		assertTrue(find(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina") != null);
	}

	@Test
	public void anInvitationAcceptedInTheInboxMovesToTheAnsweredTab() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		openInbox(calendar);
		ListView answered = calendar.findViewById(R.id.listViewEventsInboxAnswer);
		near(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina", R.id.toggleButtonAccept).performClick();
		waitUntil(() -> context.getString(R.string.calendar_inbox_new, 0).equals(text(calendar, R.id.buttonInboxNew)));
		assertEquals(context.getString(R.string.msg_calendar_accpeted), ShadowToast.getTextOfLatestToast());
		calendar.findViewById(R.id.buttonInboxAnswer).performClick();
		waitUntil(() -> find(answered, "Festa junina") != null);
		assertTrue(((CompoundButton) near(answered, "Festa junina", R.id.toggleButtonAccept)).isChecked());

		// The gateway kept it: a new visit loads it answered.
		DECalendarEventView again = classicCalendar("BET5678");
		openInbox(again);
		assertEquals(context.getString(R.string.calendar_inbox_new, 0), text(again, R.id.buttonInboxNew));
	}

	@Test
	public void anInvitationDeclinedInTheDayListIsAnsweredEverywhere() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		ListView day = calendar.findViewById(R.id.listViewEvents);
		tapDay(calendar, TODAY.plusDays(7));
		waitUntil(() -> find(day, "Festa junina") != null);
		near(day, "Festa junina", R.id.toggleButtonDecline).performClick();
		waitUntil(() -> context.getString(R.string.msg_calendar_declined).equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> ((CompoundButton) near(day, "Festa junina", R.id.toggleButtonDecline)).isChecked());
		assertFalse(((CompoundButton) near(day, "Festa junina", R.id.toggleButtonAccept)).isChecked());

		openInbox(calendar);
		assertEquals(context.getString(R.string.calendar_inbox_new, 0), text(calendar, R.id.buttonInboxNew));
		calendar.findViewById(R.id.buttonInboxAnswer).performClick();
		ListView answered = calendar.findViewById(R.id.listViewEventsInboxAnswer);
		waitUntil(() -> find(answered, "Festa junina") != null);
		assertTrue(((CompoundButton) near(answered, "Festa junina", R.id.toggleButtonDecline)).isChecked());
	}

	@Test
	public void pastInvitationsAreNotNewAndCannotBeAnswered() {
		DECalendarEventView calendar = classicCalendar("ALF1234");
		openInbox(calendar);
		ListView inbox = calendar.findViewById(R.id.listViewEventsInboxNew);
		// The meeting is new and the trip answered; the holiday 5 days ago is in neither tab.
		waitUntil(() -> find(inbox, "Reunião de pais") != null);
		assertNull(find(inbox, "Feriado escolar"));
		calendar.findViewById(R.id.buttonInboxAnswer).performClick();
		ListView answered = calendar.findViewById(R.id.listViewEventsInboxAnswer);
		waitUntil(() -> find(answered, "Passeio ao zoológico") != null);
		assertNull(find(answered, "Feriado escolar"));

		openInbox(calendar);
		ListView day = calendar.findViewById(R.id.listViewEvents);
		tapDay(calendar, TODAY.minusDays(5));
		waitUntil(() -> find(day, "Feriado escolar") != null);
		assertFalse(near(day, "Pedro Souza", R.id.toggleButtonAccept).isEnabled());
		assertFalse(near(day, "Júlia Souza", R.id.toggleButtonDecline).isEnabled());
	}

	@Test
	public void anAnswerTheGatewayCannotTakeStaysNew() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		openInbox(calendar);
		com.zalrato.stubs.gateway.GatewayServer.stop();
		near(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina", R.id.toggleButtonAccept).performClick();
		String refused = context.getString(R.string.msg_err_internal_no_internet);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(context.getString(R.string.calendar_inbox_new, 1), text(calendar, R.id.buttonInboxNew));
	}

	// ---- reminders ----

	@Test
	public void aReminderOfAnAcceptedInvitationOpensTheCalendarAtItsDay() throws Exception {
		DECalendarEventView calendar = classicCalendar("BET5678");
		openInbox(calendar);
		near(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina", R.id.toggleButtonAccept).performClick();
		waitUntil(() -> context.getString(R.string.calendar_inbox_new, 0).equals(text(calendar, R.id.buttonInboxNew)));

		// The menu's updates schedule the reminder of the accepted party.
		follow(nextStarted(start(DEInitialView.class)));
		waitUntil(() -> DEUserPreferences.hasSetting(context, "NEW_CALENDAR_ENABLED"));
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Festa junina", reminder.extras.getString(Notification.EXTRA_TITLE));

		DECalendarEventView opened = follow(shadowOf(reminder.contentIntent).getSavedIntent());
		ListView day = opened.findViewById(R.id.listViewEvents);
		waitUntil(() -> find(day, "Festa junina") != null);
		assertEquals(month(TODAY.plusDays(7)), text(opened, R.id.currentMonth));
	}
}
