/*
 * Sends one car's saved JSON to the master-data service for creation, then writes the reply back
 * into that same car object. Callers set the car with setCarData before the request is built. The
 * response status is stored on the car, and on success loadID reads from the reply's data object.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;

import org.json.JSONObject;

public class DECarPostAdd extends DEServiceCaller {

    private DECarData car = new DECarData();

    public final DECarData getCarData() {
        return car;
    }

    /**
     * Replaces the default empty car; the request body comes from whichever object is held when
     * the request is built.
     */
    public final void setCarData(DECarData car) {
        this.car = car;
    }

    public DECarPostAdd(Activity activity) {
        super(activity, "masterDataService", "createCar");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());
        jsonResult.put("data", car.save());

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameters) throws Exception {
        car.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            JSONObject data = parameters.getJSONObject("data");
            car.loadID(data);
        }
    }

    @Override
    protected String getServiceAddress() {
        return "https://school-services.example/services/timeline/masterDataService.php";
    }

}
