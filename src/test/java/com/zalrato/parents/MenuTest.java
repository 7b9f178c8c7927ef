/*
 * Robolectric tests drive the parents app's main menu against the stub gateway. Each test picks a
 * register code from the seeded gateway store and may edit stored records before logging in. It
 * then checks which tiles, badges and shortcuts show, which screens and extras each tap starts,
 * and which dialogs, notifications, push tokens and alarms follow. The open and back helpers are
 * used as a pair: open clicks a view and takes the activity started for result, and back returns a
 * result for that intent and waits for the menu to reload. Push tests start the messaging service
 * with a Firebase messaging-event intent, while the token test runs the instance-id service on the
 * new-token intent the app starts.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalrato.common.models.PushMessage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.messaging.DEMessagingInstanceIdService;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEMessagingUtil;
import com.zalrato.parents.views.DEArrivingView;
import com.zalrato.parents.views.DECalendarEventView;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DECarListView;
import com.zalrato.parents.views.DEDataMaintainView;
import com.zalrato.parents.views.DEDocumentsView;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthCheckin;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.views.DEPreferenceView;
import com.zalrato.parents.views.DEReportCardView;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.stubs.gateway.GatewayServer;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

public class MenuTest extends AppTest {

	/** Taps a tile or shortcut and returns the screen it opens for a result. */
	private Intent open(DEMainMenu menu, int id) {
		// The id must exist in the menu's layout; otherwise findViewById returns null and the
		// click throws.
		menu.findViewById(id).performClick();
		// The shadow hands out each started-for-result intent once, so every tap must start
		// exactly one such screen, or .intent is read from null.
		return shadowOf(menu).getNextStartedActivityForResult().intent;
	}

	/** Comes back from an opened screen, and waits for the menu's reload. */
	private void back(DEMainMenu menu, Intent opened, int result, Intent data) {
		// Cleared before the result arrives, so the wait below sees only the reload this return
		// causes, not an earlier one.
		forgetLoaded();
		shadowOf(menu).receiveResult(opened, result, data);
		// A menu that finishes on this result will not reload, so waiting for it would never end.
		if (!menu.isFinishing()) waitLoaded();
	}

	/** Whether the view with the id is set visible, whatever its parents show. */
	private static boolean visible(Activity activity, int id) {
		// INVISIBLE and GONE both count as not visible, and an id missing from the layout throws.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void menuShowsTheTilesBadgesAndShortcutsOfTheLogin() throws Exception {
		DEMainMenu menu = loggedIn("ALF1234");
		// Seed for ALF1234: 2 unread messages, 1 news post, 1 unread survey among the center's types,
		// 1 unread event and 2 new report card items; report card on the main button; arriving,
		// access control and a second school on the login.
		int[] titles = {R.id.titleTopRight, R.id.titleCenter, R.id.titleBottomLeft, R.id.titleBottomRight};
		// Five badges against four titles: the top-left tile's badge is checked but its title is
		// not. Both arrays pair index by index with the text arrays below.
		int[] badges = {R.id.notificationTopLeft, R.id.notificationTopRight, R.id.notificationCenter, R.id.notificationBottomLeft, R.id.notificationBottomRight};
		// Traced against the seed: top-left 2 unread messages, top-right 1 news post, center 1
		// unread survey, bottom-left 1 unread event, bottom-right 2 new report card items.
		String[] titleTexts = {"Notícias", "Linha do tempo", "Calendário", "Boletim"}, badgeTexts = {"2", "1", "1", "1", "2"};
		for (int i = 0; i < titles.length; i++) assertEquals(titleTexts[i], text(menu, titles[i]));
		for (int i = 0; i < badges.length; i++) assertEquals(badgeTexts[i], text(menu, badges[i]));
		// The schools of the login come from their own call.
		waitUntil(() -> "Colégio Beta".equals(text(menu, R.id.shortcut_change_login_text_2)));
		// Read only after the second school has arrived, so both slots come from the same answer.
		assertEquals("Escola Alfa", text(menu, R.id.shortcut_change_login_text_1));
		for (int id : new int[] {R.id.notificationExtras, R.id.highlight_documents, R.id.shortcut_change_login_2, R.id.shortcut_arriving,
				R.id.cars_shortcut, R.id.shortcut_class, R.id.shortcut_access, R.id.shortcut_classdiary_events, R.id.shortcut_test_results}) {
			// The resource entry name is the failure message, so a failing loop names the view at
			// fault.
			assertTrue(menu.getResources().getResourceEntryName(id), visible(menu, id));
		}
		// The third school slot stays hidden because the login has two schools, and the report
		// card shortcut because the card already sits on the main button.
		for (int id : new int[] {R.id.shortcut_change_login_3, R.id.shortcut_texts, R.id.shortcut_photo_album, R.id.shortcut_pdf,
				R.id.shortcut_financial, R.id.shortcut_reportcard}) {
			assertFalse(menu.getResources().getResourceEntryName(id), visible(menu, id));
		}
	}

	@Test
	public void readingTheNewsAndTheReportCardDropsTheirBadges() throws Exception {
		DEMainMenu menu = loggedIn("ALF1234");
		// Both badges must show first, so the later asserts prove that reading dropped them.
		assertTrue(visible(menu, R.id.notificationTopRight) && visible(menu, R.id.notificationBottomRight));
		Intent news = open(menu, R.id.menuTopRight);
		follow(news);
		// Post 1 of the store is the seed's news post, and its readBy array fills once the gateway
		// records the read.
		JSONObject post = GatewayServer.store().getJSONArray("posts").getJSONObject(1);
		waitUntil(() -> post.optJSONArray("readBy").length() > 0);
		back(menu, news, Activity.RESULT_CANCELED, null);
		Intent card = open(menu, R.id.menuBottomRight);
		// follow starts the report card screen. The list is waited on until it holds more than one
		// row, so the items have been loaded and counted read before returning.
		ListView list = ((Activity) follow(card)).findViewById(R.id.reportCardList);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		back(menu, card, Activity.RESULT_CANCELED, null);
		// The reload on return asks the gateway again, which now reports nothing unread for either
		// tile.
		assertFalse(visible(menu, R.id.notificationTopRight));
		assertFalse(visible(menu, R.id.notificationBottomRight));
	}

	@Test
	public void loginWithoutTimelineArrivingOrReportCardGetsTheOtherTiles() throws Exception {
		DEMainMenu menu = loggedIn("GAM9012");
		// For this login the center tile and the bottom-right tile show other screens than they do
		// for ALF1234.
		assertEquals("Agenda", text(menu, R.id.titleCenter));
		assertEquals("Saúde", text(menu, R.id.titleBottomRight));
		// Besides the badges, every login, car, class, access and arriving shortcut stays hidden,
		// since the seed gives this login none of them.
		for (int id : new int[] {R.id.notificationTopLeft, R.id.notificationCenter, R.id.notificationBottomLeft, R.id.notificationExtras,
				R.id.shortcut_title_login, R.id.shortcut_change_login_1, R.id.cars_shortcut, R.id.shortcut_class, R.id.shortcut_access, R.id.shortcut_arriving}) {
			assertFalse(menu.getResources().getResourceEntryName(id), visible(menu, id));
		}
		Intent calendar = open(menu, R.id.menuBottomLeft);
		// The bottom-left tile opens DECalendarEventView here, not the DECalendarViewNew that
		// ALF1234 gets.
		assertEquals(DECalendarEventView.class.getName(), screen(calendar));
		back(menu, calendar, Activity.RESULT_CANCELED, null);
		Intent health = open(menu, R.id.menuBottomRight);
		assertEquals(DEHealthMenuView.class.getName(), screen(health));
		// The default of true means the assert passes only when the extra is present and set to
		// false.
		assertFalse(health.getBooleanExtra("enable.checkin", true));
		assertFalse(health.getBooleanExtra("guidelines.enable", true));
	}

	@Test
	public void tilesAndShortcutsOpenTheirScreensWithTheirExtras() throws Exception {
		DEMainMenu menu = loggedIn("ALF1234");
		// Each row holds the tapped id, the screen it must start, and the expected filter.posts
		// extra, where null means the extra is absent.
		Object[][] expected = {
				{R.id.menuTopLeft, DENotificationContactListView.class, null}, {R.id.menuTopRight, DETimelineView.class, "[11]"},
				{R.id.menuCenter, DETimelineView.class, "[2,3,7,1,10,12,9,6,13,15,14]"}, {R.id.menuBottomLeft, DECalendarViewNew.class, null},
				{R.id.menuBottomRight, DEReportCardView.class, null}, {R.id.shortcut_diary, DETimelineView.class, "[2]"},
				{R.id.shortcut_surveys, DETimelineView.class, "[6]"}, {R.id.shortcut_classdiary_events, DETimelineView.class, "[12]"},
				{R.id.shortcut_arriving, DEArrivingView.class, null}, {R.id.shortcut_class, DEEmbedUI5.class, null},
				{R.id.shortcut_medicines, DEHealthMenuView.class, null}, {R.id.cars_shortcut, DECarListView.class, null},
				{R.id.documents, DEDocumentsView.class, null}, {R.id.settings, DEPreferenceView.class, null},
				{R.id.profile, DEDataMaintainView.class, null}};
		for (Object[] row : expected) {
			Intent opened = open(menu, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), screen(opened));
			// For rows with null, getStringExtra also returns null, so a screen that gains a
			// filter fails here.
			assertEquals(row[2], opened.getStringExtra("filter.posts"));
			if (row[1] == DENotificationContactListView.class) assertTrue(opened.getBooleanExtra("enable.send", false));
			if (row[1] == DEEmbedUI5.class) assertEquals("studentTasks", opened.getStringExtra("initialView"));
			if (row[1] == DEHealthMenuView.class) {
				// The default of false means only an extra explicitly set to true passes.
				assertTrue(opened.getBooleanExtra("enable.checkin", false));
				assertEquals("Orientações sobre medicamentos", opened.getStringExtra("guidelines.title"));
			}
			if (row[1] == DEPreferenceView.class) assertTrue(opened.getBooleanExtra("responsible.data.maintain", false));
			// A result is returned straight to the menu without waiting for its reload, so the
			// next row's tap starts from the same loaded menu.
			shadowOf(menu).receiveResult(opened, Activity.RESULT_CANCELED, null);
		}
	}

	@Test
	public void paymentAlertOpensItsLinkOnceADayAndHoldsTheSurveyPromptBack() throws Exception {
		// stored yields the gateway record in place, so these puts change what the login reads
		// afterwards.
		stored("responsibles", "registerCode", "ALF1234").put("isPaymentAlert", true).put("paymentURL", "https://pagamentos.example/boleto/11");
		DEMainMenu menu = loggedIn("ALF1234");
		AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.payment_alert_text), shadowOf(payment).getMessage().toString());
		// Confirming starts a view intent on the payment URL rather than an app screen.
		confirm(payment);
		Intent link = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://pagamentos.example/boleto/11", link.getDataString());
		// The next load the same day shows the pending survey (seed) instead, which opens the surveys.
		back(menu, open(menu, R.id.documents), Activity.RESULT_CANCELED, null);
		AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.survey_popup_text), shadowOf(survey).getMessage().toString());
		// Confirming the survey prompt opens the timeline with the surveys filter "[6]", the same
		// one the surveys shortcut carries.
		confirm(survey);
		assertEquals("[6]", shadowOf(menu).getNextStartedActivity().getStringExtra("filter.posts"));
	}

	@Test
	public void rateDialogAnswersLaterThenRatesThroughTheReviewAndNeverAsksAgain() throws Exception {
		// Review is enabled on the first school before the login loads it.
		GatewayServer.store().getJSONArray("schools").getJSONObject(0).put("isReviewEnabled", true);
		DEMainMenu menu = loggedIn("ALF1234");
		// Kept so the assert below proves a new dialog opened on the return, not at login.
		Dialog before = ShadowDialog.getLatestDialog();
		// Asked only on coming back to the menu.
		back(menu, open(menu, R.id.documents), Activity.RESULT_CANCELED, null);
		Dialog review = ShadowDialog.getLatestDialog();
		assertNotEquals(before, review);
		review.findViewById(R.id.reviewNo).performClick();
		// "Later" is stored as a preference; the count then decides when the dialog returns.
		assertEquals("later", DEUserPreferences.getString(context, "reviewPopUpOption"));
		// "Later" asks again on the 50th return.
		DEUserPreferences.setInt(context, "reviewPopUpCount", 48);
		back(menu, open(menu, R.id.documents), Activity.RESULT_CANCELED, null);
		assertEquals(review, ShadowDialog.getLatestDialog());
		assertEquals(49, DEUserPreferences.getInt(context, "reviewPopUpCount"));
		back(menu, open(menu, R.id.documents), Activity.RESULT_CANCELED, null);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotEquals(review, again);
		// Cleared so the null below reflects only what the Yes tap started.
		shadowOf(menu).clearNextStartedActivities();
		again.findViewById(R.id.reviewYes).performClick();
		// The in-app review took it, so the store page is not opened.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("never", DEUserPreferences.getString(context, "reviewPopUpOption"));
		back(menu, open(menu, R.id.documents), Activity.RESULT_CANCELED, null);
		// With "never" stored, a further return opens no new dialog.
		assertEquals(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pendingContactUpdateOpensTheResponsibleThenAForcedCheckinTheHealthCheckin() throws Exception {
		// The contact update request and the forced check-in are both set, to check the order in
		// which they appear: update first, check-in on the next load.
		stored("responsibles", "registerCode", "ALF1234").put("isContactDataUpdateRequired", true).put("isEmailRequired", true).put("forceCheckin", true)
				.put("requestTitle", "Atualize seus dados").put("requestDescription", "Confira o seu telefone e e-mail.");
		DEMainMenu menu = loggedIn("ALF1234");
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is the record's requestDescription.
		assertEquals("Confira o seu telefone e e-mail.", shadowOf(request).getMessage().toString());
		confirm(request);
		Intent update = shadowOf(menu).getNextStartedActivity();
		assertEquals(DEResponsibleView.class.getName(), screen(update));
		assertTrue(update.getBooleanExtra("isUpdateRequired", false));
		assertTrue(update.getBooleanExtra("responsible.require.email", false));
		// Phone defaults to true, so the assert needs the extra explicitly false, since only
		// isEmailRequired was set.
		assertFalse(update.getBooleanExtra("responsible.require.phone", true));
		// Saving the loaded record as it is clears the request on the gateway.
		DEResponsibleView responsible = follow(update);
		// Accept waits until the form is filled from the gateway, so the record saved is the
		// loaded one.
		waitUntil(() -> !text(responsible, R.id.editTextName).isEmpty());
		shadowOf(responsible).clickMenuItem(R.id.menu_accept);
		// Finishing marks the save as done before the menu is returned to.
		waitUntil(responsible::isFinishing);
		back(menu, open(menu, R.id.documents), Activity.RESULT_CANCELED, null);
		// The reload after the return starts the check-in directly, with no dialog.
		Intent checkin = shadowOf(menu).getNextStartedActivity();
		assertEquals(DEHealthCheckin.class.getName(), screen(checkin));
		assertTrue(checkin.getBooleanExtra("force.checkin", false));
	}

	/** Delivers a push message to the app's messaging service, as Firebase does. */
	private void push(String command, String parameters, String message) {
		// The extras carry the push fields under the names the service reads: command, parameters,
		// message and schema "alfa".
		Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("command", command).putExtra("parameters", parameters).putExtra("message", message).putExtra("schemaName", "alfa");
		// startCommand takes flags 0 and start id 1, delivering the intent once.
		Robolectric.buildService(DEMessagingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void pushWhileTheMenuIsOnScreenReloadsIt() throws Exception {
		DEMainMenu menu = loggedIn("ALF1234");
		JSONArray notifications = GatewayServer.store().getJSONArray("notifications");
		// Copies notification 2 eight times with ids 10 to 17. Added to the two seeded unread
		// messages, that makes 10.
		for (int i = 0; i < 8; i++) notifications.put(new JSONObject(notifications.getJSONObject(2).toString()).put("idNotification", 10 + i));
		push("2", "0", "Novo recado");
		// 10 unread messages now: the badge collapses above nine.
		waitUntil(() -> "+9".equals(text(menu, R.id.notificationTopLeft)));
		// With the menu on screen the push only reloads it, so no system notification is posted.
		assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void pushWithoutAScreenShowsANotificationThatOpensItsScreen() throws Exception {
		// The calendar, which takes calendar pushes while on screen, was the last screen and has been left.
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		// The calendar is created and resumed and then paused, so it is the last screen seen but
		// no longer in front.
		Robolectric.buildActivity(DECalendarViewNew.class).setup().pause();
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// An empty register code makes the first push count as logged out.
		DEUserPreferences.setRegisterCode(context, "");
		push("2", "7", "Novo recado");
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		// The second push comes with notifications turned off.
		DEUserPreferences.setShowNotifications(context, false);
		push("2", "7", "Novo recado");
		assertTrue("logged out or turned off", shadowOf(manager).getAllNotifications().isEmpty());
		DEUserPreferences.setShowNotifications(context, true);
		push("2", "7", "Novo recado");
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Novo recado", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The channel is looked up by the notification's id, and its name comes from the common
		// module's string.
		assertEquals(context.getString(com.zalrato.common.R.string.channel_name), manager.getNotificationChannel(shown.get(0).getChannelId()).getName());
		// The saved intent is what the notification's PendingIntent would start when tapped.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		PushMessage message = (PushMessage) tap.getSerializableExtra("pushMessage");
		// The push message's command holds the class name of the screen to open.
		assertEquals(DENotificationContactListView.class.getName(), message.getCommand());
		// follow starts the tapped screen, and nextStarted takes the screen that one opens in
		// turn.
		Intent opened = nextStarted(follow(tap));
		assertEquals(DENotificationContactListView.class.getName(), screen(opened));
		// The channel id 7 is the push's parameters string "7".
		assertEquals(7, opened.getIntExtra("idChannel", 0));
	}

	/** Runs the messaging service the new token is handed to, and waits until the gateway has it for the login. */
	private String tokenSentOn() throws Exception {
		// A one-slot array lets the lambda keep the intent it took from the queue.
		Intent[] started = new Intent[1];
		// Each poll removes a started service from the queue, so services started with other
		// actions are dropped until the new-token one appears.
		waitUntil(() -> (started[0] = shadowOf((android.app.Application) context).getNextStartedService()) != null && FirebaseMessagingService.ACTION_NEW_TOKEN.equals(started[0].getAction()));
		// The manifest must route the new-token action to DEMessagingInstanceIdService.
		assertEquals(DEMessagingInstanceIdService.class.getName(), context.getPackageManager().resolveService(started[0], 0).serviceInfo.name);
		Robolectric.buildService(DEMessagingInstanceIdService.class, started[0]).create().startCommand(0, 1);
		String token = started[0].getStringExtra(FirebaseMessagingService.EXTRA_TOKEN);
		JSONObject me = stored("responsibles", "registerCode", "ALF1234");
		// Returns only once the gateway's record for the login holds this token as
		// pushDeviceToken.
		waitUntil(() -> token.equals(me.optString("pushDeviceToken")));
		return token;
	}

	@Test
	public void pushTokenIsStoredAndARenewedOneSentToTheGateway() throws Exception {
		DEMainMenu menu = loggedIn("ALF1234");
		String first = tokenSentOn();
		assertEquals(first, DEUserPreferences.getMessagingToken(context));
		// Deleting the token makes the messaging library issue a new one, which goes through the
		// same service path as the first.
		DEMessagingUtil.deleteToken(menu, null);
		String renewed = tokenSentOn();
		assertNotEquals(first, renewed);
		assertEquals(renewed, DEUserPreferences.getMessagingToken(context));
	}

	@Test
	public void calendarReminderFiresANotificationThatOpensTheCalendar() throws Exception {
		loggedIn("ALF1234");
		// Seed: Pedro is confirmed on the trip in 10 days at 08:00, reminded 60 minutes before.
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		// The seed's confirmed trip is expected to be the only or earliest alarm scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		LocalDateTime at = Instant.ofEpochMilli(alarm.getTriggerAtMs()).atZone(ZoneId.systemDefault()).toLocalDateTime();
		// Worked example: trip at 08:00 in 10 days, reminder 60 minutes before, so 07:00 on that
		// day. Truncating to minutes drops seconds and milliseconds from the trigger time.
		assertEquals(LocalDate.now().plusDays(10).atTime(7, 0), at.truncatedTo(ChronoUnit.MINUTES));
		alarms.fireAlarm(alarm);
		waitUntil(() -> !shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		Notification reminder = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Passeio ao zoológico", reminder.extras.getString(Notification.EXTRA_TITLE));
		// The text joins the calendar_alert_today string, the event time " 08:00", a line break
		// and the student's name.
		assertEquals(context.getString(R.string.calendar_alert_today) + " 08:00\nPedro Souza", reminder.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(DECalendarViewNew.class.getName(), screen(shadowOf(reminder.contentIntent).getSavedIntent()));
	}
}
