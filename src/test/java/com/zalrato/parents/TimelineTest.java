package com.zalrato.parents;

import android.content.Intent;
import android.widget.ListView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DETimelineView;

import org.junit.Test;

public class TimelineTest extends AppTest {

	private DETimelineView openTimeline() throws Exception {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DELogin.setTimelineEnabled(context, true);
		DEMainMenu menu = start(DEMainMenu.class);
		waitUntil(() -> true);
		menu.findViewById(R.id.menuCenter).performClick();
		Intent intent = nextStarted(menu);
		System.out.println("INTENT " + intent + " " + intent.getExtras());
		DETimelineView view = follow(intent);
		ListView feed = view.findViewById(R.id.timeline_list);
		waitUntil(() -> feed.getAdapter().getCount() > 0 && ((com.zalrato.parents.adapters.DEFeedAdapter) feed.getAdapter()).getItem(0) instanceof Object);
		return view;
	}

	@Test
	public void explore() throws Exception {
		DETimelineView view = openTimeline();
		ListView feed = view.findViewById(R.id.timeline_list);
		waitUntil(() -> feed.getAdapter().getCount() > 3);
		for (int i = 0; i < feed.getAdapter().getCount(); i++) System.out.println("ITEM " + i + " " + feed.getAdapter().getItem(i));
		ListView side = view.findViewById(R.id.timeline_left_menu);
		for (int i = 0; i < side.getAdapter().getCount(); i++) System.out.println("SIDE " + i + " " + side.getAdapter().getItem(i));
		System.out.println("CHILDREN " + feed.getChildCount());
	}
}
