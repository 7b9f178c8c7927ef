/*
 * Robolectric tests that drive the parents app's health screens against the gateway kept in the
 * test process: the health menu, the daily check-in form and the medicine list and detail screens.
 * Each step takes the intent the previous screen started, checks where it points or opens the
 * activity it names, and then waits, because loads and saves finish asynchronously. Before a
 * screen is opened, some tests change the stored school or student records to choose a branch.
 * Afterwards, results are checked on the reopened screens and in GatewayServer.store().
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DEMedicineData;
import com.zalrato.parents.models.DEProtocolMeasurement;
import com.zalrato.parents.views.DEHealthCheckin;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEHealthSymptomsFalse;
import com.zalrato.parents.views.DEHealthSymptomsTrue;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEMedicineDetailView;
import com.zalrato.parents.views.DEMedicineListView;
import com.zalrato.parents.views.DEStudentSelectionListView;
import com.zalrato.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Each test logs in with a register code and walks the app from the main menu. Between screens it
 * uses the helpers inherited from AppTest.
 */
public class HealthTest extends AppTest {

	/** Logs in as the app does on start and opens the health entry of the main menu's shortcuts. */
	private DEHealthMenuView healthMenu() throws Exception {
		DEMainMenu menu = loggedIn("ALF1234");
		// The medicines shortcut is what starts the health menu. The menu activity is built from
		// the intent that the tap started.
		menu.findViewById(R.id.shortcut_medicines).performClick();
		return follow(nextStarted(menu));
	}

	/**
	 * Shared by the menu's second entry and by the path that skips the menu. Both must open the
	 * medicine list with maintenance and guidelines switched on and a guidelines URL that ends in
	 * the PDF's media path.
	 */
	private static void assertMedicineExtras(Intent intent) {
		assertEquals(DEMedicineListView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("enable.maintain", false));
		assertTrue(intent.getBooleanExtra("guidelines.enable", false));
		assertTrue(intent.getStringExtra("guidelines.mediaUrl").endsWith("media/orientacoes-medicamentos.pdf"));
	}

	@Test
	public void healthMenuOpensCheckinAndMedicines() throws Exception {
		DEHealthMenuView menu = healthMenu();
		ListView list = menu.findViewById(R.id.healthMenuList);
		// The menu has two entries: the check-in at position 0 and the medicines at position 1.
		assertEquals(2, list.getAdapter().getCount());
		// No row view is passed. The entry is chosen by position alone.
		list.performItemClick(null, 0, 0);
		assertEquals(DEHealthCheckin.class.getName(), nextStarted(menu).getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertMedicineExtras(nextStarted(menu));
	}

	@Test
	public void healthMenuWithoutCheckinOpensTheMedicinesAtOnce() throws Exception {
		// The flag goes on the school record before healthMenu() runs, so the menu reads it when
		// it loads. With check-in off, the menu starts the medicines itself.
		stored("schools", "idSchool", 1).put("isCheckinEnabled", false);
		DEHealthMenuView menu = healthMenu();
		assertMedicineExtras(nextStarted(menu));
		// The empty menu closes, so back from the medicines does not return to it.
		assertTrue(menu.isFinishing());
	}

	/** The check-in screen the app opened, once the protocol has loaded. */
	private DEHealthCheckin loadedCheckin(Intent intent) throws Exception {
		DEHealthCheckin checkin = follow(intent);
		ListView list = checkin.findViewById(R.id.questionsList);
		// The questions adapter fills only after the protocol arrives. Rows must not be touched
		// while its count is still zero.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return checkin;
	}

	/** The check-in as the health menu's first entry opens it. */
	private DEHealthCheckin checkin() throws Exception {
		DEHealthMenuView menu = healthMenu();
		((ListView) menu.findViewById(R.id.healthMenuList)).performItemClick(null, 0, 0);
		return loadedCheckin(nextStarted(menu));
	}

	/** The shown row at the position, once the list has scrolled to it and laid it out. */
	private View row(DEHealthCheckin checkin, int position) {
		ListView list = checkin.findViewById(R.id.questionsList);
		// ListView keeps children only for the rows that are laid out, so the list is first
		// scrolled until the position is inside the visible range.
		list.setSelection(position);
		waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row. If position 10 is wanted and row 6 is
		// first visible, the child at 4 is returned.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Answers every question through its row: the first student has a fever, the second not. */
	private void answerAll(DEHealthCheckin checkin) {
		ListView list = checkin.findViewById(R.id.questionsList);
		// The counter starts at -1 and is raised on each item that is neither a measurement nor a
		// String, so the first student header makes it 0. String items are passed over without
		// counting.
		int student = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (!(item instanceof DEProtocolMeasurement)) {
				student += item instanceof String ? 0 : 1;
				continue;
			}
			DEProtocolMeasurement measurement = (DEProtocolMeasurement) item;
			View row = row(checkin, i);
			switch (measurement.getQuestion().getType()) {
				case "YESNO":
					// The first student answers yes and every later student answers no.
					row.findViewById(student == 0 ? R.id.yesButton : R.id.noButton).performClick();
					break;
				case "TEMPERATURE":
					((EditText) row.findViewById(R.id.textTemperature)).setText(student == 0 ? "38.5" : "36.4");
					break;
				case "OPTIONS":
					// The spinner tells its listener on its next layout.
					String option = measurement.getQuestion().getOptions().get(student == 0 ? 1 : 0).getText();
					((Spinner) row.findViewById(R.id.options)).setSelection(student == 0 ? 1 : 0);
					// setSelection alone does not change the measurement. The loop waits until the
					// listener has written the chosen text into it.
					waitUntil(() -> option.equals(measurement.getValue()));
					break;
				default:
					((EditText) row.findViewById(R.id.textAnswer)).setText("Sem observações");
			}
		}
	}

	/** Taps the accept item of the check-in's menu, which shows only while an answer can be changed. */
	private static void save(DEHealthCheckin checkin) {
		// The visibility check comes first, so a hidden accept item fails here with a clear cause.
		// The second assertion checks that the click was handled.
		assertTrue(shadowOf(checkin).getOptionsMenu().findItem(R.id.menu_accept).isVisible());
		assertTrue(shadowOf(checkin).clickMenuItem(R.id.menu_accept));
	}

	@Test
	public void checkinSavesTheAnswersAndShowsEachStudentsSymptoms() throws Exception {
		DEHealthCheckin checkin = checkin();
		ListView list = checkin.findViewById(R.id.questionsList);
		// Two students of four questions each, and the protocol's link.
		assertEquals(11, list.getAdapter().getCount());
		// The link row starts a view of the protocol's HTML page.
		row(checkin, 10).performClick();
		assertTrue(nextStarted(checkin).getDataString().endsWith("media/protocolo-saude.html"));
		// Opening the link leaves the form in place, so the answers are entered on the same
		// screen.
		answerAll(checkin);
		save(checkin);

		// Saved, the screen opens again and shows the stored answers; every student answered,
		// so the symptoms screens follow, the first student's value choosing the first one.
		DEHealthCheckin reloaded = loadedCheckin(nextStarted(checkin));
		ListView saved = reloaded.findViewById(R.id.questionsList);
		// Item 1 is the first student's yes/no answer, items 2 and 3 are that student's
		// temperature and option 1, and items 6 and 8 are the second student's answers.
		assertEquals("Yes", ((DEProtocolMeasurement) saved.getAdapter().getItem(1)).getValue());
		assertEquals("38.5", ((DEProtocolMeasurement) saved.getAdapter().getItem(2)).getValue());
		assertEquals("Sintomas leves", ((DEProtocolMeasurement) saved.getAdapter().getItem(3)).getValue());
		assertEquals("No", ((DEProtocolMeasurement) saved.getAdapter().getItem(6)).getValue());
		assertEquals("Bem", ((DEProtocolMeasurement) saved.getAdapter().getItem(8)).getValue());
		// After the reload, the symptoms screen for the first student follows. Its fever answers
		// open the "true" variant.
		Activity sick = follow(nextStarted(reloaded));
		assertEquals(DEHealthSymptomsTrue.class, sick.getClass());
		assertEquals("Pedro Souza", text(sick, R.id.name_student_symptoms));

		// Tapping the card moves on to the next student. That student's answers lead to the
		// "false" variant, which also shows the next-student message.
		sick.findViewById(R.id.healt_symptons_card).performClick();
		Intent next = nextStarted(sick);
		assertEquals(DEHealthSymptomsFalse.class.getName(), next.getComponent().getClassName());
		Activity well = follow(next);
		assertEquals("Júlia Souza", text(well, R.id.name_student_symptoms));
		assertTrue(shown(well, R.id.message_next_student));
	}

	@Test
	public void unansweredCheckinIsRefused() throws Exception {
		DEHealthCheckin checkin = checkin();
		// Accepting before any answer is given must be refused.
		save(checkin);
		assertEquals(context.getString(R.string.error_empty_checkin_items), ShadowToast.getTextOfLatestToast());
		// Each empty field now shows its mark, and nothing was sent.
		EditText temperature = row(checkin, 2).findViewById(R.id.textTemperature);
		// Position 2 is the first student's temperature row. The error is set on the field itself,
		// not only in the toast.
		assertEquals(context.getString(R.string.error_empty_checkin_item), String.valueOf(temperature.getError()));
		assertNull(shadowOf(checkin).getNextStartedActivity());
		// The refused save sent nothing: the store's measurements array is still empty.
		assertEquals(0, GatewayServer.store().getJSONArray("measurements").length());
	}

	@Test
	public void forcedCheckinHoldsTheLauncherUntilTodaysAnswersAreSaved() throws Exception {
		// The menu that logs in with this code starts a check-in with force.checkin set as soon as
		// it is set up.
		DEUserPreferences.setRegisterCode(context, "ALF7788");
		// The app's launch intent opens the splash, and the splash starts the main menu.
		DEInitialView splash = follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// The menu is built with a controller, not follow, so that it can later be paused and
		// resumed in place.
		ActivityController<DEMainMenu> menu = Robolectric.buildActivity(DEMainMenu.class, nextStarted(splash)).setup();
		Intent forced = nextStarted(menu.get());
		assertTrue(forced.getBooleanExtra("force.checkin", false));
		DEHealthCheckin checkin = loadedCheckin(forced);
		// Back is refused while answers are missing: the screen stays and loads the form again.
		checkin.onBackPressed();
		assertEquals(context.getString(R.string.confirm_mandatory_checkin), ShadowToast.getTextOfLatestToast());
		assertFalse(checkin.isFinishing());
		ListView list = checkin.findViewById(R.id.questionsList);
		// The form was reloaded, so the wait runs again before the rebuilt rows are answered.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Answered, back saves; the screen opens again, no longer forced.
		answerAll(checkin);
		// Going back with every answer given saves them and starts the check-in again.
		checkin.onBackPressed();
		// The default is true, so this passes only if the new intent carries force.checkin and it
		// is false.
		assertFalse(nextStarted(checkin).getBooleanExtra("force.checkin", true));
		assertTrue(checkin.isFinishing());

		// Back on the menu, its reload opens no check-in.
		forgetLoaded();
		// Pausing and resuming the menu makes it reload. The wait lets that reload finish before
		// the menu's started intents are checked.
		menu.pause().resume();
		waitLoaded();
		// Today's answers are stored now, so the reloaded menu starts no forced check-in.
		assertNull(shadowOf(menu.get()).getNextStartedActivity());
	}

	@Test
	public void lockedStudentKeepsItsSavedAnswersAndAnAbsentStudentHasNoQuestions() throws Exception {
		// Student 101 is locked against changes, and student 102 is marked absent.
		stored("students", "idStudent", 101).put("preventChanges", true);
		stored("students", "idStudent", 102).put("isHealthAbsence", true);
		DEHealthCheckin checkin = checkin();
		// Pedro's four questions, then Júlia with the absence row instead of hers, and the link.
		assertEquals(8, ((ListView) checkin.findViewById(R.id.questionsList)).getAdapter().getCount());
		// Position 5 is the second student's header, and position 6 is the absence row in place of
		// that student's questions.
		assertEquals("Júlia Souza", text(row(checkin, 5), R.id.studentName));
		assertEquals(context.getString(R.string.lbl_protocol_absent), find(row(checkin, 6), TextView.class).getText().toString());
		// Nothing is stored yet, so the locked student's questions can still be answered.
		assertTrue(row(checkin, 1).findViewById(R.id.yesButton).isEnabled());
		answerAll(checkin);
		save(checkin);

		// Stored, the answers are locked and the accept item is gone.
		DEHealthCheckin saved = loadedCheckin(nextStarted(checkin));
		// After the reload, rows 1 to 4 hold the locked student's stored answers. Each kind of
		// input is checked to be disabled.
		assertFalse(row(saved, 1).findViewById(R.id.yesButton).isEnabled());
		assertFalse(row(saved, 2).findViewById(R.id.textTemperature).isEnabled());
		assertFalse(row(saved, 3).findViewById(R.id.options).isEnabled());
		assertFalse(row(saved, 4).findViewById(R.id.textAnswer).isEnabled());
		// No answer can change, so the accept item is hidden.
		assertFalse(shadowOf(saved).getOptionsMenu().findItem(R.id.menu_accept).isVisible());
	}

	// ---- medicines ----

	/** The medicine list as the health menu opens it, with Pedro chosen on the student selection screen. */
	private DEMedicineListView medicines() throws Exception {
		// The menu's second entry opens the medicine list, and the list then starts a student
		// selection.
		DEHealthMenuView menu = healthMenu();
		((ListView) menu.findViewById(R.id.healthMenuList)).performItemClick(null, 1, 1);
		DEMedicineListView list = follow(nextStarted(menu));
		Intent choose = nextStarted(list);
		// The selection screen is built by hand. Its calling activity is set before setup() runs,
		// so the screen has its caller once its lifecycle starts.
		ActivityController<DEStudentSelectionListView> selection = Robolectric.buildActivity(DEStudentSelectionListView.class, choose);
		shadowOf(selection.get()).setCallingActivity(list.getComponentName());
		Activity students = selection.setup().get();
		ListView studentList = students.findViewById(R.id.studentList);
		// The selection is used only once both students are listed.
		waitUntil(() -> studentList.getAdapter().getCount() == 2);
		// A fresh row view for position 0 is created, and its name button sets the selection
		// result.
		studentList.getAdapter().getView(0, null, studentList).findViewById(R.id.buttonName).performClick();
		// Robolectric does not route results between activities. The selection's code and intent
		// are handed to the list by hand.
		shadowOf(list).receiveResult(choose, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
		return loaded(list);
	}

	private DEMedicineListView loaded(DEMedicineListView list) {
		ListView medicines = list.findViewById(R.id.medicineList);
		// The list counts as loaded once an empty view has been attached to it.
		waitUntil(() -> medicines.getEmptyView() != null);
		return list;
	}

	private static DEMedicineData medicine(DEMedicineListView list, int position) {
		return (DEMedicineData) ((ListView) list.findViewById(R.id.medicineList)).getAdapter().getItem(position);
	}

	private static int count(DEMedicineListView list) {
		return ((ListView) list.findViewById(R.id.medicineList)).getAdapter().getCount();
	}

	/** The detail screen the list opens (add menu or a tapped row), once its data has loaded. */
	private DEMedicineDetailView detail(Intent intent) throws Exception {
		DEMedicineDetailView detail = follow(intent);
		Spinner presentations = detail.findViewById(R.id.spinnerPresentation);
		// Two conditions must hold: the presentations spinner has entries, and the latest dialog
		// has been dismissed.
		waitUntil(() -> presentations.getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	/** Accepts the form and waits for the gateway's answer: the screen closes, or an alert shows. */
	private void accept(DEMedicineDetailView detail) {
		// Old alerts are cleared so that the wait and latestAlert() see only what this accept
		// causes. Otherwise an alert from an earlier accept would end the wait at once.
		ShadowAlertDialog.reset();
		shadowOf(detail).clickMenuItem(R.id.menu_accept);
		waitUntil(() -> detail.isFinishing() || latestAlert() != null);
	}

	/** Sets the day the button's date dialog offers to today plus the given days, and confirms it. */
	private static void pickDate(DEMedicineDetailView detail, int button, int daysFromToday) {
		detail.findViewById(button).performClick();
		// Calendar.add rolls over month and year boundaries. Today plus -1 can fall in the
		// previous month.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and updateDate both count months from 0, so the month is passed as it is.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		confirm(picker);
	}

	@Test
	public void medicineListShowsTheMedicinesAndTheGuidelines() throws Exception {
		DEMedicineListView list = medicines();
		assertEquals("Pedro Souza", text(list, R.id.buttonStudent));
		// The stored data holds one medicine for the chosen student.
		assertEquals(1, count(list));
		ListView rows = list.findViewById(R.id.medicineList);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Paracetamol", ((TextView) row.findViewById(R.id.textViewMedicineName)).getText().toString());
		// The dose is followed by its presentation in parentheses, and the times are joined with "
		// / ".
		assertEquals("10 (Gotas)", ((TextView) row.findViewById(R.id.textViewDose)).getText().toString());
		assertEquals("10:00 / 15:00", ((TextView) row.findViewById(R.id.textViewTime)).getText().toString());
		assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.menu_add).isVisible());

		// Row 0 is clicked with id 1. The detail intent carries the medicine id 1.
		rows.performItemClick(row, 0, 1);
		Intent open = nextStarted(list);
		assertEquals(DEMedicineDetailView.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra(DEMedicineDetailView.MEDICINE_ID_TAG, 0));

		// The guidelines item saves the PDF under the app's external Downloads folder. It then
		// starts a chooser that wraps an ACTION_VIEW intent with the PDF type.
		shadowOf(list).clickMenuItem(R.id.menu_guidelines);
		Intent chooser = nextStarted(list);
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File downloaded = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "orientacoes-medicamentos.pdf");
		// The saved file must begin with the PDF signature "%PDF".
		assertTrue(new String(Files.readAllBytes(downloaded.toPath())).startsWith("%PDF"));
	}

	@Test
	public void medicineIsAddedWithTimePeriodAndPrescriptionPhoto() throws Exception {
		DEMedicineListView list = medicines();
		shadowOf(list).clickMenuItem(R.id.menu_add);
		Intent add = nextStarted(list);
		DEMedicineDetailView detail = detail(add);
		Spinner presentations = detail.findViewById(R.id.spinnerPresentation);
		// Three presentations are offered. Position 2 is the one the stored result later names as
		// the syrup.
		assertEquals(3, presentations.getAdapter().getCount());

		((EditText) detail.findViewById(R.id.editTextName)).setText("Amoxicilina");
		((EditText) detail.findViewById(R.id.editTextDose)).setText("5");
		presentations.setSelection(2);
		// Only the end date is picked, two days ahead. The start date keeps its default, which is
		// today.
		pickDate(detail, R.id.buttonTo, 2);
		// The school limits the times: the new time is chosen from its list.
		detail.findViewById(R.id.listInputDataTime).findViewById(R.id.add).performClick();
		// The new time is item 2 of the school's list, and the stored result shows it as "12:00".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The prescription photo, picked from the gallery.
		detail.findViewById(R.id.imageMedicine).findViewById(R.id.image).performClick();
		Intent pick = nextStarted(detail);
		Uri photo = Uri.parse("content://com.example.gallery/receita.png");
		// The bytes are registered for the URI so the content resolver has something to return
		// when the app reads the photo.
		shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

		accept(detail);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Handing RESULT_OK to the list makes it reload. The new medicine then appears after the
		// first, at position 1.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		loaded(list);
		waitUntil(() -> count(list) == 2);
		DEMedicineData added = medicine(list, 1);
		assertEquals("Amoxicilina", added.getName());
		assertEquals("Xarope (ml)", added.getPresentation().getName());
		assertEquals("12:00", added.getTimeList().get(0).toString());
		assertEquals(new DEDate().toString(), added.getStartDate().toString());
		assertTrue(added.getEndDate().isAfter(new DEDate()));
		assertTrue(added.getMediaURL().contains("/media/"));
	}

	@Test
	public void medicineIsChangedAndRemoved() throws Exception {
		DEMedicineListView list = medicines();
		ListView rows = list.findViewById(R.id.medicineList);
		rows.performItemClick(null, 0, 1);
		Intent open = nextStarted(list);
		DEMedicineDetailView detail = detail(open);
		assertEquals("Paracetamol", text(detail, R.id.editTextName));
		assertEquals("Gotas", ((Spinner) detail.findViewById(R.id.spinnerPresentation)).getSelectedItem().toString());
		((EditText) detail.findViewById(R.id.editTextDose)).setText("15");
		accept(detail);
		assertTrue(detail.isFinishing());
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		// The wait ends only when the reloaded first medicine shows the new dose. Its two times
		// must be unchanged.
		waitUntil(() -> "15".equals(medicine(list, 0).getDose()));
		assertEquals(2, medicine(list, 0).getTimeList().size());

		rows.performItemClick(null, 0, 1);
		open = nextStarted(list);
		detail = detail(open);
		// Discarding asks for confirmation first, and confirming it removes the medicine.
		shadowOf(detail).clickMenuItem(R.id.menu_discard);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// The variable detail is assigned again above, so an effectively final copy is needed for
		// the method reference.
		DEMedicineDetailView removing = detail;
		waitUntil(removing::isFinishing);
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		// The medicine list was emptied by the removal.
		waitUntil(() -> count(list) == 0);
	}

	@Test
	public void medicineErrorsAreShownAsMapped() throws Exception {
		DEMedicineListView list = medicines();
		shadowOf(list).clickMenuItem(R.id.menu_add);
		DEMedicineDetailView detail = detail(nextStarted(list));
		((EditText) detail.findViewById(R.id.editTextName)).setText("Dipirona");
		((EditText) detail.findViewById(R.id.editTextDose)).setText("20");
		// A start date of yesterday is refused with the first start-date message.
		pickDate(detail, R.id.buttonFrom, -1);
		accept(detail);
		assertEquals(context.getString(R.string.msg_medicine_start_date_error), latestAlert());
		// Here the start is three days ahead and the end only one day ahead. This end-before-start
		// case gets the second message.
		pickDate(detail, R.id.buttonFrom, 3);
		pickDate(detail, R.id.buttonTo, 1);
		accept(detail);
		assertEquals(context.getString(R.string.msg_medicine_start_date_error2), latestAlert());

		// A time the school stops allowing once the form has loaded its limits.
		shadowOf(list).clickMenuItem(R.id.menu_add);
		detail = detail(nextStarted(list));
		((EditText) detail.findViewById(R.id.editTextName)).setText("Dipirona");
		((EditText) detail.findViewById(R.id.editTextDose)).setText("20");
		detail.findViewById(R.id.listInputDataTime).findViewById(R.id.add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The time was picked from the school's list as it was loaded. Removing index 2 from the
		// stored limits afterwards makes the gateway reject it.
		stored("schools", "idSchool", 1).getJSONObject("medicineTimeLimits").getJSONArray("times").remove(2);
		accept(detail);
		assertEquals(context.getString(R.string.msg_err_invalid_medicine_time), latestAlert());

		// A changed medicine whose period is already over.
		((ListView) list.findViewById(R.id.medicineList)).performItemClick(null, 0, 1);
		DEMedicineDetailView change = detail(nextStarted(list));
		// The end is moved to yesterday before the start is moved to two days ago. That period has
		// already ended.
		pickDate(change, R.id.buttonTo, -1);
		pickDate(change, R.id.buttonFrom, -2);
		accept(change);
		assertEquals(context.getString(R.string.msg_medicine_period_error), latestAlert());
		// An error leaves the form open so it can be corrected.
		assertFalse(change.isFinishing());
	}
}
