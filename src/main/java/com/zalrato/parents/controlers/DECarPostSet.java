/*
 * Sends a car's saved JSON to the master-data service as an update. The car comes from setCarData.
 * The reply only sets the service response on that car, so callers check its status there; no
 * reply data is read.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;

import org.json.JSONObject;

public class DECarPostSet extends DEServiceCaller {

    private DECarData car = new DECarData();

    public final DECarData getCarData() {
        return car;
    }

    /**
     * Replaces the default empty car; the request body is taken from whichever object is held when
     * the request is built.
     */
    public final void setCarData(DECarData car) {
        this.car = car;
    }

    public DECarPostSet(Activity activity) {
        super(activity, "masterDataService", "updateCar");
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
    }

    @Override
    protected String getServiceAddress() {
        return "https://school-services.example/services/timeline/masterDataService.php";
    }

}
