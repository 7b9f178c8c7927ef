package com.zalrato.parents;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMainMenu;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void splashWithSavedCodeLogsInAgain() throws Exception {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DEInitialView splash = start(DEInitialView.class);
		Intent next = nextStarted(splash);
		assertEquals(DEMainMenu.class.getName(), next.getComponent().getClassName());
		DEMainMenu menu = follow(next);
		waitUntil(() -> false);
	}
}
