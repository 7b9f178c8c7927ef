/*
 * Asks for the password to join an e-mail login. onCreate builds a DELoginValidate and then reads
 * a DELoginEmailJoin from the Intent's "data" extra, which supplies the e-mail and register code.
 * The join button runs doValidateJoin. It copies those two values and the typed password into the
 * model returned by the validator's getLoginEmailJoin, not into data, and then calls joinLogin.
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
import com.zalrato.parents.models.DELoginEmailJoin;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

public class DELoginEmailJoinView extends Activity {

	private DELoginValidate loginValidate;

	private EditText editTextPassword;

	private DELoginEmailJoin data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_login_email_join);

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

		((RelativeLayout) findViewById(R.id.de_login_email_validate_join)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doValidateJoin();
			}
		});

		if (DEWhiteLabelFactory.isDefault()) {
			findViewById(R.id.color_bar_bottom_j).setVisibility(View.VISIBLE);
		}

		// This needs a serializable DELoginEmailJoin under "data". If the extras are missing, the
		// exception is reported by onCreate and the password field stays unset.
		this.data = (DELoginEmailJoin) this.getIntent().getExtras().getSerializable("data");

		editTextPassword = (EditText) findViewById(R.id.passwordInput);
	}

	/**
	 * An empty password only sets the field error and sends nothing. Otherwise the old error is
	 * cleared before the join request goes out.
	 */
	public void doValidateJoin() {

		if (editTextPassword.getText().toString().isEmpty()) {
			editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
		} else {

			// Clear error on password
			editTextPassword.setError(null);

			this.loginValidate.getLoginEmailJoin().setEmail(this.data.getEmail());
			this.loginValidate.getLoginEmailJoin().setPassword(editTextPassword.getText().toString());
			this.loginValidate.getLoginEmailJoin().setRegisterCode(this.data.getRegisterCode());

			this.loginValidate.joinLogin();
		}
	}

	/**
	 * Opens the registration screen on top of this one and keeps this activity on the back stack.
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
			this.loginValidate = new DELoginValidate(this);
		}

	}

}
