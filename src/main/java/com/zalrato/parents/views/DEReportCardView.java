/*
 * Shows the report card: for each cycle, each student with their groups, subjects and items, and
 * the closing row after each student, as DEReportCardAdapter lays them out from
 * DEReportCardLoader's cycles. The adapter shows a loading row until the cycles arrive. Student
 * photos download through the same callbacks and are kept as thumbnails. When the report card has
 * a video, a button opens it.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEReportCardAdapter;
import com.zalrato.parents.controlers.DEReportCardLoader;

public class DEReportCardView extends Activity implements DEServiceFragment.ServiceCallback, View.OnClickListener {

	private DEReportCardLoader reportCardLoader;
	private DEReportCardAdapter reportCardAdapter;
	private ListView listViewReportCard;
	private Button buttonVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_report_card);
			doInitFragments();
			doInitControls();
			// The cycles are not kept across recreation; they load again unless a load begun
			// before it is still running.
			if (!reportCardLoader.isExecuting()) {
				reportCardLoader.doExecute();
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreate", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				finish();
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == buttonVideo) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportCardLoader.getReportCardVideo())));
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		// The adapter's loading row shows the progress.
		if (caller instanceof DEReportCardLoader) {
			reportCardLoader = (DEReportCardLoader) caller;
		}
	}

	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try {
			if (!(caller instanceof DEReportCardLoader)) {
				return;
			}
			reportCardLoader = (DEReportCardLoader) caller;
			DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reportCardLoader.doExecute();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			if (caller instanceof DEServiceCallerURLImageGet) {
				DEImage image = ((DEServiceCallerURLImageGet) caller).getImage();
				// Kept where the student model looks for the thumbnail next time.
				if (image != null && image.hasBitmap()) {
					image.saveImageThumbnail();
				}
				reportCardAdapter.notifyDataSetChanged();
			} else if (caller instanceof DEReportCardLoader) {
				reportCardLoader = (DEReportCardLoader) caller;
				if (!reportCardLoader.getServiceResponse().isResponseOk()) {
					DEWindowHelper.showDialogAlert(this, reportCardLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					reportCardAdapter.setCycles(reportCardLoader.getCycles());
					listViewReportCard.setEmptyView(findViewById(R.id.textViewEmpty));
					buttonVideo.setVisibility(reportCardLoader.getReportCardVideo().isEmpty() ? View.GONE : View.VISIBLE);
				}
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	private void doInitFragments() throws Exception {
		if (reportCardLoader == null) {
			reportCardLoader = new DEReportCardLoader(this);
		}
	}

	private void doInitControls() throws Exception {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		buttonVideo = (Button) findViewById(R.id.buttonVideo);
		buttonVideo.setOnClickListener(this);

		reportCardAdapter = new DEReportCardAdapter();
		listViewReportCard = (ListView) findViewById(R.id.reportCardList);
		listViewReportCard.setAdapter(reportCardAdapter);
	}
}
