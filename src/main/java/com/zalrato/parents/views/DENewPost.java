/*
 * Writes a post for one of the timelines the responsible may publish to. DETimelineView hands
 * those timelines over in the publishTimelines extra; when it has none, DEPublishTimelinesLoader
 * asks the service for them. Images chosen for the post go up, one after the other, to the URLs
 * getUploadURLs hands out. Publishing then returns the text and the chosen timeline's id as the
 * postText and idTimeline extras, with the uploaded images as postAttachments, and DETimelineView
 * creates and records the post. An empty text is refused with the field's error.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileSet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEGetUploadURLs;
import com.zalrato.parents.controlers.DEPublishTimelinesLoader;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DENewPost extends Activity implements DEServiceFragment.ServiceCallback {

	private final DETimelineHolder		timelineHolder	= new DETimelineHolder();
	private ArrayAdapter<String>		timelineAdapter;
	private Spinner						spinnerTimeline;
	private EditText					editTextPost;

	private DEPublishTimelinesLoader	publishTimelinesLoader;

	private static final int			REQUEST_PICK_IMAGE	= 1;
	private final ArrayList<DEUploadFile>	images			= new ArrayList<DEUploadFile>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_new_post);

			doInitFragments();
			doInitControls();

			final String publishTimelines = getIntent().getStringExtra("publishTimelines");
			if (publishTimelines != null)
				this.timelineHolder.loadPublishTimelines(new JSONArray(publishTimelines));

			if (this.timelineHolder.getPublishTimelines().isEmpty())
				this.publishTimelinesLoader.doExecute();
			else
				doUpdateTimelines();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onCreate", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
				final Uri uri = data.getData();
				final String mimeType = getContentResolver().getType(uri);
				this.images.add(new DEUploadFile(uri, mimeType != null ? mimeType : DEFileManager.FILE_TYPE_IMAGE));

				// The chosen image shows as a thumbnail like the feed's, above the add button.
				final ViewGroup layoutImages = (ViewGroup) findViewById(R.id.layoutImages);
				final View thumbnail = getLayoutInflater().inflate(R.layout.row_news_thumbnail, layoutImages, false);
				((ImageView) thumbnail.findViewById(R.id.thumbnail)).setImageBitmap(DEFileManager.doDecodeImageUri(uri, this, 200));
				thumbnail.findViewById(R.id.thumbnail_loading).setVisibility(View.GONE);
				layoutImages.addView(thumbnail);
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceStart(final DEServiceCaller caller) {
		setBusy(true);
	}

	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try {
			setBusy(false);
			// Retry runs the timed-out call again; the other choice closes the screen.
			DEWindowHelper.showDialogTimeout(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							caller.doExecute();
						}
					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					});
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceFinish(final DEServiceCaller caller) {
		try {
			setBusy(false);

			// Without timelines nothing can be published, so a failed load closes the screen; after
			// a failed upload the post stays, to be published again.
			if (!caller.getServiceResponse().isResponseOk())
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this),
						!(caller instanceof DEPublishTimelinesLoader) ? null : new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						});
			else if (caller instanceof DEGetUploadURLs || caller instanceof DEServiceCallerFileSet)
				doUploadNext();
			else
				doUpdateTimelines();
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	private void doPublish() throws Exception {
		final String text = this.editTextPost.getText().toString();
		if (text.isEmpty()) {
			this.editTextPost.setError(getString(R.string.msg_err_text_empty));
			return;
		}

		// The spinner lists the publish timelines in their order; with none loaded nothing goes.
		if (this.spinnerTimeline.getSelectedItemPosition() < 0)
			return;

		// Publishing again after a failed upload sends every image again, to new URLs.
		for (DEUploadFile image : this.images)
			image.setUploadCompleted(false);
		if (this.images.isEmpty())
			doReturnPost();
		else
			new DEGetUploadURLs(this, this, this.images).doExecute();
	}

	/**
	 * Uploads the first image not yet up; once all are, the post goes back to the timeline.
	 */
	private void doUploadNext() throws Exception {
		for (DEUploadFile image : this.images) {
			if (!image.isUploadCompleted()) {
				new DEServiceCallerFileSet(this, this, image).doExecute();
				return;
			}
		}
		doReturnPost();
	}

	private void doReturnPost() throws Exception {
		final DETimeline timeline = this.timelineHolder.getPublishTimelines().get(this.spinnerTimeline.getSelectedItemPosition());
		final Intent data = new Intent();
		data.putExtra("postText", this.editTextPost.getText().toString());
		data.putExtra("idTimeline", timeline.getIdTimeline());
		if (!this.images.isEmpty()) {
			// Listed as the attachments of a news post: each uploaded image is its own thumbnail.
			final JSONArray attachments = new JSONArray();
			for (DEUploadFile image : this.images)
				attachments.put(new JSONObject().put("thumbnail", image.getDownloadAddress()).put("image", image.getDownloadAddress())
						.put("mimeType", image.getMimeType()));
			data.putExtra("postAttachments", attachments.toString());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	private void doUpdateTimelines() {
		this.timelineAdapter.clear();
		for (DETimeline timeline : this.timelineHolder.getPublishTimelines())
			this.timelineAdapter.add(timeline.getDescription());
	}

	private void setBusy(final boolean isBusy) {
		findViewById(R.id.progressbar).setVisibility(isBusy ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonPublish).setEnabled(!isBusy);
	}

	private void doInitFragments() throws Exception {
		this.publishTimelinesLoader = new DEPublishTimelinesLoader(this, this.timelineHolder);
	}

	private void doInitControls() throws Exception {
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		this.timelineAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		this.timelineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerTimeline = (Spinner) findViewById(R.id.spinnerTimeline);
		this.spinnerTimeline.setAdapter(this.timelineAdapter);

		this.editTextPost = (EditText) findViewById(R.id.editTextPost);
		findViewById(R.id.buttonPublish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				try {
					doPublish();
				}
				catch (Exception ex) {
					new DEBug(getClass().getSimpleName(), "doPublish", ex).doReportBug();
					DEWindowHelper.showDialogUnexpectedError(DENewPost.this, ex);
				}
			}
		});
		findViewById(R.id.buttonAddImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				final Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				pick.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(Intent.createChooser(pick, getString(R.string.title_pick_image)), REQUEST_PICK_IMAGE);
			}
		});
	}

}
