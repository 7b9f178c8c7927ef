/*
 * Robolectric tests cover the notifications screen DENotificationContactListView against the stub
 * gateway. It is reached from the menu tile or from a push, it lists contacts and channels with
 * unread badges, and it opens conversations in a second list. Tests send text, images, files and
 * recorded audio and check what the gateway stores and serves. Others check how a failed send
 * rolls back and how received images, files and audio open. The helpers build on each other:
 * openFromMenu logs in and follows the tile until contacts load, and openContact taps a row and
 * waits through waitMessages for the conversation's size. served fetches a media URL so uploads
 * can be compared byte for byte.
 */
package com.zalrato.parents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.views.DEImageViewer;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.stubs.gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class NotificationTest extends AppTest {
	// Seed: ALF1234 sees Pedro (0), his Secretaria channel (1), Júlia (2) and hers (3).
	private static final int PEDRO = 0, JULIA = 2;

	/** Logs in as the register code and opens the menu's notifications tile. */
	private DENotificationContactListView openFromMenu(String code) throws Exception {
		// Set before the menu starts, so the menu loads this login.
		DEUserPreferences.setRegisterCode(context, code);
		DEMainMenu menu = start(DEMainMenu.class);
		// The tiles act on the menu updates, whose unread count shows once they arrive.
		waitUntil(() -> shown(menu, R.id.notificationTopLeft));
		menu.findViewById(R.id.menuTopLeft).performClick();
		// nextStarted takes the screen the tile started, and follow brings it up.
		DENotificationContactListView view = follow(nextStarted(menu));
		// Returns only once the gateway's contacts have filled the list.
		waitUntil(() -> contacts(view).getAdapter().getCount() > 0);
		return view;
	}

	private ListView contacts(Activity view) {
		return view.findViewById(R.id.listViewContacts);
	}

	private ListView messages(Activity view) {
		return view.findViewById(R.id.listViewMessages);
	}

	private DENotificationMessage message(Activity view, int position) {
		// Adapter positions run in display order, so 0 is the oldest message shown.
		return (DENotificationMessage) messages(view).getAdapter().getItem(position);
	}

	/** Waits until the conversation holds the count of messages, all of them the server's. */
	private void waitMessages(Activity view, int count) {
		// The count must be at least 1, since the last message is read at count - 1. A last id of
		// Integer.MAX_VALUE - 1 or above marks a message still pending on the device.
		waitUntil(() -> messages(view).getAdapter().getCount() == count && message(view, count - 1).getIdMessage() < Integer.MAX_VALUE - 1);
	}

	private void openContact(Activity view, int position, int messageCount) {
		// Clicks without a row view, using the position as the item id.
		contacts(view).performItemClick(null, position, position);
		waitMessages(view, messageCount);
	}

	private byte[] served(String url) throws Exception {
		// Try-with-resources closes the connection once all its bytes are read.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void contactsShowUnreadBadgesAndSubtitles() throws Exception {
		DENotificationContactListView view = openFromMenu("ALF1234");
		// Child rows match adapter positions here because the short list is not scrolled.
		View pedro = contacts(view).getChildAt(PEDRO), channel = contacts(view).getChildAt(1), julia = contacts(view).getChildAt(JULIA);
		assertEquals("Júlia Souza", text(julia, R.id.textViewName));
		assertEquals("1", text(julia, R.id.textViewUnreadNotifications));
		// Pedro has no unread messages and no subtitle, so both views are GONE rather than empty.
		assertEquals(View.GONE, pedro.findViewById(R.id.textViewUnreadNotifications).getVisibility());
		assertEquals(View.GONE, pedro.findViewById(R.id.textViewSubTitle).getVisibility());
		assertEquals("Secretaria", text(channel, R.id.textViewName));
		// Channels show a subtitle saying the channel is only for the login.
		assertEquals(context.getString(R.string.notification_only_you), text(channel, R.id.textViewSubTitle));
	}

	@Test
	public void openingContactShowsConversationAndConfirmsItRead() throws Exception {
		// Pedro's father, ALF4321, wrote in his class conversation too.
		JSONArray notifications = GatewayServer.store().getJSONArray("notifications");
		// Copies notification 1 as id 7 from fromID 12, adding a third message to Pedro's
		// conversation (checked at count 3 below).
		notifications.put(new JSONObject(notifications.getJSONObject(1).toString()).put("idNotification", 7).put("fromID", 12).put("contents", "Eu busco o Pedro hoje."));
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, JULIA, 2);
		assertEquals("Júlia Souza", view.getTitle().toString());
		// Júlia's first message has id 3, and its media URL ends in recado-3.jpg.
		assertEquals(3, (int) message(view, 0).getIdMessage());
		assertTrue(message(view, 0).getMediaURL().endsWith("media/recado-3.jpg"));
		// The menu tile opens the screen with sending enabled, so the send bar shows.
		assertTrue(shown(view, R.id.layoutSend));
		// The server counts it read and the reloaded contacts lose the badge.
		waitUntil(() -> ((DENotificationContact) contacts(view).getAdapter().getItem(JULIA)).getUnreadNotifications() == 0);
		// Back leaves the conversation for the contact list on the same screen.
		view.onBackPressed();
		waitUntil(() -> shown(view, R.id.listViewContacts));
		assertFalse(contacts(view).getChildAt(JULIA).findViewById(R.id.textViewUnreadNotifications).isShown());

		// A second, shorter conversation opens in the same list.
		openContact(view, 1, 1);
		assertEquals("Secretaria", view.getTitle().toString());

		// In Pedro's, the other responsible's message shows his kinship and photo (the gateway's 96 px image, not the 48 px default avatar).
		view.onBackPressed();
		openContact(view, PEDRO, 3);
		// The sender's row shows the name followed by the kinship after " - ".
		assertEquals("Carlos Souza - Pai", text(message(view, 2).getView(), R.id.textViewName));
		waitUntil(() -> ((BitmapDrawable) ((ImageView) message(view, 2).getView().findViewById(R.id.imageViewContact)).getDrawable()).getBitmap().getWidth() == 96);
	}

	@Test
	public void pushOpensItsChannelWithoutSending() throws Exception {
		DEUserPreferences.setRegisterCode(context, "ALF1234");
		Intent launch = new Intent(context, DEInitialView.class);
		// The push names the contact list as its command and targets the Secretaria channel (7) of
		// schema "alfa".
		launch.putExtra("pushMessage", new PushMessage("Nova mensagem", "alfa", DENotificationContactListView.class.getName(), 7));
		// DEInitialView reads the push and starts the contact list, which follow brings up.
		DENotificationContactListView view = follow(nextStarted(start(DEInitialView.class, launch)));
		waitMessages(view, 1);
		assertEquals("Secretaria", view.getTitle().toString());
		assertEquals("Reunião de pais na sexta-feira às 19h.", message(view, 0).getMessage());
		// The push carries none of the menu's enable.send flags.
		assertFalse(shown(view, R.id.layoutSend));
		// Opening the channel from the push still marks it read on the gateway.
		waitUntil(() -> ((DENotificationContact) contacts(view).getAdapter().getItem(1)).getUnreadNotifications() == 0);
	}

	@Test
	public void sendingTextRefusesAnEmptyMessage() throws Exception {
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, PEDRO, 2);
		EditText editText = view.findViewById(R.id.editTextMessage);
		view.findViewById(R.id.buttonSend).performClick();
		// An empty field sets the msg_err_text_empty error and adds no message.
		assertEquals(context.getString(R.string.msg_err_text_empty), editText.getError().toString());
		assertEquals(2, messages(view).getAdapter().getCount());

		editText.setText("Bom dia, professora");
		view.findViewById(R.id.buttonSend).performClick();
		waitMessages(view, 3);
		assertEquals("Bom dia, professora", message(view, 2).getMessage());
		assertTrue(message(view, 2).isFromMe());
		// A send that succeeds clears the field.
		assertEquals("", editText.getText().toString());
	}

	@Test
	public void failedSendShowsTheErrorAndDropsThePendingMessage() throws Exception {
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, PEDRO, 2);
		// Stopping the gateway makes the send fail with no connection.
		GatewayServer.stop();
		((EditText) view.findViewById(R.id.editTextMessage)).setText("Sem rede");
		// The menu may already show its survey prompt.
		ShadowAlertDialog.reset();
		view.findViewById(R.id.buttonSend).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(context.getString(R.string.msg_err_internal_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The pending message is removed again, leaving the two loaded ones.
		assertEquals(2, messages(view).getAdapter().getCount());
		// The send button is enabled again so the user can retry.
		assertTrue(view.findViewById(R.id.buttonSend).isEnabled());
	}

	@Test
	public void sendingAnImageAndAFile() throws Exception {
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, PEDRO, 2);

		File png = new File(context.getCacheDir(), "foto.png");
		// A 40 by 30 PNG is picked below; the gateway gets it as JPEG with its width kept.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		view.findViewById(R.id.buttonImage).performClick();
		// Answers the picker with the file's URI, as a gallery would.
		shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitMessages(view, 3);
		assertEquals("image/jpeg", message(view, 2).getMimeType());
		byte[] image = served(message(view, 2).getMediaURL());
		// Decoding the served bytes proves the upload kept the 40 px width.
		assertEquals(40, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

		File pdf = new File(context.getCacheDir(), "boletim.pdf");
		byte[] contents = "%PDF-1.4 boletim".getBytes();
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write(contents);
		}
		view.findViewById(R.id.buttonFile).performClick();
		// Files keep their own type and original name, unlike images.
		shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		waitMessages(view, 4);
		assertEquals("application/pdf", message(view, 3).getMimeType());
		assertEquals("boletim.pdf", message(view, 3).getOriginalFileName());
		assertArrayEquals(contents, served(message(view, 3).getMediaURL()));

		// A file still uploading goes to the conversation it was picked in, though another is open by then.
		view.findViewById(R.id.buttonFile).performClick();
		shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		// Home leaves Pedro's conversation while the third upload is still running.
		shadowOf(view).clickMenuItem(android.R.id.home);
		openContact(view, JULIA, 2);
		JSONArray sent = GatewayServer.store().getJSONArray("notifications");
		// Once the store holds nine notifications, the last one at index 8 is the late upload. Its
		// student, 101, is the one from Pedro's conversation, where the file was picked.
		waitUntil(() -> sent.length() == 9);
		assertEquals(101, sent.getJSONObject(8).getInt("idStudent"));
	}

	@Test
	public void recordingAndPlayingAudio() throws Exception {
		// Granted up front so tapping the audio button records instead of asking for the
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Every media source reports a 60000 ms duration and no preparation delay, so the player
		// can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, JULIA, 2);
		assertTrue(shown(view, R.id.buttonAudio));

		// The first tap records, the second sends what the recorder wrote.
		view.findViewById(R.id.buttonAudio).performClick();
		// The recorder is read from the screen's private field to find the file it writes to.
		MediaRecorder recorder = ReflectionHelpers.getField(view, "mediaRecorder");
		// These few bytes stand in for what the recorder would write, and are then compared with
		// what the gateway serves.
		byte[] audio = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A'};
		try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
			out.write(audio);
		}
		view.findViewById(R.id.buttonAudio).performClick();
		waitMessages(view, 3);
		// The recording is sent as audio/x-m4a.
		assertEquals("audio/x-m4a", message(view, 2).getMimeType());
		assertArrayEquals(audio, served(message(view, 2).getMediaURL()));

		// Tapping the received audio downloads it and plays it in its row.
		assertEquals("audio/x-m4a", message(view, 1).getMimeType());
		// Taps the received audio at position 1, whose item id is 6.
		messages(view).performItemClick(null, 1, 6);
		View player = message(view, 1).getView().findViewById(R.id.audioPlayer);
		// The row's player exists only after the download ends, so the test polls for it.
		waitUntil(() -> ReflectionHelpers.getField(player, "mediaPlayer") != null);
		MediaPlayer playing = ReflectionHelpers.getField(player, "mediaPlayer");
		assertTrue(playing.isPlaying());
		// A second tap pauses it.
		messages(view).performItemClick(null, 1, 6);
		assertFalse(playing.isPlaying());
	}

	@Test
	public void audioButtonFollowsItsFlag() throws Exception {
		// The login may send audio, but the school has turned it off.
		stored("schools", "idSchool", 1).put("isEnableSendAudio", false);
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, PEDRO, 2);
		assertTrue(shown(view, R.id.buttonSend));
		assertFalse(shown(view, R.id.buttonAudio));
	}

	@Test
	public void receivedImageOpensItsOriginalInTheImageViewer() throws Exception {
		// No other app views images here, so DEImage falls back to its own viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		DENotificationContactListView view = openFromMenu("ALF1234");
		openContact(view, JULIA, 2);
		// Taps the message at position 0, whose id is 3, the image Júlia's conversation holds.
		messages(view).performItemClick(null, 0, 3);
		Intent intent = nextStarted(view);
		assertEquals(DEImageViewer.class.getName(), intent.getComponent().getClassName());
		DEImageViewer viewer = follow(intent);
		ImageView image = viewer.findViewById(R.id.imageViewer);
		assertNotNull(image.getDrawable());
		// The viewer shows the 96 px original, not a thumbnail.
		assertEquals(96, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void receivedFileIsDownloadedAndHandedToAViewer() throws Exception {
		// BET5678's first contact has a single message, a PDF.
		DENotificationContactListView view = openFromMenu("BET5678");
		openContact(view, 0, 1);
		messages(view).performItemClick(null, 0, 5);
		// The started intent carries the actual view intent in EXTRA_INTENT.
		Intent viewing = nextStarted(view).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, viewing.getAction());
		assertEquals("application/pdf", viewing.getType());
		// Builds the same download file the screen used from message id 5 and the type, so its
		// name and contents can be checked.
		File file = DEFileManager.doCreateDownloadFile(view, "recadoDownload5", "application/pdf");
		assertEquals(file.getName(), viewing.getData().getLastPathSegment());
		// The downloaded file's bytes equal those the gateway serves for the message.
		assertArrayEquals(served(message(view, 0).getMediaURL()), java.nio.file.Files.readAllBytes(file.toPath()));
	}
}
