/*
 * Runs the sign-up screen: it collects an email, a register code and a password typed twice, and
 * hands them to DELoginValidate once every check passes. onCreate inflates the layout, creates the
 * controller and then wires the controls; any exception there is reported through DEBug and shown
 * as an unexpected-error dialog. While the password field has focus, a live checklist takes the
 * place of the logo and login text, and each keystroke re-runs five separate rule checks to flip
 * its markers. Submitting re-checks every field, using the combined password pattern, which also
 * forbids whitespace.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DELoginEmailRegisterView extends Activity {
    /**
     * Created once in doInitFragments, which onCreate runs before doInitControls, so the button
     * handler always finds it set.
     */
    private DELoginValidate loginValidate;
    private EditText editTextEmail;
    private EditText editTextRegisterCode;
    private EditText editTextPassword;
    private EditText editTextConfPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login_email_register);
            // The controller must exist before the controls are wired, because the register
            // button's handler writes into it.
            doInitFragments();
            doInitControls();
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doInitControls() throws Exception {
        RelativeLayout btRegisterLogin = findViewById(R.id.de_register_login_button);
        btRegisterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegisterLogin();
            }
        });

        // This local variable shadows the field of the same name. The field is assigned further
        // down from the same view id, so both point at the same widget.
        EditText editTextPassword = findViewById(R.id.passwordInput);
        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus toggles the checklist and the logo and login text in opposite directions,
                // so one is shown while the other is hidden.
                View pwRequirements = findViewById(R.id.pwRequirements);
                if(hasFocus){
                    pwRequirements.setVisibility(View.VISIBLE);
                    findViewById(R.id.logoRegisterPW).setVisibility(View.GONE);
                    findViewById(R.id.loginText).setVisibility(View.GONE);
                } else{
                    pwRequirements.setVisibility(View.GONE);
                    findViewById(R.id.logoRegisterPW).setVisibility(View.VISIBLE);
                    findViewById(R.id.loginText).setVisibility(View.VISIBLE);

                }

            }
        });
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including deletions, so the checklist always reflects the
                // current text.
                validatePasswordRules(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*The color bar is only shown for the default white label*/
        if(DEWhiteLabelFactory.isDefault()) findViewById(R.id.color_bar_bottom_r).setVisibility(View.VISIBLE);

        /*Adicionando references aos edittexts*/
        editTextEmail = findViewById(R.id.tokenInput);
        editTextRegisterCode = findViewById(R.id.registerCodeInput);
        this.editTextPassword = findViewById(R.id.passwordInput);
        editTextConfPassword = findViewById(R.id.passwordConfirmationInput);

        /*Do com que o elemento de codigo registrador seja todo em maiusculo*/
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        editTextRegisterCode.setFilters(filterArray);

    }



    private void doInitFragments() throws Exception {
        if (loginValidate == null)
            loginValidate = new DELoginValidate(this);
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error appears
     * per tap: with both email and code empty, only the email gets an error. Emptiness and the
     * confirmation match are checked before the email and password formats. The confirmation text
     * is only compared, never passed on, and errors set by earlier taps are not cleared here.
     */
    private void doRegisterLogin() {
        if (editTextEmail.getText().toString().isEmpty()) {
            editTextEmail.setError(getString(R.string.login_email_msg_email_empty));
        } else if (editTextRegisterCode.getText().toString().isEmpty()) {
            editTextRegisterCode.setError(getString(R.string.msg_err_register_code_empty));
        } else if (editTextPassword.getText().toString().isEmpty()) {
            editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
        } else if (editTextConfPassword.getText().toString().isEmpty()) {
            editTextConfPassword.setError(getString(R.string.login_email_msg_password_empty));
        } else if (!editTextConfPassword.getText().toString().equals(editTextPassword.getText().toString())) {
            editTextConfPassword.setError(getString(R.string.login_email_msg_password_different));
        } else if (!validateEmail(editTextEmail.getText().toString())) {
            editTextEmail.setError(getString(R.string.login_email_msg_invalid_email));
        } else if (!validatePassword(editTextPassword.getText().toString())) {
            editTextPassword.setError(getString(R.string.login_email_msg_invalid_password));
        } else {
            // Only when every check passes are the three values copied into the controller's
            // register model, and only then is registerNewLogin called.
            loginValidate.getLoginEmailRegister().setEmail(editTextEmail.getText().toString());
            loginValidate.getLoginEmailRegister().setRegisterCode(editTextRegisterCode.getText().toString());
            loginValidate.getLoginEmailRegister().setPassword(editTextPassword.getText().toString());
            loginValidate.registerNewLogin();
        }
    }

    public static boolean validateEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]" +
                "+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Its lookaheads require at least one digit, one lower-case letter, one upper-case letter, one
     * character from the listed special set and no whitespace anywhere, and the tail requires
     * eight or more characters. For example, Abcdef1! passes, while Abc 1!xyz fails on the space
     * even though it meets the other rules.
     */
    public static boolean validatePassword(String password) {
        Pattern pattern;
        Matcher matcher;
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%¨&*().,+\\-_˜^=])(?=\\S+$).{8,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * The lookahead needs an upper-case letter somewhere in the text, and .+ makes the empty
     * string fail.
     */
    public boolean validateCapitalLetters(String password){
        String CAPITAL_LETTERS_PATTERN = "^(?=.*[A-Z]).+$";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(CAPITAL_LETTERS_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Despite the name, this returns true when at least one lower-case letter is present.
     */
    public boolean validateNoCapitalLetters(String password){
        String NO_CAPITAL_LETTERS_PATTERN = "^(?=.*[a-z]).+$";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(NO_CAPITAL_LETTERS_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    public boolean validateDigits(String password){
        String DIGITS_PATTERN = "^(?=.*[0-9]).+$";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(DIGITS_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Uses the same special-character set as validatePassword, so the checklist and the submit
     * check agree on this rule.
     */
    public boolean validateEspecialCaract(String password){
        String ESPECIAL_CARACT_PATTERN = "^(?=.*[!@#$%¨&*().,+\\-_˜^=]).+$";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(ESPECIAL_CARACT_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Mirrors the eight-character minimum in validatePassword.
     */
    public boolean validateNumbCaract(String password){
        return password.length() >= 8;
    }


    /**
     * Each of the five rules owns a done/notdone view pair, and after every call exactly one view
     * of each pair is visible. The checklist has no entry for the no-whitespace rule, so all five
     * can show done while validatePassword still rejects the text.
     */
    public void validatePasswordRules(String password){
        if(validateNumbCaract(password)){
            findViewById(R.id.pwrule1done).setVisibility(View.VISIBLE);
            findViewById(R.id.pwrule1notdone).setVisibility(View.GONE);
        } else{
            findViewById(R.id.pwrule1done).setVisibility(View.GONE);
            findViewById(R.id.pwrule1notdone).setVisibility(View.VISIBLE);
        }
        if(validateCapitalLetters(password)){
            findViewById(R.id.pwrule2done).setVisibility(View.VISIBLE);
            findViewById(R.id.pwrule2notdone).setVisibility(View.GONE);
        }else{
            findViewById(R.id.pwrule2done).setVisibility(View.GONE);
            findViewById(R.id.pwrule2notdone).setVisibility(View.VISIBLE);
        }
        if(validateNoCapitalLetters(password)){
            findViewById(R.id.pwrule3done).setVisibility(View.VISIBLE);
            findViewById(R.id.pwrule3notdone).setVisibility(View.GONE);
        }else{
            findViewById(R.id.pwrule3done).setVisibility(View.GONE);
            findViewById(R.id.pwrule3notdone).setVisibility(View.VISIBLE);
        }
        if(validateDigits(password)){
            findViewById(R.id.pwrule4done).setVisibility(View.VISIBLE);
            findViewById(R.id.pwrule4notdone).setVisibility(View.GONE);
        }else{
            findViewById(R.id.pwrule4done).setVisibility(View.GONE);
            findViewById(R.id.pwrule4notdone).setVisibility(View.VISIBLE);
        }
        if(validateEspecialCaract(password)){
            findViewById(R.id.pwrule5done).setVisibility(View.VISIBLE);
            findViewById(R.id.pwrule5notdone).setVisibility(View.GONE);
        }else{
            findViewById(R.id.pwrule5done).setVisibility(View.GONE);
            findViewById(R.id.pwrule5notdone).setVisibility(View.VISIBLE);
        }

    }

}
