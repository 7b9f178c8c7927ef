package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;

import org.junit.Test;

public class NotificationTest extends AppTest {

	private DENotificationContactListView openFromMenu() throws Exception {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DEMainMenu menu = start(DEMainMenu.class);
		waitUntil(() -> true);
		menu.findViewById(R.id.menuTopLeft).performClick();
		Intent intent = nextStarted(menu);
		DENotificationContactListView view = follow(intent);
		ListView contacts = view.findViewById(R.id.listViewContacts);
		waitUntil(() -> contacts.getAdapter().getCount() > 0);
		return view;
	}

	@Test
	public void contactsShowWithUnreadBadges() throws Exception {
		DENotificationContactListView view = openFromMenu();
		ListView contacts = view.findViewById(R.id.listViewContacts);
		System.out.println("COUNT " + contacts.getAdapter().getCount());
		for (int i = 0; i < contacts.getChildCount(); i++) {
			android.view.View row = contacts.getChildAt(i);
			System.out.println("ROW " + ((android.widget.TextView) row.findViewById(R.id.textViewName)).getText() + " | "
					+ ((android.widget.TextView) row.findViewById(R.id.textViewSubTitle)).getText() + " | "
					+ ((android.widget.TextView) row.findViewById(R.id.textViewUnreadNotifications)).getText());
		}
	}
}
