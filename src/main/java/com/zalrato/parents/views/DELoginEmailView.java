/*
 * Runs the email login screen, which offers three actions: log in with email and password, open
 * the register screen, or request a password reset for the typed email. Each action only checks
 * that the fields it needs are not empty, then hands the values to a DELoginValidate that is
 * created before the buttons are wired. Setup errors in onCreate are reported through DEBug and
 * shown as an unexpected-error dialog.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

public class DELoginEmailView extends Activity {
    private DELoginValidate loginValidate;
    /**
     * Mostra carregando
     */
    private ProgressDialog dialog;
    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login_email);
            doInitFragments();
            doInitControls();
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doInitControls() throws Exception {
        RelativeLayout btLoginEmail = findViewById(R.id.de_login_email_button);
        btLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // In this layout, the id de_login_email_validte_token belongs to the button that opens
        // registration, not to token validation.
        RelativeLayout btRegisterLogin = findViewById(R.id.de_login_email_validte_token);
        btRegisterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegisterLoginEmail();
            }
        });

        RelativeLayout btForgotPassword = findViewById(R.id.de_login_email_forgot_password);
        btForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForgotPassword();
            }
        });

        /*The color bar is only shown for the default white label*/
        if(DEWhiteLabelFactory.isDefault()) findViewById(R.id.color_bar_bottom_le).setVisibility(View.VISIBLE);
        editTextEmail = findViewById(R.id.emailInput);
        editTextPassword = findViewById(R.id.passwordInput);
    }

    public void goRegisterLoginEmail() {
        Intent intent = new Intent();
        intent.setClass(this, DELoginEmailRegisterView.class);
        startActivity(intent);
    }

    /**
     * Needs only the email; the password field is ignored here. If the email is empty, it gets an
     * error and nothing is sent.
     */
    public void goForgotPassword(){
        if (editTextEmail.getText().toString().isEmpty()) {
            editTextEmail.setError(getString(R.string.login_email_msg_email_empty));
        } else {
            loginValidate.setEmailForgotPassword(editTextEmail.getText().toString());
            loginValidate.forgotPassword();
        }
    }

    private void doInitFragments() throws Exception {
        if (loginValidate == null)
            loginValidate = new DELoginValidate(this);
    }

    /**
     * The email is checked for emptiness before the password, so only the first empty field gets
     * an error. On success, only the email error is cleared, and the register code is set to a
     * fixed literal rather than to user input.
     */
    private void doLogin() {
        if (editTextEmail.getText().toString().isEmpty()) {
            editTextEmail.setError(getString(R.string.login_email_msg_email_empty));
        } else if (editTextPassword.getText().toString().isEmpty()) {
            editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
        } else {
            editTextEmail.setError(null);
            loginValidate.getLoginEmail().setEmail(editTextEmail.getText().toString());
            loginValidate.getLoginEmail().setPassword(editTextPassword.getText().toString());
            loginValidate.getLoginEmail().setRegisterCode("AAA0000");
            loginValidate.doExecuteLoginEmail();
        }
    }
}
