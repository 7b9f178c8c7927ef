/*
 * Notifications: the contacts and channels with their unread badges and, once one is chosen (or a
 * push names its channel in idChannel), its conversation on the same screen. The conversation
 * comes from DENotificationMessageLoader, older pages when the user scrolls to its top, and is
 * confirmed read up to its last message, after which the contacts are reloaded so the badge goes.
 * When the launching flags and the contact allow it, text, an image, a file or recorded audio is
 * sent: images go up with their post, files and audio first to the URL getUploadURLs hands out.
 * Every send shares the sendNotificationV2 service fragment, so one message is sent at a time; it
 * shows as a pending row until the reload brings the server's copy. Tapping a received message
 * opens its attachment: an image's original in the image viewer, audio in the row's player, any
 * other file in a viewer app.
 */
package com.zalrato.parents.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.file.DEVideo;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileSet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEAudioPlayer;
import com.zalrato.common.views.DEImagePickActivity;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DENotificationContactListAdapter;
import com.zalrato.parents.adapters.DENotificationMessageListAdapter;
import com.zalrato.parents.controlers.DEGetUploadURLs;
import com.zalrato.parents.controlers.DENotificationAttachmentLoader;
import com.zalrato.parents.controlers.DENotificationContactLoader;
import com.zalrato.parents.controlers.DENotificationFilePost;
import com.zalrato.parents.controlers.DENotificationImageOriginalLoader;
import com.zalrato.parents.controlers.DENotificationImagePost;
import com.zalrato.parents.controlers.DENotificationMessageLoader;
import com.zalrato.parents.controlers.DENotificationMessagePost;
import com.zalrato.parents.controlers.DENotificationReadConfirmation;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;
import com.zalrato.parents.models.DENotificationMessageContacts;
import com.zalrato.parents.models.DENotificationMessages;

import java.io.File;
import java.util.ArrayList;

public class DENotificationContactListView extends DEImagePickActivity implements DEServiceFragment.ServiceCallback {

	private static final int	REQUEST_PICK_FILE		= 3921;
	private static final int	REQUEST_RECORD_AUDIO	= 3922;
	/**
	 * Key of the message being sent: above every id the server gives and below the loading marker
	 * that the adapter keeps at Integer.MAX_VALUE, so the pending row is the last message.
	 */
	private static final int	PENDING_MESSAGE_ID		= Integer.MAX_VALUE - 1;

	private boolean				isEnableSend;
	private boolean				isEnableSendAudio;
	private boolean				isEnableSendStudent;
	/**
	 * Channel named by a push; opened once the contacts are loaded, then cleared.
	 */
	private int					idChannel;

	private ListView			listViewContacts;
	private ListView			listViewMessages;
	private EditText			editTextMessage;
	private DENotificationContactListAdapter	contactListAdapter;
	private DENotificationMessageListAdapter	messageListAdapter;

	/**
	 * The contact whose conversation is open; null while the contact list shows.
	 */
	private DENotificationContact	currentContact;
	private DENotificationMessage	pendingMessage;
	private DEUploadFile			pendingUpload;
	/**
	 * The contact the file being uploaded goes to, kept while the user moves to another one.
	 */
	private DENotificationContact	pendingContact;
	/**
	 * A sent message's reload that waits for the running message load to end.
	 */
	private boolean					isReloadPending	= false;
	private boolean					isLoadingOlder	= false;
	private boolean					hasOlderMessages;

	private MediaRecorder			mediaRecorder;
	private File					audioFile;

	private DENotificationContactLoader			contactLoader;
	private DENotificationMessageLoader			messageLoader;
	private DENotificationMessagePost			messagePost;
	private DENotificationImagePost				imagePost;
	private DENotificationReadConfirmation		readConfirmation;
	private DENotificationImageOriginalLoader	imageOriginalLoader;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_notification_contact_list);
			setTitle(R.string.notification_contacts_title);

			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.isEnableSend = extras.getBoolean("enable.send");
				this.isEnableSendAudio = extras.getBoolean("enable.send.audio");
				this.isEnableSendStudent = extras.getBoolean("notification.send.student");
				this.idChannel = extras.getInt("idChannel", 0);
			}

			doInitFragments();
			doInitControls(extras != null && extras.getBoolean("isStudentLogin"));

			this.contactLoader.doExecute();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onCreate", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	protected void onPause() {
		try {
			// A recording left running is discarded rather than sent.
			if (this.mediaRecorder != null)
				doStopRecording(false);
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onPause", ex).doReportBug();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back leaves an open conversation for the contact list before leaving the screen.
		if (this.currentContact != null)
			doCloseContact();
		else
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Image picks belong to DEImagePickActivity, which answers through onPickedImage.
		if (requestCode != REQUEST_PICK_FILE) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		try {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				final Uri uri = data.getData();
				doSendFile(new DEUploadFile(uri, getMimeType(uri)), getFileName(uri));
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		try {
			if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				doStartRecording();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onRequestPermissionsResult", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	protected void onPickedImage(final DEImage image) {
		try {
			// The pending row keeps the picked bitmap and shows the upload progress until the
			// post finishes.
			final DENotificationMessage message = doCreatePendingMessage(DEFileManager.FILE_TYPE_IMAGE);
			message.getImage().setBitmapImage(image.getBitmapImage());
			message.getImage().setServiceStatus(DEServiceStatus.EXCECUTING);

			this.imagePost.setMessage(message);
			this.imagePost.setDestination(this.currentContact);
			this.imagePost.doExecute();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onPickedImage", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	protected void onPickedVideo(final DEVideo video) {
		try {
			final File file = new File(video.getAbsolutePath());
			doSendFile(new DEUploadFile(file, DEFileManager.FILE_TYPE_VIDEO), file.getName());
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onPickedVideo", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceStart(final DEServiceCaller caller) {
		if (caller instanceof DENotificationContactLoader)
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try {
			// Thumbnails that time out simply stay without a picture.
			if (caller instanceof DEServiceCallerURLImageGet)
				return;

			doServiceFailed(caller);
			DEWindowHelper.showDialogTimeout(this, null);
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceFinish(final DEServiceCaller caller) {
		try {
			// Thumbnails and message images started by the adapters report here; an image tagged
			// with its message goes back to that message.
			if (caller instanceof DEServiceCallerURLImageGet) {
				final DEServiceCallerURLImageGet imageGet = (DEServiceCallerURLImageGet) caller;
				if (imageGet.getTag() instanceof DENotificationMessage)
					this.messageListAdapter.setNotificationImageStatus(((DENotificationMessage) imageGet.getTag()).getIdMessage(), imageGet.getImage());
				else
					this.messageListAdapter.notifyDataSetChanged();
				this.contactListAdapter.notifyDataSetChanged();
				return;
			}

			if (!caller.getServiceResponse().isResponseOk()) {
				doServiceFailed(caller);
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			}
			else if (caller instanceof DENotificationContactLoader) {
				doShowContacts();
			}
			else if (caller instanceof DENotificationMessageLoader) {
				doShowMessages();
			}
			else if (caller instanceof DENotificationReadConfirmation) {
				// The server now counts the conversation as read, so the reloaded badge is gone.
				this.contactLoader.doExecute();
			}
			else if (caller instanceof DEGetUploadURLs) {
				// Without an address (the service gave a different number of URLs) nothing can go
				// up.
				if (this.pendingUpload.getUploadAddress() == null) {
					doFinishSending(false);
					DEWindowHelper.showDialogAlert(this, getString(R.string.msg_err_unknown), null);
				}
				else
					new DEServiceCallerFileSet(this, this, this.pendingUpload).doExecute();
			}
			else if (caller instanceof DEServiceCallerFileSet) {
				this.pendingMessage.setFilePath(this.pendingUpload.getFilePath());
				final DENotificationFilePost filePost = new DENotificationFilePost(this, this.pendingMessage);
				filePost.setDestination(this.pendingContact);
				filePost.doExecute();
			}
			else if (caller instanceof DENotificationMessagePost || caller instanceof DENotificationImagePost || caller instanceof DENotificationFilePost) {
				if (caller instanceof DENotificationMessagePost)
					this.editTextMessage.setText("");
				doFinishSending(true);
			}
			else if (caller instanceof DENotificationImageOriginalLoader) {
				this.imageOriginalLoader.getImage().showInImageViewer(this, getPackageName());
			}
			else if (caller instanceof DENotificationAttachmentLoader) {
				doShowAttachment((DENotificationAttachmentLoader) caller);
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * Undoes what a failed or timed-out call left showing.
	 */
	private void doServiceFailed(final DEServiceCaller caller) {
		if (caller instanceof DENotificationContactLoader)
			findViewById(R.id.progressbar).setVisibility(View.GONE);
		else if (caller instanceof DENotificationMessageLoader) {
			this.isLoadingOlder = false;
			this.messageListAdapter.removeLoading();
		}
		else if (caller instanceof DEGetUploadURLs || caller instanceof DEServiceCallerFileSet || caller instanceof DENotificationMessagePost
				|| caller instanceof DENotificationImagePost || caller instanceof DENotificationFilePost)
			doFinishSending(false);
	}

	private void doShowContacts() {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		this.contactListAdapter.setNotificationContacts(this.contactLoader.getContacts());

		if (this.idChannel > 0) {
			for (DENotificationContact contact : this.contactLoader.getContacts().getContactList()) {
				if (contact.getIdNotificationChannel() == this.idChannel) {
					doOpenContact(contact);
					break;
				}
			}
			this.idChannel = 0;
		}
	}

	/**
	 * Opens the contact's conversation: sending shows only when the launching flags and the
	 * contact allow it, student channels needing notification.send.student as well.
	 */
	private void doOpenContact(final DENotificationContact contact) {
		// The loader's fragment ignores a second call while one runs, so a conversation opened
		// then would never load.
		if (this.messageLoader.isExecuting())
			return;

		this.currentContact = contact;
		this.isReloadPending = false;
		this.hasOlderMessages = true;
		this.messageListAdapter.setNotificationContacts(new DENotificationMessageContacts(this));
		this.messageListAdapter.setNotificationMessages(new DENotificationMessages());
		this.messageLoader.setFromContact(contact);
		doLoadMessagesAfter(0);

		final boolean isSendEnabled = this.isEnableSend && contact.isSendEnabled() && (this.isEnableSendStudent || !contact.isStudentChannel());
		findViewById(R.id.layoutSend).setVisibility(isSendEnabled ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonAudio).setVisibility(isSendEnabled && this.isEnableSendAudio && contact.isEnableSendAudio() ? View.VISIBLE : View.GONE);

		this.listViewContacts.setVisibility(View.GONE);
		findViewById(R.id.layoutConversation).setVisibility(View.VISIBLE);
		setTitle(contact.getListMainTitle());
	}

	private void doCloseContact() {
		if (this.mediaRecorder != null)
			doStopRecording(false);
		this.currentContact = null;
		findViewById(R.id.layoutConversation).setVisibility(View.GONE);
		this.listViewContacts.setVisibility(View.VISIBLE);
		setTitle(R.string.notification_contacts_title);
	}

	/**
	 * Zero loads the whole conversation; otherwise only the messages after that id come.
	 */
	private void doLoadMessagesAfter(final int idMessage) {
		this.messageListAdapter.addNextLoading();
		this.messageLoader.setMessagesAfter(idMessage);
		this.messageLoader.doExecute();
	}

	private void doLoadOlderMessages() {
		final SparseArray<DENotificationMessage> messageList = this.messageListAdapter.getNotificationMessages().getMessageList();
		if (this.currentContact == null || !this.hasOlderMessages || messageList.size() == 0 || this.messageLoader.isExecuting())
			return;

		this.isLoadingOlder = true;
		this.messageLoader.setMessagesBefore(messageList.keyAt(0));
		this.messageListAdapter.addPreviousLoading();
		this.messageLoader.doExecute();
	}

	private void doShowMessages() {
		// A reply for a conversation closed meanwhile is dropped.
		if (this.currentContact == null)
			return;

		this.messageListAdapter.removeLoading();
		final int countBefore = this.messageListAdapter.getCount();
		this.messageListAdapter.updateNotification(this.messageLoader.getNotification());
		final int countAdded = this.messageListAdapter.getCount() - countBefore;

		// Older messages go above the ones shown, which keep their place; anything else ends the
		// list, which scrolls to it.
		if (this.isLoadingOlder) {
			this.isLoadingOlder = false;
			this.hasOlderMessages = countAdded > 0;
			this.listViewMessages.setSelection(countAdded);
		}
		else {
			this.listViewMessages.setSelection(this.messageListAdapter.getCount() - 1);

			final int idLastMessage = getLastIdMessage();
			if (this.currentContact.getUnreadNotifications() > 0 && idLastMessage > 0) {
				this.readConfirmation.setContact(this.currentContact);
				this.readConfirmation.setIdNotification(idLastMessage);
				this.readConfirmation.doExecute();
			}
		}

		if (this.isReloadPending) {
			this.isReloadPending = false;
			doLoadMessagesAfter(getLastIdMessage());
		}
	}

	/**
	 * The highest id the server gave, leaving out the pending message and the loading markers; 0
	 * when there is none.
	 */
	private int getLastIdMessage() {
		final SparseArray<DENotificationMessage> messageList = this.messageListAdapter.getNotificationMessages().getMessageList();
		for (int index = messageList.size() - 1; index >= 0; index--) {
			final int idMessage = messageList.keyAt(index);
			if (idMessage < PENDING_MESSAGE_ID && idMessage > Integer.MIN_VALUE)
				return idMessage;
		}
		return 0;
	}

	private void doSendText() {
		final String text = this.editTextMessage.getText().toString();
		if (text.isEmpty()) {
			this.editTextMessage.setError(getString(R.string.msg_err_text_empty));
			return;
		}

		doCreatePendingMessage(DEFileManager.FILE_TYPE_TEXT_PLAIN).setMessage(text);
		this.messagePost.setDestinationContact(this.currentContact);
		this.messagePost.setMessage(text);
		this.messagePost.doExecute();
	}

	/**
	 * Asks for the upload address of the file; the upload and the post follow in onServiceFinish.
	 */
	private void doSendFile(final DEUploadFile uploadFile, final String fileName) {
		doCreatePendingMessage(uploadFile.getMimeType()).setOriginalFileName(fileName);
		this.pendingUpload = uploadFile;
		this.pendingContact = this.currentContact;

		final ArrayList<DEUploadFile> uploads = new ArrayList<DEUploadFile>();
		uploads.add(uploadFile);
		new DEGetUploadURLs(this, this, uploads).doExecute();
	}

	private DENotificationMessage doCreatePendingMessage(final String mimeType) {
		final DENotificationMessage message = new DENotificationMessage(PENDING_MESSAGE_ID);
		message.setIsFromMe(true);
		message.setMimeType(mimeType);

		this.pendingMessage = message;
		this.messageListAdapter.getNotificationMessages().getMessageList().put(PENDING_MESSAGE_ID, message);
		this.messageListAdapter.notifyDataSetChanged();
		this.listViewMessages.setSelection(this.messageListAdapter.getCount() - 1);
		setSendEnabled(false);
		return message;
	}

	/**
	 * Drops the pending row; a message that went out comes back with the newer messages.
	 */
	private void doFinishSending(final boolean isSent) {
		this.messageListAdapter.getNotificationMessages().getMessageList().delete(PENDING_MESSAGE_ID);
		this.pendingMessage = null;
		this.pendingUpload = null;
		setSendEnabled(true);

		if (isSent && this.currentContact != null && !this.messageLoader.isExecuting())
			doLoadMessagesAfter(getLastIdMessage());
		else {
			if (isSent && this.currentContact != null)
				this.isReloadPending = true;
			this.messageListAdapter.notifyDataSetChanged();
		}
	}

	private void setSendEnabled(final boolean isEnabled) {
		findViewById(R.id.buttonSend).setEnabled(isEnabled);
		findViewById(R.id.buttonImage).setEnabled(isEnabled);
		findViewById(R.id.buttonFile).setEnabled(isEnabled);
		findViewById(R.id.buttonAudio).setEnabled(isEnabled);
	}

	/**
	 * The first tap records, the second one stops and sends the audio.
	 */
	private void doToggleRecording() throws Exception {
		if (this.mediaRecorder != null)
			doStopRecording(true);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
		else
			doStartRecording();
	}

	private void doStartRecording() throws Exception {
		this.audioFile = new File(getCacheDir(), "recado" + System.currentTimeMillis() + ".m4a");
		this.mediaRecorder = new MediaRecorder();
		this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		this.mediaRecorder.setOutputFile(this.audioFile.getAbsolutePath());
		this.mediaRecorder.prepare();
		this.mediaRecorder.start();

		findViewById(R.id.buttonAudio).setSelected(true);
		Toast.makeText(this, R.string.notification_recording, Toast.LENGTH_SHORT).show();
	}

	private void doStopRecording(final boolean isSend) {
		boolean isRecorded = true;
		try {
			this.mediaRecorder.stop();
		}
		catch (RuntimeException ex) {
			// stop fails when nothing was recorded yet; there is no audio to send then.
			isRecorded = false;
		}
		this.mediaRecorder.release();
		this.mediaRecorder = null;
		findViewById(R.id.buttonAudio).setSelected(false);

		if (isSend && isRecorded)
			doSendFile(new DEUploadFile(this.audioFile, DEFileManager.FILE_TYPE_AUDIO), this.audioFile.getName());
		else
			this.audioFile.delete();
	}

	/**
	 * Images open their original; other attachments are downloaded once under the message id and
	 * then shown from the file.
	 */
	private void doOpenAttachment(final DENotificationMessage message) {
		final String mimeType = message.getMimeType();
		if (message.getIdMessage() >= PENDING_MESSAGE_ID || message.getIdMessage() == Integer.MIN_VALUE || mimeType.equals(DEFileManager.FILE_TYPE_TEXT_PLAIN))
			return;

		if (mimeType.contains("image")) {
			this.imageOriginalLoader.setIdNotification(message.getIdMessage());
			this.imageOriginalLoader.doExecute();
			return;
		}

		final File file = DEFileManager.doCreateDownloadFile(this, "recadoDownload" + message.getIdMessage(), mimeType);
		final DENotificationAttachmentLoader attachmentLoader = new DENotificationAttachmentLoader(this, message, file);
		if (file.exists()) {
			attachmentLoader.setResponseToOK();
			onServiceFinish(attachmentLoader);
		}
		else {
			Toast.makeText(this, R.string.msg_downloading_file, Toast.LENGTH_SHORT).show();
			attachmentLoader.doExecute();
		}
	}

	private void doShowAttachment(final DENotificationAttachmentLoader attachmentLoader) {
		final DENotificationMessage message = attachmentLoader.getMessage();
		final File file = attachmentLoader.getDownloadedFile().getFile();

		if (message.getMimeType().contains("audio")) {
			// The row may have been recycled for another message meanwhile; then it has no view.
			if (message.getView() != null)
				((DEAudioPlayer) message.getView().findViewById(R.id.audioPlayer)).play(this, Uri.fromFile(file));
		}
		else
			new DEAttachmentDownloadAndView(this, message.getMimeType(), message.getMediaURL(), message.getIdMedia(), "recado").viewFile(file);
	}

	private void doInitFragments() throws Exception {
		this.contactLoader = new DENotificationContactLoader(this);
		this.messageLoader = new DENotificationMessageLoader(this);
		this.messagePost = new DENotificationMessagePost(this);
		this.imagePost = new DENotificationImagePost(this);
		this.readConfirmation = new DENotificationReadConfirmation(this);
		this.imageOriginalLoader = new DENotificationImageOriginalLoader(this);
	}

	private void doInitControls(final boolean isStudentLogin) throws Exception {
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		this.contactListAdapter = new DENotificationContactListAdapter(this);
		this.contactListAdapter.isStudentLogin = isStudentLogin;
		this.listViewContacts = (ListView) findViewById(R.id.listViewContacts);
		this.listViewContacts.setAdapter(this.contactListAdapter);
		this.listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				doOpenContact((DENotificationContact) contactListAdapter.getItem(position));
			}
		});

		this.messageListAdapter = new DENotificationMessageListAdapter(this);
		this.listViewMessages = (ListView) findViewById(R.id.listViewMessages);
		this.listViewMessages.setAdapter(this.messageListAdapter);
		this.listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				try {
					doOpenAttachment((DENotificationMessage) messageListAdapter.getItem(position));
				}
				catch (Exception ex) {
					new DEBug(getClass().getSimpleName(), "onItemClick", ex).doReportBug();
					DEWindowHelper.showDialogUnexpectedError(DENotificationContactListView.this, ex);
				}
			}
		});
		// Only a scroll the user ends at the top asks for older messages.
		this.listViewMessages.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0)
					doLoadOlderMessages();
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			}
		});

		this.editTextMessage = (EditText) findViewById(R.id.editTextMessage);

		final View.OnClickListener sendListener = new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				try {
					if (view.getId() == R.id.buttonSend)
						doSendText();
					else if (view.getId() == R.id.buttonImage)
						doPickImage(getPackageName());
					else if (view.getId() == R.id.buttonFile)
						startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_FILE);
					else
						doToggleRecording();
				}
				catch (Exception ex) {
					new DEBug(getClass().getSimpleName(), "onClick", ex).doReportBug();
					DEWindowHelper.showDialogUnexpectedError(DENotificationContactListView.this, ex);
				}
			}
		};
		findViewById(R.id.buttonSend).setOnClickListener(sendListener);
		findViewById(R.id.buttonImage).setOnClickListener(sendListener);
		findViewById(R.id.buttonFile).setOnClickListener(sendListener);
		findViewById(R.id.buttonAudio).setOnClickListener(sendListener);
	}

}
