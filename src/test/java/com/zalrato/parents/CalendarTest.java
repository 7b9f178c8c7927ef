package com.zalrato.parents;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.views.DECalendarViewNew;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CalendarTest extends AppTest {

	/** Texts shown on the screen's rows. */
	private static List<String> shownTexts(View view, List<String> texts) {
		if (!view.isShown()) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}

	@Test
	public void newCalendarShowsTheEvents() throws Exception {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DECalendarViewNew calendar = start(DECalendarViewNew.class);
		ListView list = calendar.findViewById(R.id.calendar_events_list);
		waitUntil(() -> list.getAdapter().getCount() > 3);
		waitUntil(() -> shownTexts(list, new ArrayList<>()).contains("Reunião de pais"));
		System.out.println("TEXTS " + shownTexts(list, new ArrayList<>()));
	}
}
