/*
 * Settings opened by the main menu's settings shortcut. It offers the upkeep of the family's
 * records, opening the data upkeep list with the six maintain flags the menu passed, when any of
 * them allows something and the login is not a student's; the choice of showing notifications,
 * kept in DEUserPreferences; and, while the classroom integration is active, the frequency of the
 * classroom summary, daily (1) or weekly, loaded from and saved to the service.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEClassroomStatusLoader;
import com.zalrato.parents.controlers.DEClassroomSummaryFrequencyLoader;
import com.zalrato.parents.controlers.DEClassroomSummaryFrequencyRecorder;

public class DEPreferenceView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, DEServiceFragment.ServiceCallback {

	/**
	 * The maintain flags received from the menu and handed on unchanged to the upkeep list.
	 */
	private static final String[] MAINTAIN_FLAGS = {
			"student.data.maintain",
			"student.picture.maintain",
			"student.alergy.maintain",
			"student.picker.maintain",
			"responsible.data.maintain",
			"responsible.picture.maintain"};

	private Bundle extras;
	private View buttonDataMaintain;
	private CompoundButton switchShowNotifications;
	private View layoutClassroom;
	private RadioGroup radioGroupSummaryFrequency;

	private DEClassroomStatusLoader classroomStatusLoader;
	private DEClassroomSummaryFrequencyLoader summaryFrequencyLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_preference);
			doInitControls();

			classroomStatusLoader = new DEClassroomStatusLoader(this);
			summaryFrequencyLoader = new DEClassroomSummaryFrequencyLoader(this);
			classroomStatusLoader.doExecute();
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
			if (v == buttonDataMaintain) {
				Intent intent = new Intent(this, DEDataMaintainView.class);
				for (String flag : MAINTAIN_FLAGS) {
					intent.putExtra(flag, extras.getBoolean(flag));
				}
				startActivity(intent);
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DEUserPreferences.setShowNotifications(this, isChecked);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		new DEClassroomSummaryFrequencyRecorder(this, checkedId == R.id.radioDaily ? 1 : 7).doExecute();
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		DEWindowHelper.showDialogTimeout(this, null);
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			} else if (caller == classroomStatusLoader && classroomStatusLoader.isClassroomEnabled()) {
				summaryFrequencyLoader.doExecute();
			} else if (caller == summaryFrequencyLoader) {
				// Only a change the user makes after the load is saved.
				radioGroupSummaryFrequency.check(summaryFrequencyLoader.getSummaryFrequency() == 1 ? R.id.radioDaily : R.id.radioWeekly);
				radioGroupSummaryFrequency.setOnCheckedChangeListener(this);
				layoutClassroom.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	private void doInitControls() throws Exception {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Without extras nothing may be maintained.
		extras = (getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();
		boolean isMaintainAllowed = false;
		for (String flag : MAINTAIN_FLAGS) {
			isMaintainAllowed = isMaintainAllowed || extras.getBoolean(flag);
		}
		buttonDataMaintain = findViewById(R.id.buttonDataMaintain);
		buttonDataMaintain.setVisibility((isMaintainAllowed && !extras.getBoolean("isStudentLogin")) ? View.VISIBLE : View.GONE);
		buttonDataMaintain.setOnClickListener(this);

		switchShowNotifications = (CompoundButton) findViewById(R.id.switchShowNotifications);
		switchShowNotifications.setChecked(DEUserPreferences.getShowNotifications(this));
		switchShowNotifications.setOnCheckedChangeListener(this);

		layoutClassroom = findViewById(R.id.layoutClassroom);
		radioGroupSummaryFrequency = (RadioGroup) findViewById(R.id.radioGroupSummaryFrequency);
	}
}
