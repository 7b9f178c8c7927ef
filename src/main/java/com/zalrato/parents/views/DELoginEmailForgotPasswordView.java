/*
 * Lets the user set a new password with a token. The save button runs doSaveNewPassword, which
 * checks the three fields. It writes the typed token and password into the forgot-password model
 * taken from the launching Intent's "data" extra. It then hands that model to the DELoginValidate
 * built in onCreate and calls saveNewPassword. Because onCreate creates the validator before it
 * wires the button, a click never reaches a null validator.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.models.DELoginEmailForgotPassword;
import com.zalrato.parents.models.DELoginEmailToken;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

public class DELoginEmailForgotPasswordView extends Activity {

	private DELoginValidate loginValidate;

	private EditText editTextToken, editTextPassword, editTextConfPassword;

	private DELoginEmailForgotPassword loginValidateForgotPassword;

	private DELoginEmailToken data;
	private EditText editTextEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_login_email_forgot_password);

			// Loads all the fragments
			doInitFragments();

			// Load all controls
			doInitControls();

		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onCreate", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	private void doInitControls() throws Exception {

		((RelativeLayout) findViewById(R.id.de_login_save_new_password)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSaveNewPassword();
			}
		});

		if (DEWhiteLabelFactory.isDefault()) {
			findViewById(R.id.color_bar_bottom_fp).setVisibility(View.VISIBLE);
		}

		// The launching Intent must carry a serializable DELoginEmailForgotPassword under "data".
		// With no extras, getExtras() gives null, and onCreate catches the exception, reports it
		// and shows the error dialog. The three EditText fields below then stay unset.
		loginValidateForgotPassword = (DELoginEmailForgotPassword) this.getIntent().getExtras().getSerializable("data");

		editTextToken = (EditText) findViewById(R.id.tokenInput);
		editTextPassword = (EditText) findViewById(R.id.passwordInput);
		editTextConfPassword = (EditText) findViewById(R.id.passwordConfInput);
	}

	/**
	 * The checks run in order and stop at the first failure, so each click shows one error: empty
	 * token, empty password, empty confirmation, then a mismatch. For example, token "abc",
	 * password "x1" and confirmation "x2" only put the mismatch message on the password field, not
	 * on the confirmation.
	 */
	public void doSaveNewPassword() {

		if (editTextToken.getText().toString().isEmpty()) {
			editTextToken.setError(getString(R.string.login_email_msg_token_empty));
		} else if (editTextPassword.getText().toString().isEmpty()) {
			editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
		} else if (editTextConfPassword.getText().toString().isEmpty()) {
			editTextConfPassword.setError(getString(R.string.login_email_msg_password_empty));
		} else if (!editTextPassword.getText().toString().equals(editTextConfPassword.getText().toString())) {
			editTextPassword.setError(getString(R.string.login_email_msg_password_different));
		} else {

			// Clear error on Token
			editTextToken.setError(null);

			// These setters change the object read from the Intent, so a second click replaces the
			// token and password of the first before the same object is passed on again.
			loginValidateForgotPassword.setDEToken(editTextToken.getText().toString());
			loginValidateForgotPassword.setPassword(editTextPassword.getText().toString());

			// Sets the data used to save the new password
			this.loginValidate.setLoginEmailForgotPassword(loginValidateForgotPassword);

			this.loginValidate.saveNewPassword();
		}
	}

	/**
	 * Opens the e-mail registration screen on top of this one without finishing it, so Back
	 * returns here.
	 */
	public void goRegisterLoginEmail() {
		Intent intent = new Intent();
		intent.setClass(this, DELoginEmailRegisterView.class);
		// Starts the next activity.
		startActivity(intent);
	}

	// Load all the fragments.
	private void doInitFragments() throws Exception {
		// Check if the login validate has been set.
		if (this.loginValidate == null) {
			// The validator is only built when absent, so later calls keep the same instance and
			// whatever state it holds.
			this.loginValidate = new DELoginValidate(this);
		}

	}

}
