/*
 * Runs the parents app's sign-in flows: the base caller's "responsible"/"login" service, plus
 * email-account requests (login, token check, registration, forgot password, new password, join).
 * Each email-account request is an anonymous DEServiceGenericParents built when its method is
 * called. Screens fill the shared model fields through the getters and setters before calling the
 * matching method, and each request reads those fields in its fillServiceParameters. A successful
 * login stores the register code and feature flags in preferences, posts the confirmation and may
 * open the next screen. The other flows open the token, join, login or forgot-password screen, or
 * show a toast, depending on the reply.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DELoginEmail;
import com.zalrato.parents.models.DELoginEmailForgotPassword;
import com.zalrato.parents.models.DELoginEmailJoin;
import com.zalrato.parents.models.DELoginEmailRegister;
import com.zalrato.parents.models.DELoginEmailToken;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DELoginEmailForgotPasswordView;
import com.zalrato.parents.views.DELoginEmailJoinView;
import com.zalrato.parents.views.DELoginEmailTokenView;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DEStudentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DELoginValidate extends DEServiceCaller {

    /**
     * Holds the register code, Google token, response and confirmation of a login; newLogin sends
     * its register code and doCallNextScreen reads its confirmation.
     */
    private DELogin login = new DELogin();
    /**
     * doExecuteLoginEmail reads email and password from this object when it fills its parameters.
     */
    private DELoginEmail loginEmail = new DELoginEmail();
    /**
     * Source of registerNewLogin's parameters; its email, password and register code are also
     * copied into the token or join screen payload.
     */
    private DELoginEmailRegister loginEmailRegister = new DELoginEmailRegister();
    /**
     * Sent by doValidateToken; doCallTokenScreen overwrites its email, password and register code
     * from loginEmailRegister before passing it to the token view.
     */
    private DELoginEmailToken loginEmailToken = new DELoginEmailToken();
    /**
     * Shared by forgotPassword, saveNewPassword and the forgot-password screen; forgotPassword
     * stores the register code from the reply here, and saveNewPassword sends it.
     */
    private DELoginEmailForgotPassword loginEmailForgotPassword = new DELoginEmailForgotPassword();
    /**
     * Source of joinLogin's parameters; doCallJoinScreen builds a separate instance and leaves
     * this one unchanged.
     */
    private DELoginEmailJoin loginEmailJoin = new DELoginEmailJoin();
    private List<String> schools = new ArrayList<String>();
    /**
     * When true, a successful base login also opens the main menu and then the activity named by
     * pushMessage.
     */
    private boolean isChangeLogin = false;
    private Activity activity;
    /**
     * Read only by the change-of-login redirect, which uses its command as an activity class name
     * and its idChannel as an extra; setPushMessage replaces it.
     */
    private PushMessage pushMessage = new PushMessage("", "", DEMainMenu.class.getName(), 0);

    /**
     * Passes "responsible" and "login" to the base caller; the activity is kept to read and write
     * preferences and to start screens.
     */
    public DELoginValidate(Activity activity) {
        super(activity, "responsible", "login");
        this.activity = activity;
    }

    /**
     * Builds the body of the base login request. An empty model register code is first filled from
     * the base caller, and the code is left out only if both are empty. The old messaging token is
     * sent for removal only when it is non-empty and differs from the model's Google token. For
     * example, old "a" and Google token "b" add removeOldDeviceToken "a", while old "b" adds
     * nothing.
     */
    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject result = new JSONObject();
        if (this.login.getRegisterCode().isEmpty()) {
            this.login.setRegisterCode(getRegisterCode());
        }
        if (!this.login.getRegisterCode().isEmpty()) {
            result.put("registerCode", this.login.getRegisterCode());
        }
        if (!this.login.getGoogleToken().isEmpty()) {
            result.put("googleToken", this.login.getGoogleToken());
        }
        // pushDeviceType and pushDeviceToken are added on every call, whether or not a register
        // code was found.
        result.put("pushDeviceType", DELogin.getDeviceType());
        String oldMessagingToken = DEUserPreferences.getOldMessagingToken(this.activity);
        if (oldMessagingToken != null && !oldMessagingToken.equals("") && !oldMessagingToken.equals(this.login.getGoogleToken())) {
            result.put("removeOldDeviceToken", oldMessagingToken);
        }
        result.put("pushDeviceToken", DEUserPreferences.getMessagingToken(this.activity));
        return result;
    }

    /**
     * Stores the response on the model before the success check, so callers can inspect it even
     * when the call failed. On success it saves the register code, feature flags and schema name
     * from the reply's data object. It then builds and posts the confirmation from that same data.
     */
    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject dataJson) throws Exception {
        this.login.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
            // With no registerCode in the reply, the model keeps the code it sent, and that code
            // is what gets stored.
            if (data.has("registerCode"))
                this.login.setRegisterCode(data.getString("registerCode"));
            setRegisterCode(this.login.getRegisterCode());
            // Keep user info in shared preferences
            DEUserPreferences.setRegisterCode(this.activity, this.login.getRegisterCode());
            // The test-user check runs on the code just saved, and its result becomes the
            // no-commit preference.
            DEUserPreferences.setNoCommit(this.activity, DELogin.isTestUser(this.login.getRegisterCode()));
            DELogin.setSplashTextEnabled(activity, data.getBoolean("isSplashTextEnabled"));
            DELogin.setTimelineEnabled(activity, data.getBoolean("isTimelineEnabled"));
            DELogin.setArrivingEnabled(activity, data.getBoolean("isArrivingAtSchoolEnabled"));
            DELogin.setFinancialMuralFeed(activity, data.getBoolean("financialMuralFeed"));
            DELogin.setIsMultipleLogin(activity, data.getBoolean("isMultipleLogin"));
            DELogin.setSchemaName(activity, data.getString("schemaName"));
            // confirmation and next screen
            this.login.setConfirmation(new DEConfirmation(data));
            this.login.getConfirmation().doPost(this.activity);

            // Without a change of login no screen is opened here, unlike doExecuteLoginEmail,
            // which always calls doCallNextScreen.
            if (isChangeLogin) {
                // The main menu is started first and the push target second, so the target is
                // started after it.
                Intent i = new Intent();
                i.setClass(this.activity, DEMainMenu.class);
                activity.startActivity(i);

                // The push target is launched as a main/launcher intent aimed at the class named
                // by pushMessage's command, inside this app's package.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.putExtra("idChannel", pushMessage.getIdChannel());

                // Only this one command gets the initialView extra "studentTasks"; every other
                // target gets just idChannel.
                if (pushMessage.getCommand().equals("com.zalrato.parents.views.DEEmbedUI5"))
                    intent.putExtra("initialView", "studentTasks");

                intent.setComponent(new ComponentName(activity.getPackageName(), pushMessage.getCommand()));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returns the live model, so changes made by callers are what the base login request sends.
     */
    public DELogin getLogin() {
        return this.login;
    }

    public DELoginEmail getLoginEmail() {
        return this.loginEmail;
    }

    /**
     * Logs in with email and password through the login-email service. On success it repeats
     * onServiceFinished's steps (register code, flags, schema name, confirmation) and always moves
     * on with doCallNextScreen. A service error shows the invalid-login toast after the base error
     * handling.
     */
    public void doExecuteLoginEmail() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                // If the reply has no registerCode, the model keeps whatever code it held before,
                // possibly empty.
                if (data.has("registerCode"))
                    login.setRegisterCode(data.getString("registerCode"));
                setRegisterCode(login.getRegisterCode());
                // Keep user info in shared preferences
                DEUserPreferences.setRegisterCode(activity, login.getRegisterCode());
                DEUserPreferences.setNoCommit(activity, DELogin.isTestUser(login.getRegisterCode()));
                DELogin.setSplashTextEnabled(activity, data.getBoolean("isSplashTextEnabled"));
                DELogin.setTimelineEnabled(activity, data.getBoolean("isTimelineEnabled"));
                DELogin.setArrivingEnabled(activity, data.getBoolean("isArrivingAtSchoolEnabled"));
                DELogin.setFinancialMuralFeed(activity, data.getBoolean("financialMuralFeed"));
                DELogin.setIsMultipleLogin(activity, data.getBoolean("isMultipleLogin"));
                DELogin.setSchemaName(activity, data.getString("schemaName"));
                // confirmation and next screen
                login.setConfirmation(new DEConfirmation(data));
                login.getConfirmation().doPost(activity);

                doCallNextScreen(activity);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "login";
                this.serviceParameters.put("email", loginEmail.getEmail());
                this.serviceParameters.put("password", loginEmail.getPassword());
                // The request always sends this fixed register code; the code stored afterwards is
                // the one in the reply, when it has one.
                this.serviceParameters.put("registerCode", "AAA0000");
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.login_email_msg_invalid_login, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Checks the emailed token for the registration held in loginEmailToken. The reply's
     * isValidToken is compared with the string "true": a match shows a confirmation toast and
     * replaces this screen with the login screen. Any other value shows the incorrect-token toast,
     * and a reply without the key does nothing.
     */
    public void doValidateToken() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                if (data.has("isValidToken")) {
                    if (data.getString("isValidToken").equals("true")) {
                        Toast.makeText(activity, R.string.login_email_msg_email_confirmed, Toast.LENGTH_SHORT).show();
                        doCallLoginScreen(activity);
                    } else
                        Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "validateToken";
                this.serviceParameters.put("email", loginEmailToken.getEmail());
                this.serviceParameters.put("registerCode", loginEmailToken.getRegisterCode());
                this.serviceParameters.put("token", loginEmailToken.getDEToken());
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Picks the screen after an email login from the confirmation, checking enrollment, then
     * responsible, then student, and falling back to the main menu. For example, a confirmation
     * needing both enrollment and student confirmation opens only the enrollment view. A non-empty
     * school name is saved first, and the current activity is finished after the start. With no
     * login or confirmation it does nothing.
     */
    private void doCallNextScreen(Activity activity) throws Exception {
        DELogin login = getLogin();
        if (login != null) {
            DEConfirmation confirmation = login.getConfirmation();
            if (confirmation != null) {
                Intent intent = new Intent();
                if (confirmation.getSchoolName() != null && !confirmation.getSchoolName().equals("")) {
                    DEUserPreferences.setSchoolName(activity, confirmation.getSchoolName());
                }
                if (confirmation.isConfirmEnrollment()) {
                    intent.setClass(activity, DEEnrollmentDisplayView.class);
                    intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
                } else if (confirmation.isConfirmResponsible()) {
                    intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
                    intent.setClass(activity, DEResponsibleView.class);
                } else if (confirmation.isConfirmStudent()) {
                    intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
                    intent.setClass(activity, DEStudentView.class);
                } else {
                    intent.setClass(activity, DEMainMenu.class);
                }
                activity.startActivity(intent);
                activity.finish();
                Toast.makeText(activity, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies email, password and register code from the registration into the token model. The
     * model is passed as the serializable "data" extra to the token view, and the current screen
     * is finished.
     */
    private void doCallTokenScreen(Activity activity) throws Exception {
        DELoginEmailToken token = getLoginEmailToken();
        if (token != null) {
            token.setEmail(getLoginEmailRegister().getEmail());
            token.setPassword(getLoginEmailRegister().getPassword());
            token.setRegisterCode(getLoginEmailRegister().getRegisterCode());
            Intent intent = new Intent();
            intent.setClass(activity, DELoginEmailTokenView.class);
            Bundle b = new Bundle();
            b.putSerializable("data", token);
            intent.putExtras(b);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Works like doCallTokenScreen, but builds a fresh join model from the registration, so the
     * loginEmailJoin field keeps its previous contents.
     */
    private void doCallJoinScreen(Activity activity) throws Exception {
        DELoginEmailJoin join = new DELoginEmailJoin();
        join.setEmail(getLoginEmailRegister().getEmail());
        join.setPassword(getLoginEmailRegister().getPassword());
        join.setRegisterCode(getLoginEmailRegister().getRegisterCode());
        Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailJoinView.class);
        Bundle b = new Bundle();
        b.putSerializable("data", join);
        intent.putExtras(b);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the email login view and finishes the current one; used after a confirmed token, a
     * saved password or a joined account.
     */
    private void doCallLoginScreen(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailView.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Unlike the other screen changes, it does not finish the current activity. The
     * forgot-password model, including any register code stored by forgotPassword, goes as the
     * "data" extra.
     */
    private void doCallForgotPasswordScreen(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailForgotPasswordView.class);
        Bundle b = new Bundle();
        b.putSerializable("data", loginEmailForgotPassword);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    public DELoginEmailRegister getLoginEmailRegister() {
        return loginEmailRegister;
    }

    public void setLoginEmailRegister(DELoginEmailRegister loginEmailRegister) {
        this.loginEmailRegister = loginEmailRegister;
    }

    /**
     * Registers an email account for loginEmailRegister and branches on the reply's return value.
     * "ok" opens the token screen and "joinLogin" opens the join screen. Three known refusals each
     * show their own toast, while any other value or a missing key does nothing. A service error
     * shows the invalid-register-code toast.
     */
    public void registerNewLogin() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                if (data.has("return")) {
                    if (data.getString("return").equals("ok")) {
                        doCallTokenScreen(activity);
                    } else if (data.getString("return").equals("joinLogin"))
                        doCallJoinScreen(activity);
                    else if (data.getString("return").equals("sameSchoolRegisterCode"))
                        Toast.makeText(activity, R.string.login_email_msg_same_school, Toast.LENGTH_SHORT).show();
                    else if (data.getString("return").equals("notRegisterCode"))
                        Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
                    else if (data.getString("return").equals("existEmail"))
                        Toast.makeText(activity, R.string.login_email_msg_email_already_exists, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "registerNewUser";
                this.serviceParameters.put("email", loginEmailRegister.getEmail());
                this.serviceParameters.put("password", loginEmailRegister.getPassword());
                this.serviceParameters.put("registerCode", loginEmailRegister.getRegisterCode());
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Requests a password reset for the email in loginEmailForgotPassword. The register code is
     * copied from the reply only when return is "ok". The forgot-password screen opens on every
     * successful reply, carrying whatever code the model then holds.
     */
    public void forgotPassword() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                if (data.has("return"))
                    if (data.getString("return").equals("ok"))
                        loginEmailForgotPassword.setRegisterCode(data.getString("registerCode"));
                doCallForgotPasswordScreen(activity);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "forgotPassword";
                this.serviceParameters.put("email", loginEmailForgotPassword.getEmail());
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Sends the token, new password and register code from loginEmailForgotPassword to the
     * service's validateToken method. The reply is read like doValidateToken's: "true" shows the
     * updated-password toast and opens the login screen.
     */
    public void saveNewPassword() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                if (data.has("isValidToken")) {
                    if (data.getString("isValidToken").equals("true")) {
                        Toast.makeText(activity, R.string.login_email_msg_updated_password, Toast.LENGTH_SHORT).show();
                        doCallLoginScreen(activity);
                    } else
                        Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "validateToken";
                this.serviceParameters.put("email", loginEmailForgotPassword.getEmail());
                this.serviceParameters.put("token", loginEmailForgotPassword.getDEToken());
                this.serviceParameters.put("newPassword", loginEmailForgotPassword.getPassword());
                this.serviceParameters.put("registerCode", loginEmailForgotPassword.getRegisterCode());
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * First asks whether email login is enabled for the login model's register code. If isEnabled
     * is "true", the email login screen opens and the current one stays alive. Otherwise this
     * object's base "login" call runs, so getInputServiceParameter and onServiceFinished follow. A
     * reply with no isEnabled key triggers neither path.
     */
    public void newLogin() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                if (data.has("isEnabled")) {
                    if (data.getString("isEnabled").equals("true")) {
                        Toast.makeText(activity, R.string.login_email_register_mandatory, Toast.LENGTH_LONG).show();
                        goLoginEmail(activity);
                    } else {
                        // run the regular login service of the enclosing caller
                        DELoginValidate.this.doExecute();
                    }
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "isLoginEmailEnabled";
                this.serviceParameters.put("registerCode", login.getRegisterCode());
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Joins the account described by loginEmailJoin: "ok" shows a toast and opens the login
     * screen, "invalidLogin" shows the invalid-login toast, and any other reply does nothing.
     */
    public void joinLogin() {
        new DEServiceGenericParents(activity) {

            @Override
            public void onResponseOk(JSONObject dataJson) throws Exception {
                JSONSafe data = new JSONSafe(dataJson.getJSONObject("data"));
                if (data.has("return")) {
                    if (data.getString("return").equals("ok")) {
                        Toast.makeText(activity, R.string.login_email_msg_join_ok, Toast.LENGTH_SHORT).show();
                        doCallLoginScreen(activity);
                    } else if (data.getString("return").equals("invalidLogin"))
                        Toast.makeText(activity, R.string.login_email_msg_invalid_login, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                this.serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService.php";
                this.serviceClassName = "loginEmailService";
                this.serviceMethodName = "joinLogin";
                this.serviceParameters.put("email", loginEmailJoin.getEmail());
                this.serviceParameters.put("password", loginEmailJoin.getPassword());
                this.serviceParameters.put("registerCode", loginEmailJoin.getRegisterCode());
            }

            @Override
            public void onResponseError(DEServiceError reason) {
                super.onResponseError(reason);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Opens the email login view without finishing the calling activity, unlike doCallLoginScreen.
     */
    public void goLoginEmail(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailView.class);
        activity.startActivity(intent);
    }

    public DELoginEmailToken getLoginEmailToken() {
        return loginEmailToken;
    }

    public void setLoginEmailToken(DELoginEmailToken loginEmailToken) {
        this.loginEmailToken = loginEmailToken;
    }

    public DELoginEmailForgotPassword getLoginEmailForgotPassword() {
        return loginEmailForgotPassword;
    }

    public void setLoginEmailForgotPassword(DELoginEmailForgotPassword loginEmailForgotPassword) {
        this.loginEmailForgotPassword = loginEmailForgotPassword;
    }

    /**
     * Sets the email on the existing forgot-password model instead of replacing it, so any
     * register code already stored there is kept.
     */
    public void setEmailForgotPassword(String email) {
        this.loginEmailForgotPassword.setEmail(email);
    }

    public DELoginEmailJoin getLoginEmailJoin() {
        return loginEmailJoin;
    }

    public void setLoginEmailJoin(DELoginEmailJoin loginEmailJoin) {
        this.loginEmailJoin = loginEmailJoin;
    }

    public List<String> getSchools() {
        return schools;
    }

    public void setSchools(List<String> schools) {
        this.schools = schools;
    }

    public boolean isChangeLogin() {
        return isChangeLogin;
    }

    /**
     * onServiceFinished reads this flag, so it has to be set before the base login runs for the
     * redirect to happen.
     */
    public void setChangeLogin(boolean changeLogin) {
        isChangeLogin = changeLogin;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    /**
     * Only its command and idChannel are used, and only when isChangeLogin is set; the command has
     * to name an activity class in this app's package.
     */
    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }
}
