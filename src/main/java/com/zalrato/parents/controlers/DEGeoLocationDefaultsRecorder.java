/*
 * Saves the chosen car and gate as the arrival defaults on the geo-location service. The caller
 * sets both models before the request is built, and their ids are read only then. The reply is
 * ignored.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;

import org.json.JSONObject;

public class DEGeoLocationDefaultsRecorder extends DEServiceCaller {
    private DECarData car = new DECarData();
    private DEGateData gate = new DEGateData();

    public DEGeoLocationDefaultsRecorder(Activity activity) {
        super(activity, "geoLocationService", "setDefaults");
    }

    protected String getServiceAddress() {
        return "https://backend.example/services/arrivingAtSchool/geoLocationService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idGate", this.gate.getIdGate());
        data.put("idCar", this.car.getIdCar());
        data.put("idClass", JSONObject.NULL);

        JSONObject request = new JSONObject();
        request.put("registerCode", getRegisterCode());
        request.put("data", data);
        return request;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {

    }

    public DECarData getCar() {
        return car;
    }

    public void setCar(DECarData car) {
        this.car = car;
    }

    public DEGateData getGate() {
        return gate;
    }

    public void setGate(DEGateData gate) {
        this.gate = gate;
    }
}
