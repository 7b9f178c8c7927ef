/*
 * Cancels the current arrival trip on the geo-location service. The trip id is read from DELogin
 * when the request is built, so a trip must be stored there beforehand. The reply is ignored.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

public class DEGeoLocationCancelTrip extends DEServiceCaller {

    public DEGeoLocationCancelTrip(Activity activity) {
        super(activity, "geoLocationService", "cancelTrip");
    }

    protected String getServiceAddress() {
        return "https://backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idTrip", DELogin.getTripId(activity));

        JSONObject request = new JSONObject();
        request.put("registerCode", getRegisterCode());
        request.put("data", data);
        return request;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {

    }
}
