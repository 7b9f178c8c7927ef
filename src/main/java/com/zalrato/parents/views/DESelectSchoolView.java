/*
 * Asks a service for the schools tied to the register code kept in DEUserPreferences, lists them,
 * and logs in with the school the user taps. onCreate builds the empty list and the
 * DELoginValidate, sets the layout, starts the school request and installs the adapter.
 * onResponseOk fills schools and attaches the click handler, and onClickItem puts the chosen
 * register code into the login and runs the validator, whose outcome comes back through
 * onServiceFinish. On success doCallNextScreen picks the next activity from the confirmation flags
 * and closes this one with RESULT_OK.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.controlers.DEServiceGenericParents;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DESelectSchoolView extends Activity implements DEServiceFragment.ServiceCallback {

	private DELoginValidate loginValidate;
	private ProgressDialog progressDialog;
	private ListView listViewSchool;
	private ArrayAdapter<School> adapter;
	private List<School> schools;

	/**
	 * One row of the list; ArrayAdapter renders rows with toString, so a school named Alpha with
	 * code 123 shows as Alpha / 123.
	 */
	private class School {
		private String name;
		private String registerCode;

		public School(String name, String registerCode) {
			this.name = name;
			this.registerCode = registerCode;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getRegisterCode() {
			return registerCode;
		}

		public void setRegisterCode(String registerCode) {
			this.registerCode = registerCode;
		}

		@Override
		public String toString() {
			return name + " / " + registerCode;
		}
	}

	/*--------------------------------------------------------------------------------------------
	 * INITIALIZATION METHODS
	 *--------------------------------------------------------------------------------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setTheme(R.style.diary_Theme);
			// doInitFragments must run before getSchoolsForRegisterCode because onResponseOk
			// appends to schools, and setContentView must come before findViewById for the list
			// view.
			this.doInitFragments();
			setContentView(R.layout.view_select_school);
			listViewSchool = (ListView)findViewById(R.id.schoolList);
			this.getSchoolsForRegisterCode();
			// onResponseOk reassigns the adapter field, so this installs whichever adapter is
			// current: the empty placeholder from doInitFragments or the one built over schools.
			listViewSchool.setAdapter(adapter);
			this.doInitControls();

		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreate", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	public void getSchoolsForRegisterCode() {
		new DEServiceGenericParents(this) {

			@Override
			public void onResponseOk(JSONObject jsonResponse) throws Exception {
				JSONArray jsonArray = jsonResponse.getJSONArray("data");

				for (int index = 0; index < jsonArray.length(); index++) {
					JSONSafe jsonSafe = new JSONSafe(jsonArray.getJSONObject(index));
					// Each response appends to schools without clearing it, so a repeated response
					// would list the schools twice.
					schools.add(new School(jsonSafe.getString("name"), jsonSafe.getString("registerCode")));
				}

				// The adapter is backed by schools itself, so list positions equal indexes into
				// schools, which onClickItem relies on.
				adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, schools);
				listViewSchool.setAdapter(adapter);
				listViewSchool.setOnItemClickListener( new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onClickItem(position);
					}
				});
			}

			@Override
			public void fillServiceParameters() throws JSONException {
				this.serviceAddress = "https://school-diary-service.example/services/loginEmail/loginEmailService";
				this.serviceClassName = "loginEmailService";
				this.serviceMethodName = "getSchoolsFromRegisterCode";
				// The only request parameter is the register code stored in preferences; the class
				// and method names choose the operation the service runs.
				this.serviceParameters.put("registerCode", DEUserPreferences.getRegisterCode(activity));
			}

			@Override
			public void onResponseError(DEServiceError serviceError) {
				super.onResponseError( serviceError );
				// After the base error handling, a short toast shows the incorrect-token message.
				Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
			}
		}.doExecute();
	}

	public void onClickItem(int position) {
		// resetDefaults runs before the chosen school's register code is put into the login, and
		// then the validator is executed; its result arrives in onServiceFinish.
		DELogin.resetDefaults(this);
		loginValidate.getLogin().setRegisterCode(schools.get(position).getRegisterCode());
		this.loginValidate.doExecute();
	}

	@Override
	public void onServiceStart(DEServiceCaller service) {
	}

	@Override
	public void onServiceCancel(DEServiceCaller service) {
	}

	@Override
	public void onServiceFinish(DEServiceCaller service) {
		try {
			if (service instanceof DELoginValidate) {
				// The finished caller replaces the stored validator, so getLogin reads the
				// response of this run.
				loginValidate = ((DELoginValidate) service);
				DELogin login = loginValidate.getLogin();
				if (login.getServiceResponse().isResponseOk()) {
					// A test register code first shows an alert and moves on only when that alert
					// is dismissed; other users get a toast and move on at once.
					if (DELogin.isTestUser(loginValidate.getRegisterCode())) {
						DEWindowHelper.showDialogAlert(this,
								getString(R.string.msg_test_user_connected),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											doCallNextScreen();
										} catch (Exception e) {
											new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
											DEWindowHelper.showDialogUnexpectedError(DESelectSchoolView.this, e);
										}
									}
								});
					} else {
						Toast.makeText(this, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
						doCallNextScreen();
					}
				} else {
					// On failure, an alert appears only when the error code is not ER80 and the
					// error is flagged internal; in every other failure case nothing is shown and
					// the user stays on the list.
					if (!loginValidate.getServiceResponse().getServiceError().getCode().equals("ER80")) {
						if (loginValidate.getLogin().getServiceResponse().getServiceError().isInternalError()) {
							DEWindowHelper.showDialogAlert(this,
									loginValidate.getLogin().getServiceResponse().getServiceError().getMappedErrorMessage(this),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
						}
					}
				}
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	/**
	 * Needs a login with a confirmation; if either is null, nothing happens and this screen stays
	 * open.
	 */
	public void doCallNextScreen() {
		DELogin login = loginValidate.getLogin();
		if (login != null) {
			DEConfirmation confirmation = login.getConfirmation();
			if (confirmation != null) {
				Intent intent = new Intent();
				// The school name is stored only when it is non-null and non-empty, so an empty
				// value keeps the previous preference.
				if (confirmation.getSchoolName() != null && !confirmation.getSchoolName().equals("")) {
					DEUserPreferences.setSchoolName(this, confirmation.getSchoolName());
				}
				// The flags are checked in the order enrollment, responsible, student; the first
				// one that is true chooses the screen and its extra, and with none set the main
				// menu opens.
				if (confirmation.isConfirmEnrollment()) {
					intent.setClass(this, DEEnrollmentDisplayView.class);
					intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
				} else if (confirmation.isConfirmResponsible()) {
					intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
					intent.setClass(this, DEResponsibleView.class);
				} else if (confirmation.isConfirmStudent()) {
					intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
					intent.setClass(this, DEStudentView.class);
				} else {
					intent.setClass(this, DEMainMenu.class);
				}
				startActivity(intent);
				// RESULT_OK is set before finish so the calling activity receives it.
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}

	/**
	 * Inicializa a lista, o adaptador e o validador de login utilizados pela janela.
	 */
	private void doInitFragments() throws Exception {
		schools = new ArrayList<>();
		// This placeholder adapter wraps a separate empty list, not schools, so it shows nothing
		// until onResponseOk installs the adapter over schools.
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<School>());
		loginValidate = new DELoginValidate(this);
	}

	/**
	 * Inicializa os controles da janela.
	 */
	private void doInitControls() throws Exception {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setCancelable(false);
	}

}
