/*
 * Signs the device out through the base caller's "responsible"/"logout" service, sending the
 * register code and this device's push type and token. Only a successful reply empties the stored
 * register code and resets DELogin's stored settings; a failed reply leaves them as they were.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

public class DELogout extends DEServiceCaller {

    public DELogout(Activity activity) {
        super(activity, "responsible", "logout");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject result = new JSONObject();
        result.put("registerCode", this.getRegisterCode());
        result.put("pushDeviceType", DELogin.getDeviceType());
        result.put("pushDeviceToken", DEUserPreferences.getMessagingToken(this.activity));
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject dataJson) throws Exception {
        if (serviceResponse.isResponseOk()) {
            // clear preferences
            DEUserPreferences.setRegisterCode(this.activity, "");
            DELogin.resetDefaults(this.activity);
        }
    }
}
