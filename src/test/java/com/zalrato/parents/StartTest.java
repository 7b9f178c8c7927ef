/*
 * Checks that the package's launch intent opens the splash screen, which holds the school name and
 * school image views, and that the splash goes on to start the login screen.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DELoginView;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherShowsTheSplashThenTheLogin() throws Exception {
		// The intent comes from the package manager, so this goes through the manifest's launcher
		// entry rather than naming the splash class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		DEInitialView splash = follow(launch);
		assertNotNull(splash.findViewById(R.id.textViewSchool));
		assertNotNull(splash.findViewById(R.id.imageSchool));
		// Only the class name of the intent the splash starts is compared, so the login screen
		// itself is never created here.
		assertEquals(DELoginView.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
