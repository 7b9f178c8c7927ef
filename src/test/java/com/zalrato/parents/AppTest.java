package com.zalrato.parents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.stubs.gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh gateway stand-in for each test, and helpers to wait on the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context context;

	@Before
	public void startGateway() throws Exception {
		System.setProperty("zalrato.gateway", GatewayServer.start());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopGateway() {
		// A service call still running after its test would end with no application and fail the next one.
		waitUntil(AppTest::callsEnded);
		GatewayServer.stop();
		DEMessagingService.currentReceiver = null;
	}

	/** True once no other thread runs the app's code, so every service call has ended (its answer may still wait on the looper). */
	protected static boolean callsEnded() {
		return Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
				&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().matches("com\\.zalrato\\.(parents|common)\\..*")));
	}

	/** Runs the main looper, its clock moving on, until the condition holds (service calls finish on other threads). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(context, type));
	}

	/** Waits for the next activity the given one starts and returns its intent. */
	protected Intent nextStarted(Activity activity) {
		Intent[] found = new Intent[1];
		waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Logs in as the app does on start: the splash validates the stored code and opens the menu, which loads its updates. */
	protected DEMainMenu loggedIn(String code) throws Exception {
		DEUserPreferences.setRegisterCode(context, code);
		DEMainMenu menu = follow(nextStarted(start(DEInitialView.class)));
		waitLoaded();
		return menu;
	}

	/** Forgets the calendar flag the main menu stores first with its updates, so that waitLoaded waits for the next ones. */
	protected void forgetLoaded() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("NEW_CALENDAR_ENABLED").commit();
	}

	/** Waits for the menu's getMainMenuUpdates answer: onServiceFinish first stores the calendar flag. */
	protected void waitLoaded() {
		waitUntil(() -> DEUserPreferences.hasSetting(context, "NEW_CALENDAR_ENABLED"));
	}

	/** Starts the activity that an intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The gateway's stored item of the list whose key holds the value, or null. */
	protected static JSONObject stored(String list, String key, Object value) throws Exception {
		JSONArray items = GatewayServer.store().getJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			if (String.valueOf(value).equals(items.getJSONObject(i).optString(key))) return items.getJSONObject(i);
		}
		return null;
	}

	/** The message of the latest alert, if one shows (a progress dialog is no alert). */
	protected static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || alert instanceof ProgressDialog ? null : shadowOf(alert).getMessage().toString();
	}

	/** Taps the dialog's positive button and runs what it posts. */
	protected static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the given type in a view tree. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	protected boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}
}
