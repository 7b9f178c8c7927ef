/*
 * Settings opened by the main menu's settings shortcut. It offers the upkeep of the family's
 * records, opening the data upkeep list with the six maintain flags the menu passed, when any of
 * them allows something and the login is not a student's; and the choice of showing
 * notifications, kept in DEUserPreferences.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

public class DEPreferenceView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_preference);
			doInitControls();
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
	}
}
