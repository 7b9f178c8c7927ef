/*
 * Robolectric tests for the parents' calendars, all run against a stub gateway. The new calendar
 * is a list of days and weeks with a month grid, a search and per-student answers. The classic
 * calendar is a day list with an inbox split into new and answered invitations. The tests also
 * cover reminders, which the main menu schedules as alarms. Rows are located by their shown text:
 * find walks the visible views, and near climbs from that text to the closest ancestor holding a
 * given id. Every answer is checked twice, once on the open screen and again after reopening it
 * from the gateway. The register code picks the stub family, "ALF1234" or "BET5678".
 */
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
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DECustomToggleButton;
import com.zalrato.parents.adapters.DECalendarAdapter;
import com.zalrato.parents.adapters.DECalendarAdapterNew;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarWeek;
import com.zalrato.parents.views.DECalendarEventView;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.stubs.gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class CalendarTest extends AppTest {
	/**
	 * Fixed once when the class loads. Every expected date and each tapped day is relative to it.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/**
	 * Runs before each test.
	 */
	@Before
	public void pauseFrames() {
		// The lists scroll smoothly; frames then follow the clock that waitUntil moves on.
		ShadowChoreographer.setPaused(true);
	}

	/** The shown text view with this text, searched through the shown views. */
	private static TextView find(View view, String text) {
		// Hidden subtrees are skipped, so text in a hidden row never matches. The first match in
		// depth-first order is returned.
		if (!view.isShown()) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		// The instanceof test in the loop condition makes leaf views end the loop without a cast.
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
		// Formats the month the same way as the grid's month header: the month name and a
		// four-digit year in the default locale.
		return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
	}

	/** Moves the grid from this month to the one of a date next to it and taps its day, as a person does. */
	private static void tapDay(Activity screen, LocalDate day) {
		// A day in a later month than today's moves the grid one month forward.
		if (day.withDayOfMonth(1).isAfter(TODAY)) screen.findViewById(R.id.nextMonth).performClick();
		// The first of the month after the day is before the 2nd of today's month only when the
		// day falls in an earlier month than today's. For a day last month, that first is today's
		// 1st, so the grid moves back once. For a day this month, it is next month's 1st, so the
		// grid stays. The grid moves one month at most either way.
		if (day.plusMonths(1).withDayOfMonth(1).isBefore(TODAY.withDayOfMonth(2))) screen.findViewById(R.id.prevMonth).performClick();
		tapCell(screen, day);
	}

	/** Taps the day of the month the grid shows. */
	private static void tapCell(Activity screen, LocalDate day) {
		GridView grid = screen.findViewById(R.id.gridViewCalendar);
		for (int i = 0; i < grid.getCount(); i++) {
			Object cell = grid.getItemAtPosition(i);
			// Each of the two screens fills the grid with its own adapter's CalendarDay type, so
			// both are accepted.
			DEDate date = cell instanceof DECalendarAdapter.CalendarDay ? ((DECalendarAdapter.CalendarDay) cell).getDate() : ((DECalendarAdapterNew.CalendarDay) cell).getDate();
			// Cells without a date are skipped. Dated cells are compared in the yyyyMMdd form of
			// BASIC_ISO_DATE.
			if (date != null && date.toString().equals(day.format(DateTimeFormatter.BASIC_ISO_DATE))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		// The day must be in the month the grid currently shows; otherwise the test fails here.
		fail("no cell for " + day);
	}

	private DECalendarViewNew newCalendar() {
		// The register code is set before start, so the screen loads ALF1234's events.
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DECalendarViewNew calendar = start(DECalendarViewNew.class);
		// The list opens at the first event still to be read or answered: the parents' meeting in 3 days.
		waitUntil(() -> find(calendar.findViewById(R.id.calendar_events_list), "Reunião de pais") != null);
		return calendar;
	}

	private static DECalendarEvent2 event(DECalendarViewNew calendar, String name) {
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		for (int i = 0; i < list.getCount(); i++) {
			// Only day rows carry events. Week rows and other rows are skipped, and the method
			// returns null when the event is not loaded.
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
		// Firing the search editor action runs the search the way the keyboard's search key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private DECalendarEventView classicCalendar(String code) {
		DEUserPreferences.setRegisterCode(context, code);
		DECalendarEventView calendar = start(DECalendarEventView.class);
		// A hidden progress bar means the first load has finished.
		waitUntil(() -> !shown(calendar, R.id.progressbar));
		return calendar;
	}

	private void openInbox(DECalendarEventView calendar) {
		shadowOf(calendar).clickMenuItem(R.id.menu_calendar_inbox);
		// The inbox list exists only once the inbox has been opened, so the wait is on its
		// presence.
		waitUntil(() -> calendar.findViewById(R.id.listViewEventsInboxNew) != null);
	}

	/** Accepts an invitation in BET5678's classic inbox and waits until no new one is left. */
	private DECalendarEventView acceptInInbox(String name) {
		DECalendarEventView calendar = classicCalendar("BET5678");
		openInbox(calendar);
		near(calendar.findViewById(R.id.listViewEventsInboxNew), name, R.id.toggleButtonAccept).performClick();
		// The new-tab button's label carries the count of new invitations. Waiting for zero
		// assumes the named invitation was the only new one.
		waitUntil(() -> context.getString(R.string.calendar_inbox_new, 0).equals(text(calendar, R.id.buttonInboxNew)));
		return calendar;
	}

	// ---- new calendar ----

	@Test
	public void newCalendarRecordsTheReadOfTheEventsItShows() {
		DECalendarViewNew calendar = newCalendar();
		assertTrue(event(calendar, "Reunião de pais").isNew());
		// Showing the new meeting sent its read; once answered, the next visit loads it read.
		waitUntil(() -> {
			// The read is sent through a service fragment with this tag. Once it exists and has
			// stopped executing, the gateway has recorded the read.
			DEServiceFragment read = (DEServiceFragment) calendar.getFragmentManager().findFragmentByTag("calendarService.confirmRead.");
			return read != null && !read.isExecuting();
		});
		// A second screen reloads from the gateway, so the flag reflects the stored read.
		assertFalse(event(newCalendar(), "Reunião de pais").isNew());
	}

	/** The row of an event in the new calendar's list. */
	private static View eventRow(Activity calendar, String name) {
		// The confirm list's parent is the whole event row, which holds the flag and the due text
		// as well as the students.
		return (View) near(calendar.findViewById(R.id.calendar_events_list), name, R.id.confirm_list).getParent();
	}

	private static boolean checked(Activity calendar, String student, int button) {
		// Looks only in the parents' meeting row, the one event these answer checks use.
		return ((DECustomToggleButton) near(eventRow(calendar, "Reunião de pais"), student, button)).isChecked();
	}

	/** The gateway's answer is back: the row shows its buttons again, this one checked (a tap checks it at once). */
	private static boolean answered(Activity calendar, String student, int button) {
		return checked(calendar, student, button) && near(eventRow(calendar, "Reunião de pais"), student, button).isShown();
	}

	@Test
	public void participationAnswersShowAndStayAfterAReload() {
		DECalendarViewNew calendar = newCalendar();
		// The answer deadline is two days from today, formatted the way the screen formats dates.
		String due = new DEDate(TODAY.plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE)).getDateFormatLocale(calendar);
		assertTrue(find(eventRow(calendar, "Reunião de pais"), context.getString(R.string.answerTill) + ": " + due) != null);
		near(eventRow(calendar, "Reunião de pais"), "Pedro Souza", R.id.accept_button).performClick();
		waitUntil(() -> answered(calendar, "Pedro Souza", R.id.accept_button));
		near(eventRow(calendar, "Reunião de pais"), "Júlia Souza", R.id.decline_button).performClick();
		waitUntil(() -> answered(calendar, "Júlia Souza", R.id.decline_button));

		// Opened again, the screen loads the answers the gateway kept.
		DECalendarViewNew again = start(DECalendarViewNew.class);
		waitUntil(() -> find(again.findViewById(R.id.calendar_events_list), "Reunião de pais") != null);
		assertTrue(checked(again, "Pedro Souza", R.id.accept_button));
		// The accepted answer also shows a confirmation status next to the student.
		assertTrue(near(eventRow(again, "Reunião de pais"), "Pedro Souza", R.id.confirm_status).isShown());
		assertTrue(checked(again, "Júlia Souza", R.id.decline_button));
		assertFalse(checked(again, "Júlia Souza", R.id.accept_button));
		// Nothing is left to read or answer, so the flag is gone.
		assertFalse(near(eventRow(again, "Reunião de pais"), "Reunião de pais", R.id.new_event_flag).isShown());
	}

	/** The item of the first row the list shows. */
	private static Object firstShown(ListView list) {
		return list.getItemAtPosition(list.getFirstVisiblePosition());
	}

	private static DEDate date(LocalDate day) {
		return new DEDate(day.format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	@Test
	public void monthsAndDaysOfTheGridMoveTheList() {
		DECalendarViewNew calendar = newCalendar();
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		// The change-date menu item opens the month grid over the list.
		shadowOf(calendar).clickMenuItem(R.id.menu_change_date);
		assertTrue(shown(calendar, R.id.gridViewCalendar));
		assertEquals(month(TODAY), text(calendar, R.id.currentMonth));
		calendar.findViewById(R.id.prevMonth).performClick();
		assertEquals(month(TODAY.minusMonths(1)), text(calendar, R.id.currentMonth));
		// Six months on is past the dates loaded: the list is loaded again around that month.
		for (int i = 0; i < 7; i++) {
			calendar.findViewById(R.id.nextMonth).performClick();
			// An always-true wait lets the clock move on between clicks, so paused frames and
			// posted work run after each one.
			waitUntil(() -> true);
		}
		LocalDate later = TODAY.plusMonths(6).withDayOfMonth(1);
		assertEquals(month(later), text(calendar, R.id.currentMonth));
		// Once reloaded, the list's first row is the week holding the 1st of that month.
		waitUntil(() -> firstShown(list) instanceof DECalendarWeek && ((DECalendarWeek) firstShown(list)).contains(date(later)));
		// The meeting, three days from today, is no longer among the loaded rows.
		assertNull(event(calendar, "Reunião de pais"));

		// A day tapped in the grid is brought to the top of the list, and the grid closes.
		LocalDate day = later.withDayOfMonth(20);
		// tapCell is used here because the grid already shows that month and needs no moving.
		tapCell(calendar, day);
		assertFalse(shown(calendar, R.id.gridViewCalendar));
		waitUntil(() -> firstShown(list) instanceof DECalendarWeek && ((DECalendarWeek) firstShown(list)).contains(date(day)));
	}

	@Test
	public void searchFindsEventsInTheDatesPicked() {
		DECalendarViewNew calendar = newCalendar();
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		shadowOf(calendar).clickMenuItem(R.id.event_search);
		search(calendar, "zoo");
		waitUntil(() -> find(list, "Passeio ao zoológico") != null);
		assertNull(find(list, "Reunião de pais"));
		// The searched term is echoed above the results.
		assertEquals("zoo", text(calendar, R.id.search_term_display));

		// Again with the range ending before the trip, picked on the end date's button.
		calendar.findViewById(R.id.cancel_search_bar).performClick();
		calendar.findViewById(R.id.date_to).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate end = TODAY.plusDays(5);
		// DatePickerDialog counts months from zero, hence the minus one.
		picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView endText = calendar.findViewById(R.id.date_to).findViewById(R.id.date_text);
		// The end date counts as picked only once the button shows it in the short date format.
		waitUntil(() -> new DEDate(end.format(DateTimeFormatter.BASIC_ISO_DATE)).getDateFormatShort().equals(endText.getText().toString()));
		search(calendar, "zoo");
		// Ending five days from today leaves the zoo trip out of the range, so only the no-result
		// label is shown.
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
		// The trip has no meeting link, so its video-call button is hidden.
		assertFalse(near(list, "Passeio ao zoológico", R.id.google_meet_button).isShown());
		near(list, "Passeio ao zoológico", R.id.calendar_attachment).performClick();
		Intent chooser = nextStarted(calendar);
		// The attachment opens through a chooser whose wrapped intent views a PDF.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());

		// The meeting's attachment is a file of its own, not the trip's kept download.
		search(calendar, "Reunião");
		waitUntil(() -> find(list, "Reunião de pais") != null);
		near(list, "Reunião de pais", R.id.calendar_attachment).performClick();
		Intent other = nextStarted(calendar).getParcelableExtra(Intent.EXTRA_INTENT);
		// The two attachments resolve to different URIs.
		assertNotEquals(view.getData(), other.getData());
	}

	@Test
	public void aMeetingWithALinkOpensItsVideoCall() {
		DECalendarViewNew calendar = newCalendar();
		View call = near(calendar.findViewById(R.id.calendar_events_list), "Reunião de pais", R.id.google_meet_button);
		assertTrue(call.isShown());
		call.performClick();
		Intent meeting = nextStarted(calendar);
		assertEquals(Intent.ACTION_VIEW, meeting.getAction());
		// The view intent carries the meeting's link, whose path ends with the room name.
		assertTrue(meeting.getDataString().endsWith("/media/sala-reuniao-de-pais"));
	}

	// ---- classic calendar, its inbox and the answers ----

	@Test
	public void classicCalendarShowsTheDayAndTheNewInvitations() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		ListView day = calendar.findViewById(R.id.listViewEvents);
		// Today has no events in BET5678's calendar, so the empty text shows until a day is
		// tapped.
		assertTrue(shown(calendar, R.id.textViewNoEvents));
		tapDay(calendar, TODAY.plusDays(7));
		waitUntil(() -> find(day, "Festa junina") != null);
		assertTrue(near(day, "Festa junina", R.id.textViewStudentName).isShown());
		assertEquals("Lucas Souza", ((TextView) near(day, "Festa junina", R.id.textViewStudentName)).getText().toString());
		assertEquals("15:00", ((TextView) near(day, "Festa junina", R.id.textViewEventTimeStart)).getText().toString());

		openInbox(calendar);
		// Before any answer, the party is BET5678's one new invitation.
		assertEquals(context.getString(R.string.calendar_inbox_new, 1), text(calendar, R.id.buttonInboxNew));
		assertTrue(find(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina") != null);
	}

	@Test
	public void anInvitationAcceptedInTheInboxMovesToTheAnsweredTab() {
		DECalendarEventView calendar = acceptInInbox("Festa junina");
		// Accepting confirms with a toast besides moving the row between tabs.
		assertEquals(context.getString(R.string.msg_calendar_accpeted), ShadowToast.getTextOfLatestToast());
		assertNull(find(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina"));
		calendar.findViewById(R.id.buttonInboxAnswer).performClick();
		waitUntil(() -> find(calendar.findViewById(R.id.listViewEventsInboxAnswer), "Festa junina") != null);
		assertTrue(((CompoundButton) near(calendar.findViewById(R.id.listViewEventsInboxAnswer), "Festa junina", R.id.toggleButtonAccept)).isChecked());

		// The gateway kept it: a new visit loads it accepted.
		DECalendarEventView again = classicCalendar("BET5678");
		openInbox(again);
		assertEquals(context.getString(R.string.calendar_inbox_new, 0), text(again, R.id.buttonInboxNew));
		again.findViewById(R.id.buttonInboxAnswer).performClick();
		waitUntil(() -> find(again.findViewById(R.id.listViewEventsInboxAnswer), "Festa junina") != null);
		assertTrue(((CompoundButton) near(again.findViewById(R.id.listViewEventsInboxAnswer), "Festa junina", R.id.toggleButtonAccept)).isChecked());
	}

	@Test
	public void anInvitationDeclinedInTheDayListIsAnsweredEverywhere() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		ListView day = calendar.findViewById(R.id.listViewEvents);
		tapDay(calendar, TODAY.plusDays(7));
		waitUntil(() -> find(day, "Festa junina") != null);
		near(day, "Festa junina", R.id.toggleButtonDecline).performClick();
		// The toast comes when the gateway confirms the answer. The toggle is then checked, and
		// accept stays unchecked.
		waitUntil(() -> context.getString(R.string.msg_calendar_declined).equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> ((CompoundButton) near(day, "Festa junina", R.id.toggleButtonDecline)).isChecked());
		assertFalse(((CompoundButton) near(day, "Festa junina", R.id.toggleButtonAccept)).isChecked());

		openInbox(calendar);
		// An answer given in the day list also leaves the inbox's new tab.
		assertEquals(context.getString(R.string.calendar_inbox_new, 0), text(calendar, R.id.buttonInboxNew));
		calendar.findViewById(R.id.buttonInboxAnswer).performClick();
		waitUntil(() -> find(calendar.findViewById(R.id.listViewEventsInboxAnswer), "Festa junina") != null);
		assertTrue(((CompoundButton) near(calendar.findViewById(R.id.listViewEventsInboxAnswer), "Festa junina", R.id.toggleButtonDecline)).isChecked());

		// The gateway kept it: a new visit loads it declined.
		DECalendarEventView again = classicCalendar("BET5678");
		ListView againDay = again.findViewById(R.id.listViewEvents);
		tapDay(again, TODAY.plusDays(7));
		waitUntil(() -> find(againDay, "Festa junina") != null);
		assertTrue(((CompoundButton) near(againDay, "Festa junina", R.id.toggleButtonDecline)).isChecked());
	}

	@Test
	public void pastInvitationsAreNotNewAndCannotBeAnswered() {
		// ALF1234's family has the past holiday as well as the meeting and the trip.
		DECalendarEventView calendar = classicCalendar("ALF1234");
		openInbox(calendar);
		ListView inbox = calendar.findViewById(R.id.listViewEventsInboxNew);
		// The meeting is new and the trip answered; the holiday 5 days ago is in neither tab.
		waitUntil(() -> find(inbox, "Reunião de pais") != null);
		assertNull(find(inbox, "Feriado escolar"));
		calendar.findViewById(R.id.buttonInboxAnswer).performClick();
		waitUntil(() -> find(calendar.findViewById(R.id.listViewEventsInboxAnswer), "Passeio ao zoológico") != null);
		assertNull(find(calendar.findViewById(R.id.listViewEventsInboxAnswer), "Feriado escolar"));

		// The same menu item switches from the inbox back to the day list.
		shadowOf(calendar).clickMenuItem(R.id.menu_calendar_inbox);
		ListView day = calendar.findViewById(R.id.listViewEvents);
		// Five days back may fall in the previous month. tapDay moves the grid back when it does.
		tapDay(calendar, TODAY.minusDays(5));
		waitUntil(() -> find(day, "Feriado escolar") != null);
		// A past invitation shows its answer toggles disabled, so it cannot be answered.
		assertFalse(near(day, "Pedro Souza", R.id.toggleButtonAccept).isEnabled());
		assertFalse(near(day, "Pedro Souza", R.id.toggleButtonDecline).isEnabled());
	}

	@Test
	public void anAnswerTheGatewayCannotTakeStaysNew() {
		DECalendarEventView calendar = classicCalendar("BET5678");
		openInbox(calendar);
		// With the gateway stopped, the accept request cannot reach it.
		com.zalrato.stubs.gateway.GatewayServer.stop();
		near(calendar.findViewById(R.id.listViewEventsInboxNew), "Festa junina", R.id.toggleButtonAccept).performClick();
		String refused = context.getString(R.string.msg_err_internal_no_internet);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The refused answer leaves the count of new invitations at one.
		assertEquals(context.getString(R.string.calendar_inbox_new, 1), text(calendar, R.id.buttonInboxNew));
	}

	// ---- reminders ----

	@Test
	public void aReminderOfAnAcceptedInvitationOpensTheCalendarAtItsDay() throws Exception {
		acceptInInbox("Festa junina");

		// The menu, as the contract's acceptance opens it, schedules with its updates the reminders of the party.
		// With no lead minutes of its own, it is reminded a day and an hour before, 15:00 on the 7th day.
		start(DEMainMenu.class);
		waitLoaded();
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		// Trigger times are cut to minutes and sorted, so seconds and scheduling order do not
		// affect the comparison.
		List<LocalDateTime> times = alarms.getScheduledAlarms().stream().map(alarm -> Instant.ofEpochMilli(alarm.getTriggerAtMs())
				.atZone(ZoneId.systemDefault()).toLocalDateTime().truncatedTo(ChronoUnit.MINUTES)).sorted().collect(Collectors.toList());
		// The party is at 15:00 seven days from today. A day before gives day 6 at 15:00, and an
		// hour before gives day 7 at 14:00.
		assertEquals(List.of(TODAY.plusDays(6).atTime(15, 0), TODAY.plusDays(7).atTime(14, 0)), times);
		// The latest alarm is the hour-before one.
		ShadowAlarmManager.ScheduledAlarm hourBefore = alarms.getScheduledAlarms().stream().max(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)).get();
		alarms.fireAlarm(hourBefore);
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Festa junina", reminder.extras.getString(Notification.EXTRA_TITLE));
		// Fired now, a week early, the day is worded from today's date; the time and the student are the party's.
		assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).endsWith(" 15:00\nLucas Souza"));

		// The reminder's content intent opens the classic calendar.
		DECalendarEventView opened = follow(shadowOf(reminder.contentIntent).getSavedIntent());
		ListView day = opened.findViewById(R.id.listViewEvents);
		waitUntil(() -> find(day, "Festa junina") != null);
		// The calendar opens at the party's month.
		assertEquals(month(TODAY.plusDays(7)), text(opened, R.id.currentMonth));

		// A second invitation without lead minutes, accepted, lengthens the menu's list.
		String fairDay = TODAY.plusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE);
		// The party, event 4, is copied through its JSON text, so changing the copy leaves the
		// original as it was. The copy gets id 5, a date three days on at 10:00, and an empty
		// status, so it arrives unanswered.
		GatewayServer.store().getJSONArray("events").put(new JSONObject(stored("events", "idCalendarEvent", 4).toString()).put("idCalendarEvent", 5)
				.put("name", "Feira de ciências").put("startDate", fairDay).put("endDate", fairDay).put("startTime", "10:00").put("status", new JSONObject()));
		acceptInInbox("Feira de ciências");
		forgetLoaded();
		start(DEMainMenu.class);
		waitLoaded();
		// Two events with no lead minutes give two alarms each, four in all.
		assertEquals(4, alarms.getScheduledAlarms().size());
		// With 30 lead minutes the party is reminded once: the next load leaves no reminder of the last, and each shows its own event.
		stored("events", "idCalendarEvent", 4).put("minutes", 30);
		forgetLoaded();
		start(DEMainMenu.class);
		waitLoaded();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms().stream()
				.sorted(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)).collect(Collectors.toList());
		// The fair keeps its two alarms, and the party with 30 lead minutes has one, so three in
		// all.
		assertEquals(3, scheduled.size());
		for (int i = 0; i < scheduled.size(); i++) {
			notifications.cancelAll();
			alarms.fireAlarm(scheduled.get(i));
			waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
			// Sorted by time, the fair's alarms (day 2 at 10:00 and day 3 at 09:00) come before
			// the party's at 14:30 on day 7. So the first two show the fair and the last shows the
			// party.
			assertEquals(i < 2 ? "Feira de ciências" : "Festa junina", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		}
	}
}
