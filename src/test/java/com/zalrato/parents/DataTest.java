/*
 * Drives the parents app's forms with Robolectric: text typed into fields, list rows added, images
 * picked, menu items clicked. It then checks what the gateway kept by opening the same screens
 * again. Most helpers build on each other. menu() stores a register code and starts the main menu,
 * upkeep() follows its profile shortcut, open() taps a list row, and save() clicks the accept
 * item. The test data lives in gateway records, which stored() returns as JSONObjects; changing
 * one before a screen loads changes what that screen receives. Every load is asynchronous, so each
 * step waits with waitUntil before it reads a view.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zalrato.common.models.DEPicker;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.views.DEListInputDataComponent;
import com.zalrato.parents.models.DEDataMaintain;
import com.zalrato.parents.views.DEDataMaintainView;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DEEnrollmentEmailView;
import com.zalrato.parents.views.DELoginView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEPreferenceView;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DEStudentView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Student and responsible data, data upkeep, the enrollment contract and the settings. */
public class DataTest extends AppTest {

	/** Logs in on the login screen and returns the screen it opens. */
	private Intent login(String code) {
		DELoginView login = start(DELoginView.class);
		((EditText) login.findViewById(R.id.registerCodeInput)).setText(code);
		login.findViewById(R.id.de_login_button).performClick();
		// Returns the intent the login started, not an activity, so callers can read its confirm
		// or accept extras before following it.
		return nextStarted(login);
	}

	/** The main menu of a stored login, once its updates (the login's rights) are loaded. */
	private DEMainMenu menu(String code) throws Exception {
		// The menu stores the calendar flag when its updates come; an earlier menu's flag is dropped.
		forgetLoaded();
		// The code is stored before the menu starts, so the menu loads as that login.
		DEUserPreferences.setRegisterCode(context, code);
		DEMainMenu menu = start(DEMainMenu.class);
		waitLoaded();
		return menu;
	}

	/** Takes rights away from ALF1234 in the gateway's record; those it does not list stay granted. */
	private static void deny(String... rights) throws Exception {
		JSONObject authorizations = new JSONObject();
		for (String right : rights) authorizations.put(right, false);
		stored("responsibles", "registerCode", "ALF1234").put("authorizations", authorizations);
	}

	/** The main menu's profile shortcut: the upkeep list, loaded. */
	private DEDataMaintainView upkeep(String code) throws Exception {
		DEMainMenu menu = menu(code);
		menu.findViewById(R.id.profile).performClick();
		DEDataMaintainView upkeep = follow(nextStarted(menu));
		// The rows arrive asynchronously. The callers' row numbers depend on the loaded order: row
		// 0 opens the responsible, rows 1 and 2 open the students Pedro and Júlia.
		waitUntil(() -> list(upkeep).getAdapter().getCount() > 0);
		return upkeep;
	}

	private static ListView list(DEDataMaintainView upkeep) {
		return upkeep.findViewById(R.id.dataMaintainList);
	}

	/** Taps a row of the upkeep list and opens the form it starts, loaded. */
	private <T extends Activity> T open(DEDataMaintainView upkeep, int row) throws Exception {
		// No row view is passed; the position and the id are both the row index.
		list(upkeep).performItemClick(null, row, row);
		T form = follow(nextStarted(upkeep));
		// A filled name field is taken as the sign that the form's record has loaded.
		waitUntil(() -> !text(form, R.id.editTextName).isEmpty());
		return form;
	}

	private static void type(View view, String value) {
		((EditText) view).setText(value);
	}

	/** Adds a row to a list input and types into it. */
	private static void add(Activity activity, int listId, String value) {
		// Clicking the component's add button appends an empty row, and last() then finds that
		// row's editor.
		activity.findViewById(listId).findViewById(R.id.add).performClick();
		type(last(activity, listId), value);
	}

	private static View last(Activity activity, int listId) {
		ViewGroup rows = activity.findViewById(listId).findViewById(R.id.input_area_container);
		// Each row in input_area_container is a ViewGroup whose first child is the editor. The
		// last row is the one add() has just appended.
		return ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0);
	}

	private static String values(Activity activity, int listId) throws Exception {
		// getValues() is compared in its list form, for example "[Amendoim, Lactose]".
		return ((DEListInputDataComponent) activity.findViewById(listId)).getValues().toString();
	}

	/** An image the gallery hands back for a pick request. */
	private Intent picked(String name) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 40×30 JPEG at quality 90, so the form gets decodable bytes and not an empty
		// stream.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://gallery.test/images/" + name);
		// The supplier builds a new stream on each open, so the image can be read more than once.
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		return new Intent().setData(uri);
	}

	/** Answers the last pick request the activity started with an image. */
	private void pick(Activity activity, String name) {
		// Takes the pending pick request from the shadow and answers it with RESULT_OK and the
		// registered image uri.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(name));
	}

	private void save(Activity form) {
		shadowOf(form).clickMenuItem(R.id.menu_accept);
	}

	/** Saves and waits for the refusal, which is dismissed. */
	private String refused(Activity form) {
		// Clears the earlier dialogs, so the wait below only ends on this save's refusal.
		ShadowAlertDialog.reset();
		save(form);
		waitUntil(() -> latestAlert() != null);
		String message = latestAlert();
		// Dismisses the refusal, so the next refused() call starts with no open dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(form.isFinishing());
		return message;
	}

	private static String thumbnail(DEDataMaintainView upkeep, int row) throws Exception {
		// The list item's save() JSON gives the thumbnail URL the upkeep list loaded from the
		// gateway.
		return ((DEDataMaintain) list(upkeep).getAdapter().getItem(row)).save().getString("thumbnailURL");
	}

	@Test
	public void studentFormFromTheUpkeepSavesItsEditsPickersAndPhotos() throws Exception {
		DEDataMaintainView upkeep = upkeep("ALF1234");
		assertEquals(3, list(upkeep).getAdapter().getCount());
		// Row 1 is Pedro; his record already holds one picker and the allergy "Amendoim".
		DEStudentView student = open(upkeep, 1);
		assertEquals("Pedro Souza", text(student, R.id.editTextName));
		type(student.findViewById(R.id.editTextName), "Pedro Alves Souza");
		add(student, R.id.listInputDataAlergy, "Lactose");
		ViewGroup custom = student.findViewById(R.id.customFields);
		type(custom.getChildAt(1).findViewById(R.id.editValue), "A+");

		ListView pickers = student.findViewById(R.id.pickers_list);
		student.findViewById(R.id.addPicker).performClick();
		// Two rows means the stored picker plus the new empty one.
		waitUntil(() -> pickers.getChildCount() == 2);
		type(pickers.getChildAt(1).findViewById(R.id.pickerName), "Rita Souza");
		pickers.getChildAt(1).findViewById(R.id.pickerImage).performClick();
		pick(student, "rita.jpg");
		// Removing the stored picker at index 0 leaves only Rita. That is why a single picker is
		// expected after the reload.
		pickers.getChildAt(0).findViewById(R.id.pickerRemove).performClick();
		waitUntil(() -> pickers.getChildCount() == 1);
		student.findViewById(R.id.imageStudent).findViewById(R.id.image).performClick();
		pick(student, "pedro.jpg");
		save(student);
		// The form finishes only after the gateway has accepted the save.
		waitUntil(student::isFinishing);
		assertEquals(student.getString(R.string.msg_student_saved), ShadowToast.getTextOfLatestToast());

		DEStudentView again = open(upkeep, 1);
		assertEquals("Pedro Alves Souza", text(again, R.id.editTextName));
		assertEquals("[Amendoim, Lactose]", values(again, R.id.listInputDataAlergy));
		assertEquals("A+", text(((ViewGroup) again.findViewById(R.id.customFields)).getChildAt(1).findViewById(R.id.editValue)));
		ListView stored = again.findViewById(R.id.pickers_list);
		assertEquals(1, stored.getAdapter().getCount());
		DEPicker rita = (DEPicker) stored.getAdapter().getItem(0);
		assertEquals("Rita Souza", rita.getName());
		// Picker photos are uploaded and come back under media/uploads with a numeric file name.
		assertTrue(rita.getMediaURL().matches("http://.*/media/uploads/\\d+\\.jpg"));
		// Starts the upkeep list again from its own intent, because the thumbnail is part of the
		// list data and not of the form.
		DEDataMaintainView reloaded = follow(new Intent(upkeep.getIntent()));
		waitUntil(() -> list(reloaded).getAdapter().getCount() > 0);
		// The student photo comes back as a media path of 64 hex characters.
		assertTrue(thumbnail(reloaded, 1).matches("http://.*/media/[0-9a-f]{64}"));
	}

	@Test
	public void studentFormRefusesBadFields() throws Exception {
		DEDataMaintainView upkeep = upkeep("ALF1234");
		DEStudentView student = open(upkeep, 2);
		EditText name = student.findViewById(R.id.editTextName);
		type(name, "");
		save(student);
		// The empty-name error is read with no wait, so it is set while the save click is handled.
		assertEquals(student.getString(R.string.msg_err_name_empty), String.valueOf(name.getError()));
		type(name, "Júlia Souza");
		ListView pickers = student.findViewById(R.id.pickers_list);
		student.findViewById(R.id.addPicker).performClick();
		// Júlia has no stored picker, so the only row is the new one, with an empty name.
		waitUntil(() -> pickers.getChildCount() == 1);
		save(student);
		waitUntil(() -> ((EditText) pickers.getChildAt(0).findViewById(R.id.pickerName)).getError() != null);
		assertFalse(student.isFinishing());
	}

	@Test
	public void studentFormWithoutStudentRightsOnlyShows() throws Exception {
		// These four names are all the student rights; responsible rights stay granted.
		deny("student.data.maintain", "student.picture.maintain", "student.alergy.maintain", "student.picker.maintain");
		DEStudentView shown = open(upkeep("ALF1234"), 2);
		assertEquals("Júlia Souza", text(shown, R.id.editTextName));
		for (int id : new int[] {R.id.editTextName, R.id.radioButtonFemale, R.id.addPicker}) {
			assertFalse(shown.findViewById(id).isEnabled());
		}
		assertFalse(shown.findViewById(R.id.listInputDataAlergy).findViewById(R.id.add).isEnabled());
		assertFalse(shown.findViewById(R.id.imageStudent).findViewById(R.id.image).isEnabled());
		save(shown);
		// The counter sits in an array so the lambda can change it. The loop polls ten times to
		// give a save the chance to act before the form is checked.
		int[] steps = {0};
		waitUntil(() -> ++steps[0] > 10);
		assertFalse(shown.isFinishing());
	}

	@Test
	public void confirmationsAfterLoginGoThroughTheResponsibleAndEachStudentToTheMenu() throws Exception {
		// ALF5566 has not confirmed yet, so the login opens the responsible form flagged for
		// confirmation.
		Intent next = login("ALF5566");
		assertTrue(next.getBooleanExtra(DEResponsibleView.RESPONSIBLE_CONFIRM_ID_TAG, false));
		DEResponsibleView responsible = follow(next);
		waitUntil(() -> !text(responsible, R.id.editTextName).isEmpty());
		choose(responsible, "Madrinha", "Outro");
		save(responsible);
		next = nextStarted(responsible);
		assertTrue(next.getBooleanExtra(DEStudentView.STUDENT_CONFIRM_ID_TAG, false));
		for (String name : new String[] {"Davi Lima", "Clara Lima"}) {
			DEStudentView student = follow(next);
			waitUntil(() -> !text(student, R.id.editTextName).isEmpty());
			assertEquals(name, text(student, R.id.editTextName));
			// During confirmation the student's name can't be edited.
			assertFalse(student.findViewById(R.id.editTextName).isEnabled());
			save(student);
			next = nextStarted(student);
		}
		assertEquals(DEMainMenu.class.getName(), next.getComponent().getClassName());
		// Logging in again skips the confirmations, so the gateway has recorded them.
		assertEquals(DEMainMenu.class.getName(), login("ALF5566").getComponent().getClassName());
	}

	/** Checks the kinship shown and picks another from the school's names. */
	private void choose(Activity form, String shown, String kinship) {
		Spinner spinner = form.findViewById(R.id.spinnerKinship);
		assertEquals(shown, spinner.getSelectedItem());
		for (int i = 0; i < spinner.getCount(); i++) {
			// Selects every matching entry; with duplicate names the last one wins.
			if (spinner.getItemAtPosition(i).equals(kinship)) spinner.setSelection(i);
		}
		// Waits until the spinner reports the new choice before the caller saves.
		waitUntil(() -> kinship.equals(spinner.getSelectedItem()));
	}

	@Test
	public void responsibleFormFromTheUpkeepSavesKinshipContactsAndPhoto() throws Exception {
		DEDataMaintainView upkeep = upkeep("ALF1234");
		list(upkeep).performItemClick(null, 0, 0);
		// Built through a controller, so the form can be recreated after the photo is picked.
		ActivityController<DEResponsibleView> controller = Robolectric.buildActivity(DEResponsibleView.class, nextStarted(upkeep)).setup();
		DEResponsibleView picking = controller.get();
		waitUntil(() -> !text(picking, R.id.editTextName).isEmpty());
		choose(picking, "Mãe", "Avó");
		add(picking, R.id.listInputDataTelephone, "(11) 3333-4444");
		add(picking, R.id.listInputDataEmail, "ana@familia.com.br");
		picking.findViewById(R.id.imageResponsible).findViewById(R.id.image).performClick();
		pick(picking, "ana.jpg");
		// Turning the screen keeps the picked photo for the save.
		DEResponsibleView form = controller.recreate().get();
		save(form);
		waitUntil(form::isFinishing);
		assertEquals(form.getString(R.string.msg_responsible_saved), ShadowToast.getTextOfLatestToast());

		DEResponsibleView again = open(upkeep, 0);
		assertEquals("Avó", ((Spinner) again.findViewById(R.id.spinnerKinship)).getSelectedItem());
		// The stored phone comes first and the added one follows it.
		assertEquals("[11987654321, (11) 3333-4444]", values(again, R.id.listInputDataTelephone));
		assertEquals("[ana.souza@example.com, ana@familia.com.br]", values(again, R.id.listInputDataEmail));
		DEDataMaintainView reloaded = follow(new Intent(upkeep.getIntent()));
		waitUntil(() -> list(reloaded).getAdapter().getCount() > 0);
		assertTrue(thumbnail(reloaded, 0).matches("http://.*/media/[0-9a-f]{64}"));
	}

	@Test
	public void responsibleRefusalsShowTheirMappedMessages() throws Exception {
		// Marta's record opens with the kinship "Madrinha", which the gateway refuses first.
		DEResponsibleView form = open(upkeep("ALF5566"), 0);
		assertEquals(form.getString(R.string.msg_err_kinship_invalid), refused(form));
		choose(form, "Madrinha", "Avó");
		// Each following save is refused for the next invalid field, once the one before it has
		// been corrected.
		add(form, R.id.listInputDataEmail, "marta@");
		assertEquals(form.getString(R.string.msg_err_email_invalid), refused(form));
		type(last(form, R.id.listInputDataEmail), "marta@familia.com.br");
		add(form, R.id.listInputDataTelephone, "123");
		assertEquals(form.getString(R.string.msg_err_phone_invalid), refused(form));
		type(last(form, R.id.listInputDataTelephone), "(11) 2222-3333");
		type(form.findViewById(R.id.editTextName), "Marta Souza Lima");
		// This longer name is refused with the financial-record message; "Marta Lima" then saves.
		assertEquals(form.getString(R.string.msg_err_responsible_record_financial), refused(form));
		type(form.findViewById(R.id.editTextName), "Marta Lima");
		save(form);
		waitUntil(form::isFinishing);
	}

	/** The contract the login opens for BET5678, loaded. */
	private DEEnrollmentDisplayView contract() throws Exception {
		Intent next = login("BET5678");
		// BET5678 has not accepted the contract, so the login opens the contract view flagged for
		// acceptance.
		assertTrue(next.getBooleanExtra(DEEnrollmentDisplayView.ENROLLMENT_ACCEPT_ID_TAG, false));
		DEEnrollmentDisplayView contract = follow(next);
		// The contract text arrives after start; a known sentence of it marks the load.
		waitUntil(() -> text(contract, R.id.textViewEnrollmentContent).contains("Colégio Beta presta serviços"));
		return contract;
	}

	@Test
	public void contractAfterLoginIsAcceptedAndNotAskedAgain() throws Exception {
		DEEnrollmentDisplayView contract = contract();
		// For the contract, the accept item means acceptance.
		save(contract);
		assertEquals(DEMainMenu.class.getName(), nextStarted(contract).getComponent().getClassName());
		assertEquals(contract.getString(R.string.msg_enrollment_accpeted), ShadowToast.getTextOfLatestToast());
		assertEquals(DEMainMenu.class.getName(), login("BET5678").getComponent().getClassName());
	}

	@Test
	public void contractIsSentByEmailToAValidAddressOnly() throws Exception {
		DEEnrollmentDisplayView contract = contract();
		shadowOf(contract).clickMenuItem(R.id.menu_email);
		DEEnrollmentEmailView email = follow(nextStarted(contract));
		waitUntil(() -> text(email, R.id.textViewEnrollmentContent).contains("Colégio Beta presta serviços"));
		EditText address = email.findViewById(R.id.editTextEnrollmentEmail);
		shadowOf(email).clickMenuItem(R.id.menu_send);
		// An empty address fails at once, while the invalid-address error below is awaited.
		assertEquals(email.getString(R.string.msg_err_email_empty), String.valueOf(address.getError()));
		type(address, "ana.souza@example");
		shadowOf(email).clickMenuItem(R.id.menu_send);
		waitUntil(() -> email.getString(R.string.msg_err_email_invalid).equals(String.valueOf(address.getError())));
		assertFalse(email.isFinishing());
		type(address, "ana.souza@example.com");
		shadowOf(email).clickMenuItem(R.id.menu_send);
		waitUntil(email::isFinishing);
		assertEquals(email.getString(R.string.msg_email_sent), ShadowToast.getTextOfLatestToast());
	}

	/** The settings the main menu's shortcut opens. */
	private DEPreferenceView settings(String code) throws Exception {
		DEMainMenu menu = menu(code);
		menu.findViewById(R.id.settings).performClick();
		return follow(nextStarted(menu));
	}

	@Test
	public void settingsOpenTheUpkeepWithTheMenusRightsAndKeepTheNotificationsChoice() throws Exception {
		DEPreferenceView settings = settings("ALF1234");
		CompoundButton notifications = settings.findViewById(R.id.switchShowNotifications);
		boolean showing = DEUserPreferences.getShowNotifications(context);
		assertEquals(showing, notifications.isChecked());
		// Toggling the switch changes the stored preference at once, with no save step.
		notifications.performClick();
		assertEquals(!showing, DEUserPreferences.getShowNotifications(context));
		assertTrue(shown(settings, R.id.buttonDataMaintain));
		settings.findViewById(R.id.buttonDataMaintain).performClick();
		Intent upkeep = nextStarted(settings);
		assertEquals(DEDataMaintainView.class.getName(), upkeep.getComponent().getClassName());
		// The upkeep intent carries each right as a boolean extra named after it.
		assertTrue(upkeep.getBooleanExtra("student.picker.maintain", false) && upkeep.getBooleanExtra("responsible.picture.maintain", false));
		assertEquals(!showing, ((CompoundButton) settings("ALF1234").findViewById(R.id.switchShowNotifications)).isChecked());

		// A menu recreated offline from its saved state keeps the rights.
		forgetLoaded();
		// Started with no intent, the menu uses the register code already stored.
		ActivityController<DEMainMenu> controller = Robolectric.buildActivity(DEMainMenu.class).setup();
		waitLoaded();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no network, the recreated menu can't load its updates again. Its rights can then
		// only come from its saved state.
		shadowOf(manager).setActiveNetworkInfo(null);
		DEMainMenu menu = controller.recreate().get();
		menu.findViewById(R.id.settings).performClick();
		Intent settingsIntent = nextStarted(menu);
		// The network is restored before the settings start, so they can load.
		shadowOf(manager).setActiveNetworkInfo(network);
		DEPreferenceView recreated = follow(settingsIntent);
		recreated.findViewById(R.id.buttonDataMaintain).performClick();
		assertTrue(nextStarted(recreated).getBooleanExtra("responsible.picture.maintain", false));
	}

	@Test
	public void settingsOfferNoUpkeepWithoutMaintainRightsOrToAStudentLogin() throws Exception {
		// All six maintain rights are denied.
		deny("student.data.maintain", "student.picture.maintain", "student.alergy.maintain", "student.picker.maintain",
				"responsible.data.maintain", "responsible.picture.maintain");
		assertFalse(shown(settings("ALF1234"), R.id.buttonDataMaintain));
		deny();
		// After deny() restores every right, the student-login flag alone hides the button.
		stored("responsibles", "registerCode", "ALF1234").put("isStudentLogin", true);
		assertFalse(shown(settings("ALF1234"), R.id.buttonDataMaintain));
	}

	@Test
	public void classroomSummaryChangedToWeeklyIsSaved() throws Exception {
		// Escola Alfa has the classroom integration: ALF1234's summary comes daily until changed.
		DEPreferenceView settings = settings("ALF1234");
		// The classroom block shows only after the settings have loaded.
		waitUntil(() -> shown(settings, R.id.layoutClassroom));
		assertTrue(((RadioButton) settings.findViewById(R.id.radioDaily)).isChecked());
		settings.findViewById(R.id.radioWeekly).performClick();
		JSONObject me = stored("responsibles", "registerCode", "ALF1234");
		// Weekly is stored as 7 in the responsible's record; the wait lasts until the gateway has
		// written it.
		waitUntil(() -> me.optInt("summaryFrequency") == 7);
		DEPreferenceView reopened = settings("ALF1234");
		waitUntil(() -> shown(reopened, R.id.layoutClassroom));
		assertTrue(((RadioButton) reopened.findViewById(R.id.radioWeekly)).isChecked());
	}

	/**
	 * Reads an editor itself, unlike the activity-and-id text helper the tests also call.
	 */
	private static String text(View view) {
		return ((EditText) view).getText().toString();
	}
}
