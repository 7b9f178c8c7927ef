/*
 * Starts an arrival trip using the default car and gate stored in DELogin. It keeps the trip id
 * returned by the service for getIdTrip. The id is not written back to DELogin here.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

public class DEGeoLocationStartTrip extends DEServiceCaller {

    /**
     * Stays 0 until an OK response arrives. A failed call leaves it at 0 or at the id from an
     * earlier success.
     */
    private int idTrip = 0;

    public DEGeoLocationStartTrip(Activity activity) {
        super(activity, "geoLocationService", "startTrip");
    }

    protected String getServiceAddress() {
        return "https://backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        DECarData car = DELogin.getDefaultCar(activity);
        if(car != null) {
            data.put("idCar", car.getIdCar());
        }
        DEGateData gate = DELogin.getDefaultGate(activity);
        if(gate != null) {
            data.put("idGate", gate.getIdGate());
        }
        JSONObject request = new JSONObject();
        request.put("registerCode", getRegisterCode());
        request.put("data", data);
        return request;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        if(serviceResponse.isResponseOk()) {
            this.idTrip = data.getJSONObject("data").getInt("idTrip");
        }
    }

    public int getIdTrip() {
        return this.idTrip;
    }
}
