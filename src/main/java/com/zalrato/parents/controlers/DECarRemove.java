/*
 * Asks the master-data service to delete a car, sending the car's full saved JSON rather than only
 * its id. The reply is not parsed; only the service response is stored on the car, where callers
 * can check the outcome.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarData;

import org.json.JSONObject;

public class DECarRemove extends DEServiceCaller {

    private DECarData car = new DECarData();

    public final DECarData getCarData() {
        return car;
    }

    /**
     * Must be called with the car to remove before the request is built; the default is a new
     * empty car.
     */
    public final void setCarData(DECarData car) {
        this.car = car;
    }

    public DECarRemove(Activity activity) {
        super(activity, "masterDataService", "deleteCar");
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
