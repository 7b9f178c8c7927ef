/*
 * Runs the token screen that completes a sign-up. It receives the email, password and register
 * code entered earlier as a serialized DELoginEmailToken, lets the user type a token, and passes
 * all four values to DELoginValidate.doValidateToken. Setup follows the same order as the other
 * login screens, and any failure is reported and shown as an error dialog.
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
import com.zalrato.parents.models.DELoginEmailToken;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

public class DELoginEmailTokenView extends Activity {
    private DELoginValidate loginValidate;
    private DELoginEmailToken data;
    private EditText editTextToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login_email_token);
            doInitFragments();
            doInitControls();
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doInitControls() throws Exception {
        RelativeLayout btRegisterLogin = findViewById(R.id.de_login_email_validte_token);
        btRegisterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doValidateToken();
            }
        });

        if(DEWhiteLabelFactory.isDefault()) findViewById(R.id.color_bar_bottom_t).setVisibility(View.VISIBLE);

        // The starting intent must carry a DELoginEmailToken under the key data. If it has no
        // extras, getExtras() returns null, and the resulting exception lands in onCreate's
        // handler.
        data = (DELoginEmailToken) getIntent().getExtras().getSerializable("data");
        editTextToken = findViewById(R.id.tokenInput);
    }

    /**
     * Only checks that the token is not empty. When it isn't, the earlier error is cleared before
     * the model is filled and validation starts.
     */
    public void doValidateToken() {
        if (editTextToken.getText().toString().isEmpty()) {
            editTextToken.setError(getString(R.string.login_email_msg_token_empty));
        } else {
            editTextToken.setError(null);

            loginValidate.getLoginEmailToken().setEmail(data.getEmail());
            loginValidate.getLoginEmailToken().setPassword(data.getPassword());
            loginValidate.getLoginEmailToken().setRegisterCode(data.getRegisterCode());
            loginValidate.getLoginEmailToken().setDEToken(editTextToken.getText().toString());
            loginValidate.doValidateToken();
        }
    }

    /**
     * Opens the register screen as a new activity on top of this one, without finishing this one.
     */
    public void goRegisterLoginEmail() {
        Intent intent = new Intent();
        intent.setClass(this, DELoginEmailRegisterView.class);
        startActivity(intent);
    }

    private void doInitFragments() throws Exception {
        if (loginValidate == null)
            loginValidate = new DELoginValidate(this);
    }
}
