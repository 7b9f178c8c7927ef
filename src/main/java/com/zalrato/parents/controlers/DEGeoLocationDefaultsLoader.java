/*
 * Fetches the saved default car and gate for the arrival flow and keeps them as two models. Both
 * models are filled from the same first record of "arrivingAtSchoolDefault". JSONSafe is used to
 * reach that record, and a failed response replaces both models with empty ones.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEGeoLocationDefaultsLoader extends DEServiceCaller {

    private DECarData car = new DECarData();
    private DEGateData gate = new DEGateData();

    public DEGeoLocationDefaultsLoader(Activity activity) {
        super(activity, "geoLocationService", "getDefaults");
    }

    protected String getServiceAddress() {
        return "https://backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("registerCode", getRegisterCode());
        return data;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        if(serviceResponse.isResponseOk()){
            JSONObject dataSafe = new JSONSafe(data).getJSONObject("data");
            JSONArray defaultsSafe = new JSONSafe(dataSafe).getJSONArray("arrivingAtSchoolDefault");
            if (defaultsSafe.length() > 0) {
                JSONObject report = defaultsSafe.getJSONObject(0);
                this.car.load(report);
                this.gate.load(report);
            }
        } else {
            this.car = new DECarData();
            this.gate = new DEGateData();
        }
    }

    public DECarData getCar() {
        return car;
    }

    public DEGateData getGate() {
        return gate;
    }
}
