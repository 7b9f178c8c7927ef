/*
 * Writes a post for one of the timelines the responsible may publish to. DETimelineView hands
 * those timelines over in the publishTimelines extra; when it has none, DEPublishTimelinesLoader
 * asks the service for them. Publishing returns the text and the chosen timeline's id as the
 * postText and idTimeline extras, and DETimelineView creates and records the text post. An empty
 * text is refused with the field's error.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEPublishTimelinesLoader;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONArray;

public class DENewPost extends Activity implements DEServiceFragment.ServiceCallback {

	private final DETimelineHolder		timelineHolder	= new DETimelineHolder();
	private ArrayAdapter<String>		timelineAdapter;
	private Spinner						spinnerTimeline;
	private EditText					editTextPost;

	private DEPublishTimelinesLoader	publishTimelinesLoader;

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

			// Without timelines nothing can be published, so a failed load closes the screen.
			if (!caller.getServiceResponse().isResponseOk())
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						});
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

		final DETimeline timeline = this.timelineHolder.getPublishTimelines().get(this.spinnerTimeline.getSelectedItemPosition());
		final Intent data = new Intent();
		data.putExtra("postText", this.editTextPost.getText().toString());
		data.putExtra("idTimeline", timeline.getIdTimeline());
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
	}

}
