/*
 * Drives the parent app's login against a backend service and then sends the user to the next
 * screen. As a service caller bound to "responsible"/"login", it builds request parameters in
 * getInputServiceParameter and handles the reply in onServiceFinished. doExecuteLoginEmail and
 * registerNewLogin instead run anonymous DEServiceGenericParents requests for email login and
 * sign-up. Every path shares the login, loginEmail and loginEmailRegister models: callers fill
 * loginEmail or loginEmailRegister first, and a successful login stores the register code and
 * feature flags, then posts the confirmation that doCallNextScreen reads to pick an activity.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DELoginEmail;
import com.zalrato.parents.models.DELoginEmailRegister;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DEStudentView;

import org.json.JSONException;
import org.json.JSONObject;


public class DELoginEmailValidate extends DEServiceCaller {
	/**
	 * Holds the register code, last service response and confirmation from the latest reply;
	 * doCallNextScreen reads its confirmation, so it must be filled before navigation.
	 */
	private DELogin login = new DELogin();
	private DELoginEmail loginEmail = new DELoginEmail();
    private DELoginEmailRegister loginEmailRegister = new DELoginEmailRegister();

	/**
	 * Context for preferences, toasts and screen changes; this same activity is finished when
	 * navigating away.
	 */
	private Activity activity;


	public DELoginEmailValidate(Activity pActivity) {
		// Binds the inherited service call to the "responsible" class and its "login" method.
		super( pActivity, "responsible", "login" );
		activity = pActivity;
	}

	public JSONObject getInputServiceParameter() throws Exception {
		JSONObject vResult = new JSONObject();
		// An empty register code on the model falls back to the one held by the superclass, so a
		// code stored after an earlier successful reply is reused.
		if( login.getRegisterCode().isEmpty() ) login.setRegisterCode(getRegisterCode());
		if( !login.getRegisterCode().isEmpty() ) vResult.put("registerCode", login.getRegisterCode());
		if( !login.getGoogleToken().isEmpty() ) vResult.put("googleToken", login.getGoogleToken());
		vResult.put("pushDeviceType", DELogin.getDeviceType() );

		String oldMessagingToken = DEUserPreferences.getOldMessagingToken( activity );
		// Asks the backend to drop the previous push token only when one is stored and differs
		// from the current Google token; stored "x" with token "y" sends removeOldDeviceToken=x,
		// while equal tokens send nothing.
		if( oldMessagingToken != null && ! oldMessagingToken.equals("") && ! oldMessagingToken.equals(login.getGoogleToken()) ) vResult.put("removeOldDeviceToken", oldMessagingToken );

		vResult.put("pushDeviceToken", DEUserPreferences.getMessagingToken( activity ) );

		return vResult;
	}


	public void onServiceFinished(DEServiceResponse pServiceResponse, JSONObject pData) throws Exception {
		// The response is recorded even when it failed, so callers can inspect it through
		// getLogin.
		login.setServiceResponse( pServiceResponse );

		if( pServiceResponse.isResponseOk() ) {
			JSONSafe vJsonLoginValidate = new JSONSafe( pData.getJSONObject("data") );
			// Keeps the existing code when the reply omits registerCode, then pushes whichever
			// code results into the superclass and preferences.
			if( vJsonLoginValidate.has("registerCode") ) login.setRegisterCode( vJsonLoginValidate.getString("registerCode") );

			setRegisterCode( login.getRegisterCode() );
			DEUserPreferences.setRegisterCode(activity, login.getRegisterCode() );
			// Test-user register codes switch preferences into no-commit mode.
			DEUserPreferences.setNoCommit( activity, DELogin.isTestUser( login.getRegisterCode() ) );
			DELogin.setSplashTextEnabled( activity, vJsonLoginValidate.getBoolean("isSplashTextEnabled") );
			DELogin.setTimelineEnabled( activity, vJsonLoginValidate.getBoolean("isTimelineEnabled") );
			DELogin.setArrivingEnabled( activity, vJsonLoginValidate.getBoolean("isArrivingAtSchoolEnabled") );
			DELogin.setFinancialMuralFeed( activity, vJsonLoginValidate.getBoolean("financialMuralFeed") );

			// The confirmation is built from the same data object, posted, and later inspected to
			// choose the next screen.
			login.setConfirmation( new DEConfirmation( vJsonLoginValidate ) );
			login.getConfirmation().doPost( activity );
		}
	}


	public DELogin getLogin() {
		return login;
	}

	public DELoginEmail getLoginEmail() {
		return loginEmail;
	}


	/**
	 * Runs the email/password login with loginEmail, which must already hold the credentials; on
	 * success it repeats the state updates of onServiceFinished and then opens the next screen.
	 */
	public void doExecuteLoginEmail() {
		new DEServiceGenericParents( activity ) {

			@Override
			public void onResponseOk(JSONObject pData) throws Exception {
				JSONSafe vJsonLoginValidate = new JSONSafe( pData.getJSONObject("data") );
				if( vJsonLoginValidate.has("registerCode") ) DELoginEmailValidate.this.login.setRegisterCode( vJsonLoginValidate.getString("registerCode") );

				setRegisterCode( DELoginEmailValidate.this.login.getRegisterCode() );
				DEUserPreferences.setRegisterCode(activity, DELoginEmailValidate.this.login.getRegisterCode() );
				DEUserPreferences.setNoCommit( activity, DELogin.isTestUser( DELoginEmailValidate.this.login.getRegisterCode() ) );
				DELogin.setSplashTextEnabled( activity, vJsonLoginValidate.getBoolean("isSplashTextEnabled") );
				DELogin.setTimelineEnabled( activity, vJsonLoginValidate.getBoolean("isTimelineEnabled") );
				DELogin.setArrivingEnabled( activity, vJsonLoginValidate.getBoolean("isArrivingAtSchoolEnabled") );
				DELogin.setFinancialMuralFeed( activity, vJsonLoginValidate.getBoolean("financialMuralFeed") );

				DELoginEmailValidate.this.login.setConfirmation(new DEConfirmation( vJsonLoginValidate ) );
				DELoginEmailValidate.this.login.getConfirmation().doPost( activity );

				// Navigation comes last because doCallNextScreen reads the confirmation set just
				// above.
				doCallNextScreen( activity );
			}

			@Override
			public void fillServiceParameters() throws JSONException {
				serviceAddress = "https://app-backend.example/services/loginEmail/loginEmailService";
				serviceClassName = "loginEmailService";
				serviceMethodName = "login";

				serviceParameters.put("email", DELoginEmailValidate.this.loginEmail.getEmail());
				serviceParameters.put("password", DELoginEmailValidate.this.loginEmail.getPassword());


				// A fixed register code is sent with every email login request.
				serviceParameters.put("registerCode", "AAA0000");

			}

			// Any error shows the invalid-register-code message after the default error handling.
			public void onResponseError( DEServiceError pError ) {
				super.onResponseError(pError);
				Toast.makeText( activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();

			}
		}.doExecute();
	}



	/**
	 * Picks the destination by testing the confirmation flags in order, enrollment, then
	 * responsible, then student, else the main menu; a confirmation needing both enrollment and
	 * responsible confirmation goes to enrollment. Nothing happens when there is no confirmation.
	 */
	private void doCallNextScreen( Activity pActivity ) throws Exception {
		DELogin libLogin = getLogin();
		Intent intent;

		if( libLogin != null ) {

			DEConfirmation libConfirmation = libLogin.getConfirmation();
			if( libConfirmation != null ) {
				intent = new Intent();



				// Only a non-empty school name overwrites the stored one.
				if( libConfirmation.getSchoolName() != null && ! libConfirmation.getSchoolName().equals("") )
					DEUserPreferences.setSchoolName( pActivity, libConfirmation.getSchoolName() );

				if( libConfirmation.isConfirmEnrollment() ) {
					intent.setClass(pActivity, DEEnrollmentDisplayView.class);
					intent.putExtra( "TAG_ENROLLMENT_ACCEPT_ID", true );

				} else if(libConfirmation.isConfirmResponsible() ) {
					intent.putExtra( "TAG_RESPONSIBLE_CONFIRM_ID", true );
					intent.setClass(pActivity, DEResponsibleView.class);

				} else if(libConfirmation.isConfirmStudent() ) {
					intent.putExtra( "TAG_STUDENT_CONFIRM_ID", true );
					intent.setClass(pActivity, DEStudentView.class);

				} else
					intent.setClass(pActivity, DEMainMenu.class);

				pActivity.startActivity(intent);
				// Finishing the login activity takes it off the back stack, so pressing back does
				// not return to it.
				pActivity.finish();
				Toast.makeText(pActivity, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
			}
		}
	}



	/**
	 * Opens the main menu after registration without looking at any confirmation.
	 */
	private void doCallTokenScreen( Activity pActivity ) throws Exception {
		DELogin libLogin = getLogin();
		Intent intent;

		if( libLogin != null ) {

			intent = new Intent();
			intent.setClass(pActivity, DEMainMenu.class);

			pActivity.startActivity(intent);
			pActivity.finish();
		}
	}


	public DELoginEmailRegister getLoginEmailRegister() {
		return loginEmailRegister;
	}
	/**
	 * Replaces the model registerNewLogin reads credentials from; set it before calling
	 * registerNewLogin.
	 */
	public void setLoginEmailRegister(DELoginEmailRegister pLoginEmailRegister) {
		loginEmailRegister = pLoginEmailRegister;
	}
	/**
	 * Sends loginEmailRegister's email and password to the registerNewUser method; success goes
	 * straight to the main menu and stores no register code or flags.
	 */
	public void registerNewLogin()
	{
		new DEServiceGenericParents( activity ) {

			@Override
			public void onResponseOk(JSONObject pData) throws Exception {
				// getJSONObject throws when the reply has no data object, which stops navigation
				// from running.
				new JSONSafe( pData.getJSONObject("data") );

				doCallTokenScreen( activity );


			}

			@Override
			public void fillServiceParameters() throws JSONException {
				serviceAddress = "https://app-backend.example/services/loginEmail/loginEmailService";
				serviceClassName = "loginEmailService";
				serviceMethodName = "registerNewUser";

				serviceParameters.put("email", DELoginEmailValidate.this.loginEmailRegister.getEmail());
				serviceParameters.put("password", DELoginEmailValidate.this.loginEmailRegister.getPassword());



			}

			public void onResponseError( DEServiceError pError ) {
				super.onResponseError(pError);
				// Registration errors reuse the invalid-register-code message.
				Toast.makeText( activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();

			}
		}.doExecute();
	}

}
