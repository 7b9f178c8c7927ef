/*
 * Login screen where a user signs in either by typing a register code or through Google Sign-In.
 * Both paths fill the shared DELogin held by loginValidate and run it, and the DEServiceFragment
 * callbacks (start, cancel, finish) then drive a progress dialog, error feedback and, on success,
 * the move to the next screen. Shared state includes loginValidate, created once in
 * doInitFragments, the isGoogleLogin flag set by the buttons, and permissionStatus, which onResume
 * uses to set DEFileManager.writeEnabled. onCreate must build the Google client and the controls
 * before onStart and onResume use them.
 */
package com.zalrato.parents.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class DELoginView extends Activity implements TextView.OnEditorActionListener,
        DEServiceFragment.ServiceCallback {

    /**
     * Set to true by the Google button and to false by the other two buttons, then read in
     * onServiceFinish to choose between a popup and an inline field error for a rejected code; the
     * automatic sign-in in onStart leaves it unchanged.
     */
    private boolean isGoogleLogin = false;

    /**
     * Request code for the Google sign-in activity, matched again in onActivityResult.
     */
    private static final int RC_SIGN_IN = 134;
    /**
     * Request code for the storage permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_SD_PERMISSION = 132;

    /**
     * Sentinel for "no answer recorded yet"; Integer.MAX_VALUE cannot collide with
     * PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    private static final int PERMISSION_UNKNOWN = Integer.MAX_VALUE;
    /**
     * Remembers the user's answer so doCheckPermission asks at most once per activity instance; it
     * is not saved in the bundle, so it resets when the activity is recreated.
     */
    private int permissionStatus = PERMISSION_UNKNOWN;

    /**
     * Requested together, with READ first, so grantResults[0] in onRequestPermissionsResult is the
     * read permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private EditText editTextRegisterCode;
    private ProgressDialog dialog;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created lazily by doInitFragments, then reassigned from the caller passed into each service
     * callback.
     */
    private DELoginValidate loginValidate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login);
            doInitFragments();
            doInitControls();
            // Must run after doInitControls, because it writes into editTextRegisterCode.
            doLoadSavedInstance(savedInstanceState);
            // The bottom colour bar is shown only for the default white label.
            if (DEWhiteLabelFactory.isDefault()) {
                View colorBarBottom = findViewById(R.id.color_bar_bottom);
                colorBarBottom.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure during setup is reported and shown in a dialog rather than crashing the
            // activity.
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onResume() {
        try {
            // Calling this again here is harmless because it only creates the validator when the
            // field is null.
            doInitFragments();
            // If a validation is still running, show the progress dialog again, since
            // doPostSavedInstance dismisses it when state is saved; the permission check is
            // skipped in that case.
            if (loginValidate.isExecuting()) {
                dialog.setMessage(getString(R.string.msg_register_code_validating));
                dialog.show();
            } else {
                doCheckPermission();
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onResume", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clears the static receiver reference on DEMessagingService while this screen is paused.
        DEMessagingService.currentReceiver = null;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The accept menu item runs the same doLogin as the login button, and super is still
            // called for every item.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menu_accept:
                    doLogin();
                    break;
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            doPostSavedInstance(outState);
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        try {
            // Masking removes the IME option flags so that only the action bits are compared.
            int action = actionId & EditorInfo.IME_MASK_ACTION;
            switch (action) {
                case EditorInfo.IME_ACTION_DONE:
                    // A DONE action from any other view falls through to default and returns
                    // false, so the system handles it.
                    if (view.getId() == R.id.registerCodeInput) {
                        doLogin();
                        return true;
                    }
                default:
                    return false;
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onEditorAction", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return false;
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {
        try {
            // Only DELoginValidate callers are handled, and any other caller is ignored.
            if (serviceCaller instanceof DELoginValidate) {
                loginValidate = (DELoginValidate) serviceCaller;
                dialog.setMessage(getString(R.string.msg_register_code_validating));
                // Avoids a second show when onResume has already displayed the dialog.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceStart", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {
        try {
            if (serviceCaller instanceof DELoginValidate) {
                loginValidate = (DELoginValidate) serviceCaller;
                // The timeout dialog's positive button retries doLogin with the current field
                // text, and its negative button does nothing.
                dialog.dismiss();
                DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    doLogin();
                                } catch (Exception e) {
                                    new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e);
                                    DEWindowHelper.showDialogUnexpectedError(DELoginView.this, e);
                                }
                            }
                        }
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }

    }

    /**
     * Shown when the service rejects the login with error code ER80. The typed code is forced to
     * upper case, set on the shared login and run again through doExecute. Cancel signs out of
     * Google so the next attempt starts over.
     */
    private void showRequestCodePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.google_enter_registerCode_title);
        builder.setMessage(R.string.google_enter_registerCode_text);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.register_code);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        input.setFilters(filterArray);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The popup's text is copied onto the same login object that already carries the
                // earlier Google token.
                loginValidate.getLogin().setRegisterCode(input.getText().toString());
                loginValidate.doExecute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGoogleSignInClient.signOut();
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Clears the register code and signs out of Google so the next Google attempt starts fresh,
     * then shows a non-cancelable alert whose OK button does nothing.
     */
    private void showInvalidRegisterCodeOnGoogleLogin() {
        loginValidate.getLogin().setRegisterCode("");
        mGoogleSignInClient.signOut();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipping the dialog while the activity is finishing avoids showing a window for
                // a closing screen.
                if (!DELoginView.this.isFinishing()) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(DELoginView.this)
                            .setTitle(R.string.msg_register_code_invalid)
                            .setMessage(R.string.google_invalid_register_code)
                            .setCancelable(false)
                            .setPositiveButton(
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    ;
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        try {
            if (serviceCaller instanceof DELoginValidate) {
                loginValidate = (DELoginValidate) serviceCaller;
                dialog.dismiss();
                // Failures are checked in order: first ER80, which opens the code popup, then an
                // internal error, shown as an alert with the mapped message, and last any other
                // error, treated as an invalid code.
                if (!loginValidate.getLogin().getServiceResponse().isResponseOk()) {
                    if (loginValidate.getServiceResponse().getServiceError().getCode().equals("ER80")) {
                        showRequestCodePopup();
                    } else if (loginValidate.getLogin().getServiceResponse().getServiceError().isInternalError()) {
                        DEWindowHelper.showDialogAlert(DELoginView.this, loginValidate.getLogin().getServiceResponse().getServiceError().getMappedErrorMessage(DELoginView.this),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        // A rejected code shows a popup after a Google login, and an inline error
                        // on the field after a typed login.
                        if (isGoogleLogin) {
                            showInvalidRegisterCodeOnGoogleLogin();
                        } else {
                            editTextRegisterCode.setError(loginValidate.getLogin().getServiceResponse().getServiceError().getMappedErrorMessage(DELoginView.this));

                        }
                    }
                } else {
                    // A test-user code shows an alert first and moves on only when it is
                    // confirmed, while any other code shows a toast and moves on at once.
                    if (DELogin.isTestUser(loginValidate.getRegisterCode())) {
                        DEWindowHelper.showDialogAlert(DELoginView.this,
                                getString(R.string.msg_test_user_connected),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            doCallNextScreen();
                                        } catch (Exception e) {
                                            new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
                                            DEWindowHelper.showDialogUnexpectedError(DELoginView.this, e);
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(DELoginView.this, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
                        doCallNextScreen();
                    }
                }
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // When the user cancels, the task holds a failure, which handleSignInResult catches as
            // ApiException.
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure, which is only logged, so the screen stays
            // as it is; on success the ID token is put on the login and validation runs.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String token = account.getIdToken();
            loginValidate.getLogin().setGoogleToken(token);
            loginValidate.doExecute();
        } catch (ApiException e) {
            // Sign in was unsuccessful
            Log.w("DE Google SignIn", "signInResult:failed code=" + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
        }
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so a cached Google account starts
        // validation again, for example after returning from DELoginEmailView. It relies on
        // loginValidate and mGoogleSignInClient from onCreate.
        super.onStart();

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // The ID token is readable because the sign-in options in doInitControls request it.
        if (account != null) {
            String token = account.getIdToken();
            loginValidate.getLogin().setGoogleToken(token);
            loginValidate.doExecute();
        } else {
            // Otherwise attempt a silent sign in to get a valid ID token.
            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            // Passing the activity scopes the listener to it, so Play services removes it in
            // onStop; a failed silent sign-in is only logged.
            task.addOnCompleteListener (this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    handleSignInResult(task);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the storage request is handled, and other request codes are ignored.
        switch (requestCode) {
            case REQUEST_WRITE_SD_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Records the answer so that later doCheckPermission calls reuse it;
                    // writeEnabled checks WRITE directly because grantResults[0] refers to READ.
                    permissionStatus = PackageManager.PERMISSION_GRANTED;
                    DEFileManager.writeEnabled = ContextCompat.checkSelfPermission(DELoginView.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    // An empty result array, from a cancelled request, also counts as denied.
                    permissionStatus = PackageManager.PERMISSION_DENIED;
                    DEFileManager.writeEnabled = false;
                }
        }
    }

    /**
     * Handles three API bands: from Q upward writing is enabled without asking, from M to below Q
     * the runtime permission is asked only while the status is unknown, and below M writing is
     * enabled. Example: on API 28, the first resume without the grant sets false and requests;
     * after a denial, the next resume sets false without asking.
     */
    private void doCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DEFileManager.writeEnabled = true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionStatus == PERMISSION_UNKNOWN) {
                    // Verificar se o usuário já concedeu permissão de escrita
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED) {
                        // Verificar nunca perguntou e solicitar
                        DEFileManager.writeEnabled = false;
                        // The answer arrives asynchronously in onRequestPermissionsResult, and
                        // until then writing stays disabled.
                        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_WRITE_SD_PERMISSION);
                    } else {
                        DEFileManager.writeEnabled = true;
                    }
                } else {
                    // Reuses the stored answer: GRANTED gives true and DENIED gives false.
                    DEFileManager.writeEnabled = (permissionStatus == PackageManager.PERMISSION_GRANTED);
                }
            } else {
                // Does not necessary ask for writing permission because permission is granted on all lower versions.
                DEFileManager.writeEnabled = true;
            }
        }
    }

    /**
     * Load saved instance if exists.
     *
     * @param savedInstanceState Object containing saved values.
     * @throws Exception Generic exception.
     */
    private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
        // Load saved instance values
        if (savedInstanceState == null) {
            // On a fresh start the field is prefilled with the register code stored in
            // preferences; after recreation it is restored from the bundle.
            editTextRegisterCode.setText(DEUserPreferences.getRegisterCode(this));
        } else {
            // The key is the view id as a string, matching the key written in doPostSavedInstance.
            editTextRegisterCode.setText(savedInstanceState.getCharSequence(Integer.toString(editTextRegisterCode.getId())));
        }
    }

    /**
     * Put values in outState before destroying the activity.
     *
     * @param outState Object containing values to put in view status.
     * @throws Exception Generic exception.
     */
    private void doPostSavedInstance(Bundle outState) throws Exception {
        // Save instance values
        outState.putCharSequence(Integer.toString(editTextRegisterCode.getId()), editTextRegisterCode.getText().toString());
        // Dismissing the dialog avoids leaking its window if the activity is destroyed, and
        // onResume shows it again if validation is still running.
        dialog.dismiss();
    }

    /**
     * Initialize controls and listeners.
     *
     * @throws Exception Generic exception.
     */
    private void doInitControls() throws Exception {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .build();

        // The client requests an ID token for the client_id resource, which onStart and
        // handleSignInResult both read.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        RelativeLayout googleSignInButton = findViewById(R.id.google_login_button);
        // The Google button launches the sign-in activity, whose result returns to
        // onActivityResult under RC_SIGN_IN.
        googleSignInButton.setOnClickListener( (View v) -> {
            isGoogleLogin = true;
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });

        RelativeLayout loginButton = findViewById(R.id.de_login_button);

        // The register-code button clears the Google flag so that rejections appear as a field
        // error.
        loginButton.setOnClickListener( (View v) -> {
            isGoogleLogin = false;
            doLogin();
        } );

        RelativeLayout loginEmailButton = findViewById(R.id.de_go_login_email_button);
        // Opens DELoginEmailView without finishing this screen, so Back returns here and onStart
        // runs again.
        loginEmailButton.setOnClickListener( (View v) -> {
            isGoogleLogin = false;
            goLoginEmail();
        });

        // Not cancelable, so the user cannot dismiss it while validation runs; it is closed in the
        // finish and cancel callbacks.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);

        // Set input to all caps.
        editTextRegisterCode = findViewById(R.id.registerCodeInput);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        // AllCaps turns typed letters into upper case, matching the popup's input.
        editTextRegisterCode.setFilters(filterArray);
        // Routes the keyboard's Done action to onEditorAction.
        editTextRegisterCode.setOnEditorActionListener(this);
    }

    public void goLoginEmail(){
        Intent intent = new Intent();
        intent.setClass(this, DELoginEmailView.class);
        startActivity(intent);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }


    /**
     * Initialize fragments.
     *
     * @throws Exception Generic exception.
     */
    private void doInitFragments() throws Exception {
        // Never replaces an existing validator, so a validation in progress survives repeated
        // onResume calls.
        if (loginValidate == null) loginValidate = new DELoginValidate(this);
    }

    /**
     * Call the login service.
     */
    private void doLogin() {
        // Only an empty string is rejected, and the text is not trimmed, so a code made only of
        // spaces is still sent.
        if (editTextRegisterCode.getText().toString().isEmpty()) {
            editTextRegisterCode.setError(getString(R.string.msg_err_register_code_empty));
        } else {
            editTextRegisterCode.setError(null);
            loginValidate.getLogin().setRegisterCode(editTextRegisterCode.getText().toString());
            // A typed login starts through newLogin, while the popup and Google paths rerun the
            // same login through doExecute.
            loginValidate.newLogin();
        }
    }

    /**
     * Call login service using test user.
     *
     * @throws Exception Generic exception.
     */
    private void doLoginTemUser() throws Exception {
        editTextRegisterCode.setError(null);
        loginValidate.setRegisterCode(DELogin.getTestUserRegisterCode());
        loginValidate.doExecute();
    }

    /**
     * Call the next screen after successful login.
     *
     * @throws Exception Generic exception.
     */
    private void doCallNextScreen() throws Exception {
        DELogin login = loginValidate.getLogin();
        // If the login or its confirmation is null, nothing happens and the user stays on this
        // screen.
        if (login != null) {
            DEConfirmation confirmation = login.getConfirmation();
            if (confirmation != null) {
                Intent intent = new Intent();
                // The school name is stored only when it is non-null and non-empty, so an empty
                // value keeps the previously saved one.
                if (confirmation.getSchoolName() != null && !confirmation.getSchoolName().equals("")) {
                    DEUserPreferences.setSchoolName(this, confirmation.getSchoolName());
                }
                // Targets are checked in priority order: enrollment, then responsible, then
                // student, then the main menu. Example: if both the enrollment and student flags
                // are true, the enrollment screen opens. Each confirmation screen receives a
                // boolean extra.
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
                // RESULT_OK tells any calling activity that login succeeded, and finish removes
                // this screen so Back does not return to it.
                this.setResult(RESULT_OK);
                finish();
            }
        }
    }
}
