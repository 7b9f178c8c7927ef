/*
 * Robolectric tests for getting into the app. They cover the splash restart, register-code login,
 * Google sign-in, e-mail login with registration, token, join and forgotten password, switching
 * schools from a menu shortcut or a push, and logout. Each test starts a screen, types into its
 * fields and clicks its buttons. It then checks the screen named by the next started intent, the
 * saved user preferences and the gateway's stored records. Google sign-in results are fed in with
 * receiveResult. The @After method signs out, because the sign-in client keeps its account between
 * tests.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.controlers.DESchoolImageHelper;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DELoginEmailForgotPasswordView;
import com.zalrato.parents.views.DELoginEmailJoinView;
import com.zalrato.parents.views.DELoginEmailRegisterView;
import com.zalrato.parents.views.DELoginEmailTokenView;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DELoginView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.stubs.gateway.GatewayServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** First start, login by register code, Google or e-mail, several schools, logout. */
public class LoginTest extends AppTest {

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Toasts that answer a gateway call appear later, so the check polls until the latest toast
	 * matches.
	 */
	private void waitToast(int text) {
		waitUntil(() -> context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void splashShowsTheLastSchoolAndLogsInAgain() throws Exception {
		// Logging in first saves the school's name and image for the splash to show.
		loggedInOnLoginScreen("ALF1234");
		waitUntil(DESchoolImageHelper::imageFileExists);
		// The pixel read from the saved image is compared with the one the splash shows, proving
		// that the splash used that file.
		int saved = DESchoolImageHelper.loadImage(context).getBitmapImage().getPixel(0, 0);
		DEInitialView splash = start(DEInitialView.class);
		assertEquals("Escola Alfa", text(splash, R.id.textViewSchool));
		Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.imageSchool)).getDrawable()).getBitmap();
		assertEquals(saved, shown.getPixel(0, 0));
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(splash)));
	}

	@Test
	public void splashOpensTheConfirmationTheLoginAsksFor() throws Exception {
		// With this code saved, the splash opens the enrollment screen with the accept flag set,
		// not the menu.
		DEUserPreferences.setRegisterCode(context, "BET5678");
		Intent next = nextStarted(start(DEInitialView.class));
		assertEquals(DEEnrollmentDisplayView.class.getName(), screen(next));
		assertTrue(next.getBooleanExtra("TAG_ENROLLMENT_ACCEPT_ID", false));
	}

	@Test
	public void splashClearsTheTestUser() throws Exception {
		// This code together with a school name makes the splash clear both preferences and go to
		// login.
		DEUserPreferences.setRegisterCode(context, "<TEST_USER_REGISTER_CODE>");
		DEUserPreferences.setSchoolName(context, "Escola Teste");
		Intent next = nextStarted(start(DEInitialView.class));
		assertEquals(DELoginView.class.getName(), screen(next));
		assertEquals("", DEUserPreferences.getRegisterCode(context));
		assertEquals("", DEUserPreferences.getSchoolName(context));
	}

	@Test
	public void registerCodeLoginSavesCodeSchoolAndHash() throws Exception {
		DELoginView login = start(DELoginView.class);
		type(login, R.id.registerCodeInput, "ALF1234");
		click(login, R.id.de_login_button);
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(login)));
		assertEquals("ALF1234", DEUserPreferences.getRegisterCode(context));
		assertEquals("Escola Alfa", DEUserPreferences.getSchoolName(context));
		assertFalse(DEUserPreferences.getSchoolHash(context).isEmpty());
	}

	@Test
	public void registerCodeLoginRefusesEmptyAndUnknownCodes() throws Exception {
		DELoginView login = start(DELoginView.class);
		// An empty code is caught at once by a field error. An unknown code gives a toast only
		// after the gateway answers, and nothing is started or saved.
		click(login, R.id.de_login_button);
		assertEquals(context.getString(R.string.msg_err_register_code_empty),
				((EditText) login.findViewById(R.id.registerCodeInput)).getError().toString());
		type(login, R.id.registerCodeInput, "ZZZ0000");
		click(login, R.id.de_login_button);
		waitToast(R.string.msg_err_register_code_invalid);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", DEUserPreferences.getRegisterCode(context));
	}

	@Test
	public void emailSchoolSendsCodeLoginToEmailLogin() throws Exception {
		DELoginView login = start(DELoginView.class);
		type(login, R.id.registerCodeInput, "GAM9012");
		click(login, R.id.de_login_button);
		// This school's codes must log in by e-mail, so the code login moves to the e-mail screen
		// with a toast that says so.
		assertEquals(DELoginEmailView.class.getName(), screen(nextStarted(login)));
		assertEquals(context.getString(R.string.login_email_register_mandatory), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashWithoutConnectionOffersRetry() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// The active network is kept so it can be restored. With it set to null, the splash shows
		// the no-internet dialog.
		shadowOf(manager).setActiveNetworkInfo(null);
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DEInitialView splash = start(DEInitialView.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.msg_err_no_internet), shadowOf(dialog).getMessage().toString());
		// The network is restored before the retry is tapped, so the retry reaches the gateway and
		// opens the menu.
		shadowOf(manager).setActiveNetworkInfo(network);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(splash)));
	}

	@Test
	public void googleLoginAsksTheCodeOnceThenLogsInByToken() throws Exception {
		DELoginView login = start(DELoginView.class);
		// The sign-in result carries only an id token. The app answers it with a dialog that asks
		// for a register code.
		AlertDialog ask = signIn(login, new Intent().putExtra("idToken", "google-ana"));
		((EditText) shadowOf(ask).getView()).setText("ALF1234");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(login)));
		// The stand-in linked the account: with no saved code the token alone logs in.
		DEUserPreferences.setRegisterCode(context, "");
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(start(DELoginView.class))));
	}

	/** The sign-in stand-in keeps its account for the whole run. */
	@After
	public void signOutOfGoogle() {
		GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
	}

	@Test
	public void googleSignInCancelledShowsNothingAndAnUnknownCodeIsRefused() throws Exception {
		DELoginView login = start(DELoginView.class);
		click(login, R.id.google_login_button);
		Intent request = shadowOf(login).getNextStartedActivity();
		// A cancelled sign-in result shows no dialog and starts no screen.
		shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(login).getNextStartedActivity());

		AlertDialog ask = signIn(login, new Intent().putExtra("idToken", "google-new"));
		((EditText) shadowOf(ask).getView()).setText("ZZZ0000");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait passes the ask dialog itself, so the dialog found is the refusal shown after
		// it.
		assertEquals(context.getString(R.string.google_invalid_register_code), shadowOf(dialogAfter(ask)).getMessage().toString());
		// After the refusal, no Google account is left signed in.
		assertNull(GoogleSignIn.getLastSignedInAccount(context));
	}

	/** Signs in with Google from the login screen, the result carrying the given account; returns the dialog the answer shows. */
	private AlertDialog signIn(DELoginView login, Intent account) {
		click(login, R.id.google_login_button);
		// The sign-in screen's intent is taken and answered with RESULT_OK and the account extras.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, account);
		// No dialog was shown before this one, so any message dialog ends the wait.
		return dialogAfter(null);
	}

	/** Waits for a message dialog (not the progress one) shown after the given one. */
	private AlertDialog dialogAfter(Dialog previous) {
		// The lambda cannot assign a local variable, so the dialog found is kept in a one-element
		// array.
		AlertDialog[] found = new AlertDialog[1];
		waitUntil(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// ProgressDialog is a subclass of AlertDialog and is ruled out by name. The loop
				// keeps the last matching shown dialog.
				if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) found[0] = (AlertDialog) dialog;
			}
			// A dialog still shown from before must not count as the answer.
			return found[0] != null && found[0] != previous;
		});
		return found[0];
	}

	@Test
	public void emailLoginOpensTheMenuAndRefusesAWrongPassword() throws Exception {
		DELoginView login = start(DELoginView.class);
		click(login, R.id.de_go_login_email_button);
		DELoginEmailView email = follow(nextStarted(login));
		type(email, R.id.emailInput, "ana.souza@example.com");
		type(email, R.id.passwordInput, "errada");
		click(email, R.id.de_login_email_button);
		// A wrong password gives a toast and keeps the screen open. The right password, typed
		// next, opens the menu.
		waitToast(R.string.login_email_msg_invalid_login);
		type(email, R.id.passwordInput, "Senha@123");
		click(email, R.id.de_login_email_button);
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(email)));
		// The e-mail login saves the register code linked to that account.
		assertEquals("ALF1234", DEUserPreferences.getRegisterCode(context));
	}

	@Test
	public void registerChecksThePasswordRulesAndRefusesBadInput() throws Exception {
		DELoginEmailRegisterView register = start(DELoginEmailRegisterView.class);
		EditText password = register.findViewById(R.id.passwordInput);
		// The password rules list shows while the password field has focus.
		password.requestFocus();
		assertTrue(shown(register, R.id.pwRequirements));
		password.setText("abc1");
		// "abc1" meets rules 3 and 4 only. Rules 1, 2 and 5 show their not-done marks.
		assertTrue(shown(register, R.id.pwrule1notdone) && shown(register, R.id.pwrule2notdone) && shown(register, R.id.pwrule5notdone));
		assertTrue(shown(register, R.id.pwrule3done) && shown(register, R.id.pwrule4done));
		// Every rule met, the symbol one by a symbol the password check takes.
		password.setText("Abcdef1-");
		for (int rule : new int[] {R.id.pwrule1done, R.id.pwrule2done, R.id.pwrule3done, R.id.pwrule4done, R.id.pwrule5done}) {
			assertTrue(shown(register, rule));
		}

		type(register, R.id.tokenInput, "novo@example.com");
		type(register, R.id.registerCodeInput, "ALF1234");
		// The confirmation differs from the password, so the error is put on the confirmation
		// field.
		type(register, R.id.passwordConfirmationInput, "Abcdef1?");
		assertRefused(register, R.id.passwordConfirmationInput, R.string.login_email_msg_password_different);
		// An e-mail domain without a dot is refused, with the error on the e-mail field.
		type(register, R.id.tokenInput, "novo@example");
		type(register, R.id.passwordConfirmationInput, "Abcdef1-");
		assertRefused(register, R.id.tokenInput, R.string.login_email_msg_invalid_email);
		type(register, R.id.tokenInput, "novo@example.com");
		// "abcdefg1" has no uppercase letter and no symbol. It matches its confirmation but still
		// fails the password check.
		password.setText("abcdefg1");
		type(register, R.id.passwordConfirmationInput, "abcdefg1");
		assertRefused(register, R.id.passwordInput, R.string.login_email_msg_invalid_password);
		// None of the refused attempts started a screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/**
	 * Taps the register button and checks that the given field holds the given error message.
	 */
	private void assertRefused(Activity activity, int field, int error) {
		click(activity, R.id.de_register_login_button);
		assertEquals(context.getString(error), ((EditText) activity.findViewById(field)).getError().toString());
	}

	/** The last e-mail the stand-in sent: the token. */
	private String mailedToken() throws Exception {
		JSONArray outbox = GatewayServer.store().getJSONArray("outbox");
		// The token is the body of the last outbox entry, the most recent e-mail sent.
		return outbox.getJSONObject(outbox.length() - 1).getString("body");
	}

	@Test
	public void registerConfirmsTheMailedTokenBeforeLogin() throws Exception {
		DELoginEmailView email = start(DELoginEmailView.class);
		click(email, R.id.de_login_email_validte_token);
		DELoginEmailRegisterView register = follow(nextStarted(email));
		// A hyphen in a later label of the domain is valid.
		type(register, R.id.tokenInput, "bruno@mail.escola-gama.com.br");
		type(register, R.id.registerCodeInput, "GAM9012");
		type(register, R.id.passwordInput, "Bruno#2024");
		type(register, R.id.passwordConfirmationInput, "Bruno#2024");
		click(register, R.id.de_register_login_button);
		DELoginEmailTokenView token = follow(nextStarted(register));
		// A token is typed that surely differs from the mailed one, so the incorrect-token toast
		// is shown.
		type(token, R.id.tokenInput, "000000".equals(mailedToken()) ? "000001" : "000000");
		click(token, R.id.de_login_email_validte_token);
		waitToast(R.string.login_email_msg_incorrect_token);
		// The mailed token confirms the address and returns to the e-mail login, where the new
		// account logs in.
		type(token, R.id.tokenInput, mailedToken());
		click(token, R.id.de_login_email_validte_token);
		email = follow(nextStarted(token));
		assertEquals(context.getString(R.string.login_email_msg_email_confirmed), ShadowToast.getTextOfLatestToast());
		type(email, R.id.emailInput, "bruno@mail.escola-gama.com.br");
		type(email, R.id.passwordInput, "Bruno#2024");
		click(email, R.id.de_login_email_button);
		assertEquals(DEMainMenu.class.getName(), screen(nextStarted(email)));
		assertEquals("GAM9012", DEUserPreferences.getRegisterCode(context));
	}

	@Test
	public void registerWithAnExistingLoginJoinsTheNewSchool() throws Exception {
		DELoginEmailRegisterView register = start(DELoginEmailRegisterView.class);
		type(register, R.id.tokenInput, "ana.souza@example.com");
		type(register, R.id.registerCodeInput, "GAM9012");
		type(register, R.id.passwordInput, "Senha@123");
		type(register, R.id.passwordConfirmationInput, "Senha@123");
		click(register, R.id.de_register_login_button);
		// The e-mail already belongs to a login, so registering leads to the join screen instead
		// of a new account.
		DELoginEmailJoinView join = follow(nextStarted(register));
		type(join, R.id.passwordInput, "Senha@123");
		click(join, R.id.de_login_email_validate_join);
		assertEquals(DELoginEmailView.class.getName(), screen(nextStarted(join)));
		assertEquals(context.getString(R.string.login_email_msg_join_ok), ShadowToast.getTextOfLatestToast());
		// Joining adds the new code to the register codes of the store's first login.
		assertTrue(GatewayServer.store().getJSONArray("logins").getJSONObject(0).getJSONArray("registerCodes").toString().contains("GAM9012"));
	}

	@Test
	public void forgotPasswordSavesTheNewPassword() throws Exception {
		DELoginEmailView email = start(DELoginEmailView.class);
		click(email, R.id.de_login_email_forgot_password);
		// Forgot-password needs the e-mail field filled in and marks it with an error when it is
		// empty.
		assertEquals(context.getString(R.string.login_email_msg_email_empty), ((EditText) email.findViewById(R.id.emailInput)).getError().toString());
		type(email, R.id.emailInput, "ana.souza@example.com");
		click(email, R.id.de_login_email_forgot_password);
		DELoginEmailForgotPasswordView forgot = follow(nextStarted(email));
		// The token the forgot-password step mailed is typed together with the new password.
		type(forgot, R.id.tokenInput, mailedToken());
		type(forgot, R.id.passwordInput, "Nova#Senha1");
		type(forgot, R.id.passwordConfInput, "Nova#Senha1");
		click(forgot, R.id.de_login_save_new_password);
		assertEquals(DELoginEmailView.class.getName(), screen(nextStarted(forgot)));
		assertEquals(context.getString(R.string.login_email_msg_updated_password), ShadowToast.getTextOfLatestToast());
		// The store's first login now holds the new password.
		assertEquals("Nova#Senha1", GatewayServer.store().getJSONArray("logins").getJSONObject(0).getString("password"));
	}

	/** Logs in with a register code the way the login screen does, and opens the main menu it goes to. */
	private DEMainMenu loggedInOnLoginScreen(String code) throws Exception {
		DELoginView login = start(DELoginView.class);
		type(login, R.id.registerCodeInput, code);
		click(login, R.id.de_login_button);
		return follow(nextStarted(login));
	}

	@Test
	public void menuShortcutChangesSchool() throws Exception {
		DEMainMenu menu = loggedInOnLoginScreen("ALF1234");
		// The second school's shortcut label fills in once the schools load. No third shortcut is
		// shown.
		waitUntil(() -> "Colégio Beta".equals(text(menu, R.id.shortcut_change_login_text_2)));
		assertFalse(shown(menu, R.id.shortcut_change_login_3));
		click(menu, R.id.shortcut_change_login_2);
		// Tapping the shortcut switches the saved code at once and restarts the splash. The splash
		// then asks for that school's enrollment confirmation.
		assertEquals("BET5678", DEUserPreferences.getRegisterCode(context));
		Intent splash = nextStarted(menu);
		assertEquals(DEInitialView.class.getName(), screen(splash));
		assertEquals(DEEnrollmentDisplayView.class.getName(), screen(nextStarted(follow(splash))));
	}

	@Test
	public void pushForAnotherSchoolChangesSchoolFirst() throws Exception {
		DEMainMenu menu = loggedInOnLoginScreen("ALF1234");
		// The saved schools list must be present, because the push names the other school by its
		// schema.
		waitUntil(() -> !DEUserPreferences.getString(context, DEUserPreferences.PREF_SCHOOLS).isEmpty());
		Intent push = new Intent(context, DEInitialView.class)
				.putExtra("pushMessage", new PushMessage("Novo recado", "beta", DENotificationContactListView.class.getName(), 7));
		// A push for the other school switches the saved code and schema before its screen opens.
		DEInitialView splash = start(DEInitialView.class, push);
		// The push's screen opens on top of the menu of the new school.
		Intent screen = nextStarted(splash);
		assertEquals(DENotificationContactListView.class.getName(), screen(screen));
		assertEquals(DEMainMenu.class.getName(), screen(shadowOf(splash).getNextStartedActivity()));
		// The channel id from the push is passed on to the screen it opens.
		assertEquals(7, screen.getIntExtra("idChannel", 0));
		assertEquals("BET5678", DEUserPreferences.getRegisterCode(context));
		assertEquals("beta", DELogin.getSchemaName(context));
	}

	@Test
	public void logoutFromTheMenuOptionsEndsAGoogleLogin() throws Exception {
		DELoginView login = start(DELoginView.class);
		AlertDialog ask = signIn(login, new Intent().putExtra("idToken", "google-ana"));
		((EditText) shadowOf(ask).getView()).setText("ALF1234");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DEMainMenu menu = follow(nextStarted(login));
		// "Sair" is in the overflow of the action bar's menu.
		ActionMenuView bar = find(menu.getWindow().getDecorView(), ActionMenuView.class);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		waitUntil(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null);
		// The overflow options show in a list popup, and logout is its first item.
		ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		assertEquals("Sair", options.getAdapter().getItem(0).toString());
		shadowOf(options).performItemClick(0);
		Intent next;
		// Other screens may be started on the way, so started intents are taken until one names
		// the login screen.
		do {
			next = nextStarted(menu);
		} while (!screen(next).equals(DELoginView.class.getName()));
		assertEquals("", DEUserPreferences.getRegisterCode(context));
		// Logout removes the device's push token from the responsible's record in the store.
		assertFalse(GatewayServer.store().getJSONArray("responsibles").getJSONObject(0).has("pushDeviceToken"));
		assertTrue(menu.isFinishing());
		// Google still has the account, but the gateway dropped its link: the login screen asks for a code and stays.
		DELoginView again = follow(next);
		String askCode = context.getString(R.string.google_enter_registerCode_text);
		// The new login screen asks for a code and starts no screen.
		waitUntil(() -> askCode.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
