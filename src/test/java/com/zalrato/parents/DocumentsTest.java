/*
 * Tests the document list, file, link and image opening, report card rows, the embedded web app's
 * Cordova bridge with push messages, and the video viewer. fromMenu() starts the main menu as
 * ALF1234, waits for its updates and clicks a tile; the tests then follow the intent it returns.
 * Results are checked against Escola Alfa's seed data. Served files are compared with what the
 * gateway returns under the base URL in the system property zalrato.gateway.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.views.DEImageViewer;
import com.zalrato.common.views.DEVideoViewer;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.views.DEDocumentsView;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEReportCardView;
import com.zalrato.parents.views.DETextDocumentView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentsTest extends AppTest {
	// Seed documents of Escola Alfa, in order: text (unread), pdf (read), link (unread), image (read).
	private static final int TEXT = 0, PDF = 1, LINK = 2, IMAGE = 3;

	/** Logs in as ALF1234 and returns what the menu's view with the given id opens. */
	private Intent fromMenu(int id) {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		DEMainMenu menu = start(DEMainMenu.class);
		// The tiles act on the menu updates, whose unread count shows once they arrive.
		waitUntil(() -> shown(menu, R.id.notificationTopLeft));
		menu.findViewById(id).performClick();
		return nextStarted(menu);
	}

	private ListView documents(ActivityController<DEDocumentsView> controller) {
		ListView list = controller.get().findViewById(R.id.documents_list);
		// Four children means all the seed documents are shown.
		waitUntil(() -> list.getChildCount() == 4);
		return list;
	}

	private ActivityController<DEDocumentsView> openDocuments() {
		// Built through a controller, so a test can pause and resume the list to make it reload.
		return Robolectric.buildActivity(DEDocumentsView.class, fromMenu(R.id.documents)).setup();
	}

	private byte[] served(String url) throws Exception {
		// Fetches the file as the gateway serves it, for the byte comparison with the download.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void textDocumentIsShownAndLosesItsUnreadMark() throws Exception {
		ActivityController<DEDocumentsView> controller = openDocuments();
		ListView list = documents(controller);
		assertEquals("Regimento escolar", ((TextView) list.getChildAt(TEXT).findViewById(R.id.document_title)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(TEXT).findViewById(R.id.highlight).getVisibility());
		assertEquals(View.GONE, list.getChildAt(PDF).findViewById(R.id.highlight).getVisibility());

		list.getChildAt(TEXT).performClick();
		DETextDocumentView text = follow(nextStarted(controller.get()));
		assertEquals("Art. 1º A escola funciona de segunda a sexta, das 7h às 18h.", text(text, R.id.textDocumentContent));
		// Back on the list, the reload shows the view the stand-in recorded.
		controller.pause().resume();
		// The list is fetched again on each poll, because the reload rebuilds its rows.
		waitUntil(() -> documents(controller).getChildAt(TEXT).findViewById(R.id.highlight).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, documents(controller).getChildAt(LINK).findViewById(R.id.highlight).getVisibility());
	}

	@Test
	public void fileDocumentIsDownloadedAndLinkOpened() throws Exception {
		ActivityController<DEDocumentsView> controller = openDocuments();
		DEDocumentsView view = controller.get();
		documents(controller).getChildAt(PDF).performClick();
		Intent pdf = nextStarted(view);
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		// Called with the same name and type to get the file the app wrote; its name must equal
		// the last segment of the view intent's uri.
		File file = DEFileManager.doCreateDownloadFile(view, "calendario-anual.pdf", "application/pdf");
		assertEquals(file.getName(), pdf.getData().getLastPathSegment());
		assertArrayEquals(served(System.getProperty("zalrato.gateway") + "media/calendario-anual.pdf"), Files.readAllBytes(file.toPath()));

		documents(controller).getChildAt(LINK).performClick();
		// The started intent wraps the VIEW intent in EXTRA_INTENT.
		Intent link = nextStarted(view).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(System.getProperty("zalrato.gateway") + "media/portal.html", link.getDataString());
	}

	@Test
	public void imageDocumentOpensInTheImageViewer() throws Exception {
		// No other app views images here, so DEImage falls back to its own viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ActivityController<DEDocumentsView> controller = openDocuments();
		documents(controller).getChildAt(IMAGE).performClick();
		Intent intent = nextStarted(controller.get());
		assertEquals(DEImageViewer.class.getName(), intent.getComponent().getClassName());
		ImageView image = ((DEImageViewer) follow(intent)).findViewById(R.id.imageViewer);
		assertEquals(96, image.getDrawable().getIntrinsicWidth());
	}

	/** One line a report card row: its texts joined, "+" for a new item, "|" for a student's closing. */
	private String describe(View row) {
		List<String> texts = new ArrayList<>();
		collect(row, texts);
		View isNew = row.findViewById(R.id.isNew);
		// For example, a row with the texts "Média" and "7,0" and a visible isNew mark gives
		// "Média 7,0 +". A row with no visible text gives "|".
		return texts.isEmpty() ? "|" : String.join(" ", texts) + (isNew != null && isNew.getVisibility() == View.VISIBLE ? " +" : "");
	}

	private void collect(View view, List<String> texts) {
		// Walks depth first, so texts keep their on-screen order; hidden and empty TextViews are
		// skipped.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void reportCardShowsEachStudentsCycles() throws Exception {
		DEReportCardView view = follow(fromMenu(R.id.menuBottomRight));
		ListView list = view.findViewById(R.id.reportCardList);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		List<String> rows = new ArrayList<>();
		// Each row is built from the adapter with no recycled view, so rows off screen are
		// described too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(describe(list.getAdapter().getView(i, null, list)));
		assertEquals(Arrays.asList("1º Bimestre", "Pedro Souza", "Notas", "Português", "Média 8,5", "Faltas 2", "Matemática", "Média 9,0", "|",
				"2º Bimestre", "Pedro Souza", "Notas", "Português", "Média 7,0 +", "|",
				"Júlia Souza", "Avaliação", "Desenvolvimento", "Parecer Júlia participa das atividades com alegria. +", "|"), rows);
		assertFalse(shown(view, R.id.buttonVideo));
	}

	@Test
	public void emptyReportCardShowsItsMessage() throws Exception {
		// The school's report card is on, with no cycle yet.
		stored("reportCards", "idSchool", 1).put("cycles", new JSONArray());
		DEReportCardView view = follow(fromMenu(R.id.menuBottomRight));
		waitUntil(() -> shown(view, R.id.textViewEmpty));
		// The empty message shows with an adapter that holds no rows.
		assertEquals(0, ((ListView) view.findViewById(R.id.reportCardList)).getAdapter().getCount());
	}

	/** What the app's Cordova bridge answers the page's prompt(message, defaultValue). */
	private String prompt(WebView web, String message, String defaultValue) {
		// The receiver does nothing; only the string the bridge writes into the result is read.
		JsPromptResult result = new JsPromptResult(answered -> {});
		// The bridge is called as the page's prompt from the app's bundled index page.
		shadowOf(web).getWebChromeClient().onJsPrompt(web, "file:///android_asset/www/index.html", message, defaultValue, result);
		return result.getStringResult();
	}

	/** A push as Firebase delivers it to the app's messaging service. */
	private void push(String command, String message) {
		Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("command", command).putExtra("message", message);
		// Starts the service with flags 0 and start id 1, as a delivered message would.
		Robolectric.buildService(DEMessagingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void embeddedAppOpensItsRouteAndReceivesPushesInFront() throws Exception {
		ActivityController<DEEmbedUI5> controller = Robolectric.buildActivity(DEEmbedUI5.class, fromMenu(R.id.shortcut_class)).setup();
		DEEmbedUI5 view = controller.get();
		// The route opened by the tile is appended to the bundled page's URL as a hash.
		assertEquals("file:///android_asset/www/index.html#studentTasks", shadowOf(find(view.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		assertSame(view, DEMessagingService.currentReceiver);
		// A push before the page has asked for them finds no callback and is dropped.
		push("9", "Antes da página");

		// The page's cordova.js opens the bridge and calls the push plugin, as after deviceready; each
		// push then waits for the page's next poll, its callback kept.
		WebView web = find(view.getWindow().getDecorView(), WebView.class);
		// The answer to gap_init is the number that later bridge calls must carry.
		int secret = Integer.parseInt(prompt(web, "", "gap_init:0"));
		// Registers the callback id PushNotification1 for the push plugin's onNotification.
		prompt(web, "[]", "gap:[" + secret + ",\"PushNotification\",\"onNotification\",\"PushNotification1\"]");
		push("9", "Nova tarefa");
		// The poll returns the queued plugin results with their callback ids.
		String messages = prompt(web, "0", "gap_poll:" + secret);
		assertTrue(messages, messages.contains("PushNotification1 {\"command\":9,"));
		assertTrue(messages, messages.contains("\"message\":\"Nova tarefa\""));

		controller.pause();
		assertNull(DEMessagingService.currentReceiver);
		push("9", "Outra tarefa");
		// With the receiver cleared on pause, the push never reaches the page and the poll returns
		// nothing.
		assertEquals("", prompt(web, "0", "gap_poll:" + secret));
		// Destroyed, the embedded app's 20 s load timer is cancelled before it fires into a later test.
		controller.stop().destroy();
	}

	@Test
	public void videoViewerPlaysTheFileOfItsExtra() throws Exception {
		File video = new File(context.getCacheDir(), "video.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			// A few bytes, so the viewer gets a file that exists and is not empty.
			out.write(new byte[] {0, 0, 0, 32, 'f', 't', 'y', 'p'});
		}
		DEVideoViewer viewer = start(DEVideoViewer.class, new Intent(context, DEVideoViewer.class).putExtra("filePath", video.getAbsolutePath()));
		ShadowVideoView player = shadowOf((VideoView) viewer.findViewById(R.id.video_viewer));
		assertEquals(video.getAbsolutePath(), player.getVideoPath());
		// The viewer starts playback as soon as it is created.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// The buttons come when the video ends.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(shown(viewer, R.id.confirm));
	}
}
