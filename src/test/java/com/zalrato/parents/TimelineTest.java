/*
 * Drives the parents app's timeline, news, album, survey, post-publishing and diary screens under
 * Robolectric, and checks both what they show and what reaches the gateway's JSON store. Tests
 * change that store through GatewayServer.store(), with addPost or by editing an entry that stored
 * returns, before or while a screen loads. They then poll with waitUntil until the UI or the store
 * shows the change. Most tests begin with menu() or open(), which set the register code and the
 * timeline flag before the main menu starts and return only after its data has loaded.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEImageViewer;
import com.zalrato.parents.adapters.DEFeedAdapter;
import com.zalrato.parents.models.DEAlbum;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DENewsAttachment;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostTypeFilter;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.views.DEAlbumListView;
import com.zalrato.parents.views.DEDiaryViewList;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENewPost;
import com.zalrato.parents.views.DEStudentSelectionListView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.stubs.gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimelineTest extends AppTest {

	/** The main menu, logged in as the login leaves it, once its updates came (the centre badge counts the unread survey). */
	private DEMainMenu menu() {
		// This register code is the string readBy searches for and the value
		// ownPostIsDeletedOthersOfferNoOptions passes as byResponsible, so all three must stay the
		// same.
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		// Both settings are written before the menu starts, so the menu is created with them
		// already in place.
		DELogin.setTimelineEnabled(context, true);
		DEMainMenu menu = start(DEMainMenu.class);
		// Because it returns only once the centre badge has text, every caller begins with the
		// menu's update load already finished.
		waitUntil(() -> !text(menu, R.id.notificationCenter).isEmpty());
		return menu;
	}

	/** The timeline a menu tile or shortcut opens, once its feed came. */
	private DETimelineView open(int tile) throws Exception {
		DEMainMenu menu = menu();
		menu.findViewById(tile).performClick();
		DETimelineView view = follow(nextStarted(menu));
		// The check on null skips the moment when posts() sees the loading row, and the check on
		// empty skips the moment before the first page arrives.
		waitUntil(() -> ids(view) != null && !ids(view).isEmpty());
		return view;
	}

	private DEFeedAdapter feed(DETimelineView view) {
		// Reads the list's adapter on each call, so the helpers below always see the data the list
		// holds at that moment.
		return (DEFeedAdapter) ((ListView) view.findViewById(R.id.timeline_list)).getAdapter();
	}

	/** The feed's posts in order; null while a load shows its loading row. */
	private List<DEPost> posts(DETimelineView view) {
		List<DEPost> posts = new ArrayList<>();
		// Walks adapter positions, which also include day headers; those headers are why indexes
		// into the returned list differ from adapter positions.
		for (int i = 0; i < feed(view).getCount(); i++) {
			Object item = feed(view).getItem(i);
			// The loading row is an item whose runtime class is exactly Object. An instanceof test
			// could not single it out, since every item is an Object.
			if (item.getClass() == Object.class) return null;
			// Non-post items such as the DEDate day headers are dropped, so only posts remain, in
			// feed order.
			if (item instanceof DEPost) posts.add((DEPost) item);
		}
		return posts;
	}

	private List<Integer> ids(DETimelineView view) {
		List<DEPost> posts = posts(view);
		// The null is passed on, so waits can tell a load still in progress apart from a feed that
		// has loaded but holds no posts.
		if (posts == null) return null;
		List<Integer> ids = new ArrayList<>();
		for (DEPost post : posts) ids.add(post.getIdPost());
		return ids;
	}

	/** The row the list draws for a post now. */
	private View row(DETimelineView view, int idPost) {
		for (int i = 0; i < feed(view).getCount(); i++) {
			Object item = feed(view).getItem(i);
			// No recycled view is given, so each call inflates a fresh row from the current data.
			// Tests fetch the row again after a change instead of keeping an old one.
			if (item instanceof DEPost && ((DEPost) item).getIdPost() == idPost) return feed(view).getView(i, null, view.findViewById(R.id.timeline_list));
		}
		// A missing post fails the test at this point, with its id in the message, instead of
		// causing a NullPointerException later on.
		throw new AssertionError("post " + idPost + " not in the feed");
	}

	private boolean readBy(int idPost) {
		try {
			// Searches the serialized readBy array for the register code as a substring. Checked
			// exceptions are wrapped so the method can run inside waitUntil lambdas.
			return stored("posts", "idPost", idPost).getJSONArray("readBy").toString().contains("ALF1234");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A text post the school (or, with byResponsible, the responsible) published in the stand-in; returns its id. */
	private int addPost(int idTimeline, int idAuthor, String text, String byResponsible) throws Exception {
		JSONArray posts = GatewayServer.store().getJSONArray("posts");
		// The new id is one more than the last stored post's id, so the posts array must be
		// non-empty and end with its highest id. Twenty calls in a row give consecutive ids, the
		// last being the 25 that draggingToTheEndsLoadsOlderAndNewerPosts expects at the top.
		int id = posts.getJSONObject(posts.length() - 1).getInt("idPost") + 1;
		JSONObject field = new JSONObject().put("fieldIcon", "").put("fieldName", "").put("fieldType", "largeText").put("fieldContent", text);
		// The timestamp is the current time cut to its first 19 characters, which is the date and
		// seconds part of Timestamp.toString() without the fraction. The empty readBy array makes
		// the post start out unread.
		posts.put(new JSONObject().put("idPost", id).put("idTimeline", idTimeline).put("idAuthor", idAuthor).put("postType", DEPost.POST_TYPE_TEXT)
				.put("timestamp", new java.sql.Timestamp(System.currentTimeMillis()).toString().substring(0, 19)).put("readBy", new JSONArray())
				.put("byResponsible", byResponsible).put("contentJSON", new JSONObject().put("fields", new JSONArray().put(field))
						.put("postTitle", "").put("postSearch", text).put("postContentDate", "")));
		return id;
	}

	/** A person's drag of the feed to its top or bottom, as the list reports it. */
	private void drag(DETimelineView view, boolean toBottom) {
		// The scroll listener is called directly: a touch scroll starts, then comes a middle
		// position, then the top or the last three rows, then idle. For example, with 25 adapter
		// items, a drag to the bottom reports first visible item 22 and three visible rows.
		ListView list = view.findViewById(R.id.timeline_list);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 2, 3, total);
		scroll.onScroll(list, toBottom ? total - 3 : 0, 3, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void centreTileShowsItsFeedAndTimelinesAndMarksThemRead() throws Exception {
		// Offline, the failed screen load asks before it tries again; trying again online loads the feed.
		DEMainMenu menu = menu();
		// The current network info is saved so it can be put back before the retry. Setting it to
		// null makes the screen see no connection.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		// Clearing the shadow dialogs means that only dialogs shown after this click count as the
		// latest alert.
		ShadowAlertDialog.reset();
		menu.findViewById(R.id.menuCenter).performClick();
		DETimelineView view = follow(nextStarted(menu));
		waitUntil(() -> latestAlert() != null);
		assertEquals(view.getString(R.string.msg_err_internal_no_internet), latestAlert());
		shadowOf(manager).setActiveNetworkInfo(network);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitUntil(() -> ids(view) != null && !ids(view).isEmpty());
		// The tile's post types: the survey and the text post, each under its day; news and album belong to other tiles.
		assertEquals(Arrays.asList(4, 1), ids(view));
		// Position 0 of the adapter is a day header, so the first post is at position 1 or later.
		assertTrue(feed(view).getItem(0) instanceof DEDate);
		assertEquals("Bem-vindos ao novo semestre!", text(row(view, 1), R.id.post_content_text));
		// Survey 4 has not been read yet, so its row shows the new-post marker.
		assertEquals(View.VISIBLE, row(view, 4).findViewById(R.id.new_post_image).getVisibility());
		ListView pane = view.findViewById(R.id.timeline_left_menu);
		List<String> timelines = new ArrayList<>(), headers = new ArrayList<>();
		int textFilter = -1;
		// The pane's adapter mixes heading strings, timelines and post-type filters. The loop
		// sorts them by runtime type and keeps the position of the text filter for the click
		// further down.
		for (int i = 0; i < pane.getAdapter().getCount(); i++) {
			Object item = pane.getAdapter().getItem(i);
			// Headings are read from the rendered row, which checks the text the pane shows rather
			// than the raw string item.
			if (item instanceof String) headers.add(text(pane.getAdapter().getView(i, null, pane), R.id.timeline_filter_group_name));
			if (item instanceof DETimeline) timelines.add(((DETimeline) item).getDescription());
			if (item instanceof DEPostTypeFilter && ((DEPostTypeFilter) item).getIdPostType() == DEPost.POST_TYPE_TEXT) textFilter = i;
		}
		assertEquals(Arrays.asList("Escola Alfa", "1º Ano A"), timelines);
		// The post types come first, then the followed timelines, each under its own heading.
		assertEquals(Arrays.asList(view.getString(R.string.filterByPostTypeTitle), view.getString(R.string.filterFollowTitle)), headers);

		// The tile's unread count is reset and the posts shown are marked read; the news post stays unread.
		waitUntil(() -> readBy(4));
		// Post 2 is the news post and is not shown in this tile, so it must stay unread while the
		// posts that are shown get marked read.
		assertFalse(readBy(2));

		// Unticking the text filter in the pane leaves the survey alone.
		pane.getAdapter().getView(textFilter, null, pane).findViewById(R.id.main_layout).performClick();
		waitUntil(() -> Arrays.asList(4).equals(ids(view)));
	}

	@Test
	public void draggingToTheEndsLoadsOlderAndNewerPosts() throws Exception {
		// Twenty newer posts fill the first page. Because of that, seed posts 4 and 1 only arrive
		// with the load of older posts.
		for (int i = 0; i < 20; i++) addPost(1, 502, "Aviso " + i, "");
		DETimelineView view = open(R.id.menuCenter);
		assertEquals(20, ids(view).size());
		assertEquals(25, (int) ids(view).get(0));

		drag(view, true);
		// 22 is the first page of 20 plus the two older seed posts.
		waitUntil(() -> ids(view) != null && ids(view).size() == 22);
		assertEquals(Arrays.asList(4, 1), ids(view).subList(20, 22));

		// This post is stored after the feed loaded, so only the drag toward the top can bring it
		// in.
		int newest = addPost(1, 502, "Reunião amanhã", "");
		drag(view, false);
		waitUntil(() -> ids(view) != null && ids(view).get(0) == newest);
		// What a scroll loads is marked read too.
		waitUntil(() -> readBy(newest));
	}

	@Test
	public void newsShowsItsTextAndThumbnailsAndOpensTheOriginal() throws Exception {
		// No other app views images here, so the app's own viewer opens them.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The top-right tile shows news, so its feed holds only news post 2.
		DETimelineView view = open(R.id.menuTopRight);
		assertEquals(Arrays.asList(2), ids(view));
		assertEquals("Aula de ciências", text(row(view, 2), R.id.post_title));
		assertEquals("Hoje plantamos feijões no algodão.", text(row(view, 2), R.id.post_content_text));

		DENewsAttachment first = posts(view).get(0).getAttachments().get(0);
		ViewGroup thumbnails = row(view, 2).findViewById(R.id.post_thumbnail_list);
		assertEquals(2, thumbnails.getChildCount());
		waitUntil(() -> first.getThumbnail().hasBitmap());
		// The row is fetched again because the earlier one was inflated before the thumbnail's
		// bitmap had arrived.
		ImageView thumbnail = ((ViewGroup) row(view, 2).findViewById(R.id.post_thumbnail_list)).getChildAt(0).findViewById(R.id.thumbnail);
		// Compares the bitmap objects themselves, so the row must show the attachment's own bitmap
		// and not a copy or a placeholder.
		assertEquals(first.getThumbnail().getBitmapImage(), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

		thumbnail.performClick();
		Intent viewer = nextStarted(view);
		assertEquals(DEImageViewer.class.getName(), viewer.getComponent().getClassName());
		Activity shown = follow(viewer);
		assertTrue(((ImageView) shown.findViewById(com.zalrato.common.R.id.imageViewer)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void albumOpensItsListWhoseImageAndVideoOpen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// This flavour hides the album shortcut: the album type is ticked in the centre tile's filter pane.
		DETimelineView view = open(R.id.menuCenter);
		ListView pane = view.findViewById(R.id.timeline_left_menu);
		for (int i = 0; i < pane.getAdapter().getCount(); i++) {
			View item = pane.getAdapter().getView(i, null, pane);
			// The album filter is found by its label, so this does not depend on its position in
			// the pane.
			if (item.findViewById(R.id.timeline_desc) != null && "Álbum de fotos".equals(text(item, R.id.timeline_desc))) item.findViewById(R.id.main_layout).performClick();
		}
		// Adding the album type puts album post 3 between the survey and the text post.
		waitUntil(() -> Arrays.asList(4, 3, 1).equals(ids(view)));
		assertEquals("Festa da primavera", text(row(view, 3), R.id.album_title));
		row(view, 3).findViewById(R.id.album_content).performClick();
		DEAlbumListView album = follow(nextStarted(view));
		assertEquals("Festa da primavera", album.getTitle().toString());

		// The cover page is left out; the photo shows once downloaded and opens in the viewer.
		ListView list = album.findViewById(R.id.album_list);
		assertEquals(2, list.getAdapter().getCount());
		DEAlbum photo = (DEAlbum) list.getAdapter().getItem(0);
		// The first row is rendered before the wait below, which expects the photo's download to
		// reach COMPLETED.
		list.getAdapter().getView(0, null, list);
		waitUntil(() -> photo.getImage().getServiceStatus() == DEServiceStatus.COMPLETED);
		list.performItemClick(null, 0, 0);
		assertEquals(DEImageViewer.class.getName(), nextStarted(album).getComponent().getClassName());

		// The video is downloaded, then handed to the video player.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		list.performItemClick(null, 1, 1);
		Intent play = nextStarted(album);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		InputStream video = context.getContentResolver().openInputStream(play.getData());
		// The bytes read back through the content resolver must equal the file contents the
		// gateway serves for this album item.
		assertEquals("album-3-3.mp4", new String(video.readAllBytes(), "UTF-8"));
	}

	@Test
	public void surveyIsAnsweredOnceComplete() throws Exception {
		DETimelineView view = open(R.id.menuCenter);
		// Unanswered questions are refused and nothing is sent.
		row(view, 4).findViewById(R.id.survey_answer_button).performClick();
		// With nothing answered, the refusal is a dialog title. The store is checked only after
		// the complete answer below.
		assertEquals(view.getString(R.string.survey_missing_answers), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		((RadioGroup) row(view, 4).findViewById(R.id.survey_options_group)).getChildAt(0).performClick();
		View row = row(view, 4);
		((EditText) row.findViewById(R.id.survey_answer)).setText("Mais aulas de música");
		row.findViewById(R.id.survey_answer_button).performClick();
		// Waits for exactly one stored answer document, which also shows the earlier refused
		// attempt sent nothing.
		waitUntil(() -> GatewayServer.store().optJSONArray("surveyAnswers").length() == 1);
		// Options are recorded by option id and text answers under answer, one entry per question
		// in question order.
		assertEquals("[{\"idSurveyQuestion\":1,\"idSurveyOption\":1},{\"idSurveyQuestion\":2,\"answer\":\"Mais aulas de música\"}]",
				stored("surveyAnswers", "idSurveyDocument", 1).getJSONArray("answers").toString());
		waitUntil(() -> view.getString(R.string.surveyAnswerSent).equals(text(row(view, 4), R.id.survey_status)));
		// Once the answers are sent, the button is hidden and the options are disabled, so the
		// survey cannot be answered twice.
		assertEquals(View.GONE, row(view, 4).findViewById(R.id.survey_answer_button).getVisibility());
		assertFalse(((RadioGroup) row(view, 4).findViewById(R.id.survey_options_group)).getChildAt(1).isEnabled());
	}

	@Test
	public void ownPostIsDeletedOthersOfferNoOptions() throws Exception {
		// Posted to timeline 2 with the register code as byResponsible, which is what makes the
		// app treat it as the user's own post.
		int own = addPost(2, 11, "Obrigada pela festa!", "ALF1234");
		DETimelineView view = open(R.id.menuCenter);
		// Post 1 was published by the school, so its row hides the options button.
		assertEquals(View.GONE, row(view, 1).findViewById(R.id.post_options).getVisibility());

		row(view, own).findViewById(R.id.post_options).performClick();
		ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(view.getString(R.string.remove_post), options.getAdapter().getItem(0));
		// The first item of the options list is removing the post, and choosing it only opens a
		// confirmation.
		options.clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(view.getString(R.string.msg_confirm_post_remove), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ids(view) != null && !ids(view).contains(own));
		// After the confirmation, the post is gone from both the feed and the store.
		assertNull(stored("posts", "idPost", own));
	}

	@Test
	public void newPostIsRecordedAndStaysInItsTimeline() throws Exception {
		DETimelineView view = open(R.id.menuCenter);
		assertTrue(shadowOf(view).getOptionsMenu().findItem(R.id.menu_add).isVisible());
		shadowOf(view).clickMenuItem(R.id.menu_add);
		Intent request = nextStarted(view);
		DENewPost newPost = follow(request);
		// Only the class timeline takes the responsible's posts.
		Spinner timelines = newPost.findViewById(R.id.spinnerTimeline);
		// The spinner offers only the class timeline, because that is the only timeline accepting
		// the responsible's posts.
		assertEquals(1, timelines.getAdapter().getCount());
		assertEquals("1º Ano A", timelines.getSelectedItem());

		// Opened before the timeline had loaded, it asks for the timelines itself; an empty text is refused.
		DENewPost early = start(DENewPost.class);
		Spinner choices = early.findViewById(R.id.spinnerTimeline);
		waitUntil(() -> choices.getAdapter().getCount() == 1);
		early.findViewById(R.id.buttonPublish).performClick();
		// String.valueOf turns a missing error into the text null, so the assertion fails with a
		// readable message instead of throwing.
		assertEquals(early.getString(R.string.msg_err_text_empty), String.valueOf(((EditText) early.findViewById(R.id.editTextPost)).getError()));
		assertFalse(early.isFinishing());

		((EditText) newPost.findViewById(R.id.editTextPost)).setText("Foi um ótimo passeio!");
		newPost.findViewById(R.id.buttonPublish).performClick();
		assertTrue(newPost.isFinishing());

		// The result of the publishing screen is handed back by hand so the timeline adds the
		// pending post at the top of its feed.
		shadowOf(view).receiveResult(request, shadowOf(newPost).getResultCode(), shadowOf(newPost).getResultIntent());
		DEPost post = posts(view).get(0);
		assertEquals("Foi um ótimo passeio!", post.getContentText());
		// The post appears before the gateway has accepted it. The wait covers the send that
		// finishes afterwards.
		waitUntil(() -> post.getServiceStatus() == DEServiceStatus.COMPLETED);

		// Reopened, the timeline's feed brings it back from the stand-in as a text post.
		assertEquals(DEPost.POST_TYPE_TEXT, stored("posts", "idPost", post.getIdPost()).getInt("postType"));
		DEMainMenu menu = start(DEMainMenu.class);
		// Everything in the tile is read now, so the menu's other badges tell that its updates came.
		waitUntil(() -> shown(menu, R.id.notificationTopLeft));
		menu.findViewById(R.id.menuCenter).performClick();
		DETimelineView reopened = follow(nextStarted(menu));
		waitUntil(() -> ids(reopened) != null && !ids(reopened).isEmpty());
		// Its id is the one the gateway assigned, and the reopened feed lists it first.
		assertEquals(post.getIdPost(), (int) ids(reopened).get(0));
		assertEquals("Foi um ótimo passeio!", posts(reopened).get(0).getContentText());
	}

	@Test
	public void refusedPostShowsItsErrorAndGoesAgainOnTap() throws Exception {
		DETimelineView view = open(R.id.menuCenter);
		shadowOf(view).clickMenuItem(R.id.menu_add);
		Intent request = nextStarted(view);
		DENewPost newPost = follow(request);
		((EditText) newPost.findViewById(R.id.editTextPost)).setText("Até amanhã");
		((Spinner) newPost.findViewById(R.id.spinnerTimeline)).setSelection(0);
		// The class timeline stops taking the responsible's posts before this one reaches the gateway.
		JSONObject classTimeline = stored("timelines", "idTimeline", 2);
		// The flag is changed on the entry that stored returns. The refusal that follows shows the
		// gateway reads that same entry.
		classTimeline.put("responsibleCanPublish", false);
		newPost.findViewById(R.id.buttonPublish).performClick();
		shadowOf(view).receiveResult(request, shadowOf(newPost).getResultCode(), shadowOf(newPost).getResultIntent());
		DEPost post = posts(view).get(0);
		waitUntil(() -> post.getServiceStatus() == DEServiceStatus.ERROR);
		// Until the gateway accepts it, the new post has no id, so its row is looked up as idPost
		// 0.
		assertEquals(View.VISIBLE, row(view, 0).findViewById(R.id.post_error).getVisibility());

		classTimeline.put("responsibleCanPublish", true);
		// Tapping the error mark sends the same post again, now that publishing is allowed once
		// more.
		row(view, 0).findViewById(R.id.post_error).performClick();
		waitUntil(() -> post.getServiceStatus() == DEServiceStatus.COMPLETED);
		// The text is stored as the content of the first field, which is the same layout addPost
		// writes.
		assertEquals("Até amanhã", stored("posts", "idPost", post.getIdPost()).getJSONObject("contentJSON").getJSONArray("fields").getJSONObject(0).getString("fieldContent"));
	}

	/** The status a diary row shows: its first text. */
	private String status(ExpandableListView list, int group, int child) {
		// Inflates the child row fresh from the adapter, so it shows the adapter's current data.
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		return find(row.findViewById(R.id.diary_item_status), TextView.class).getText().toString();
	}

	@Test
	public void diaryShowsEachStudentsDayAndRecordsTheResponsiblesNote() throws Exception {
		// DEWhiteLabelDefault's centre tile opens the diary when the timeline is off; this flavour's tile never does.
		menu();
		// setup creates, starts and resumes the diary. The controller is kept so the test can
		// later move the diary into the background and back.
		ActivityController<DEDiaryViewList> diaryController = Robolectric.buildActivity(DEDiaryViewList.class).setup();
		DEDiaryViewList diary = diaryController.get();
		ExpandableListView list = diary.findViewById(R.id.diaryItems);
		// Two groups are present once the day's diary has loaded for the student shown.
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("Pedro Souza", text(diary, R.id.buttonName));
		assertEquals(diary.getString(R.string.diary_not_available), status(list, 0, 1));

		// Yesterday's diary: Pedro's snack. Its load ends while the screen is in the background, and runs again on return.
		shadowOf(diary).clickMenuItem(R.id.menu_change_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The Calendar month is passed unchanged, because the picker, like Calendar, counts months
		// from 0.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pausing, saving state and stopping puts the screen in the background before the load for
		// yesterday has ended.
		diaryController.pause().saveInstanceState(new Bundle()).stop();
		// Waits for the gateway calls to end while the diary is stopped, then runs whatever they
		// posted to the main looper.
		waitUntil(AppTest::callsEnded);
		shadowOf(Looper.getMainLooper()).idle();
		// The return to the foreground is what must run the load again and show Pedro's snack.
		diaryController.restart().resume();
		waitUntil(() -> "Comeu pouco".equals(status(list, 0, 1)));

		// Júlia, chosen in the student list, has no snack that day.
		diary.findViewById(R.id.buttonName).performClick();
		Intent pick = nextStarted(diary);
		ActivityController<DEStudentSelectionListView> controller = Robolectric.buildActivity(DEStudentSelectionListView.class, pick);
		// The calling activity is set before setup, so that the selection screen has somewhere to
		// return its result.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(diary, DEDiaryViewList.class));
		DEStudentSelectionListView students = controller.setup().get();
		ListView studentList = students.findViewById(R.id.studentList);
		// Row 1 of the student list is Júlia. The click goes to the name button inside the row.
		studentList.getAdapter().getView(1, null, studentList).findViewById(R.id.buttonName).performClick();
		// The selection result is handed back by hand, and the diary reloads for Júlia.
		shadowOf(diary).receiveResult(pick, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
		assertEquals("Júlia Souza", text(diary, R.id.buttonName));
		assertEquals(diary.getString(R.string.diary_not_available), status(list, 0, 1));

		// The note to the school is the responsible's part; confirming records it.
		assertTrue(shadowOf(diary).getOptionsMenu().findItem(R.id.menu_confirm) != null);
		// Child 1 of group 1 is the note field the responsible may edit.
		View note = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
		((EditText) note.findViewById(R.id.itemTextEdit)).setText("Levar casaco");
		shadowOf(diary).clickMenuItem(R.id.menu_confirm);
		// Polls the store until the entry for this student and activity pair holds the note.
		waitUntil(() -> "Levar casaco".equals(valueOf(102, 4)));
		// The note is filed under the chosen day, yesterday, and not under today.
		assertEquals(new DEDate(yesterday).toString(), stored("diaryValues", "statusValue", "Levar casaco").getString("date"));
	}

	private String valueOf(int idStudent, int idActivity) {
		// Scans diaryValues for the first entry matching both ids. It returns null if there is
		// none, and an empty string if the entry has no statusValue.
		try {
			JSONArray values = GatewayServer.store().getJSONArray("diaryValues");
			for (int i = 0; i < values.length(); i++) {
				JSONObject value = values.getJSONObject(i);
				if (value.getInt("idStudent") == idStudent && value.getInt("idActivity") == idActivity) return value.optString("statusValue");
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
