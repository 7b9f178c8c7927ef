/*
 * Starts the app as a person meets it, on these machines: the gateway stand-in on the loopback, then
 * the manifest's launcher activity under Robolectric (the app's host here), following each screen it
 * opens and printing what the screen shows. With -Dregister.code=CODE it logs in with that code on
 * the login screen. Not a test: run it with
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zalrato.stubs.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrato.parents.R;
import com.zalrato.parents.views.DELoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.setProperty("zalrato.gateway", GatewayServer.start());
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String code = System.getProperty("register.code", "");
		for (int screen = 0; screen < 6 && intent != null; screen++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			Intent next = run(activity, 5000);
			System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
			print(activity.getWindow().getDecorView(), "");
			if (next == null && activity instanceof DELoginView && !code.isEmpty()) {
				((EditText) activity.findViewById(R.id.registerCodeInput)).setText(code);
				activity.findViewById(R.id.de_login_button).performClick();
				code = "";
				next = run(activity, 10000);
			}
			intent = next;
		}
		GatewayServer.stop();
	}

	/** Runs the main looper, its clock moving on, until the screen opens another one or the time is up. */
	private static Intent run(Activity activity, long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		return null;
	}

	private static void print(View view, String indent) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
