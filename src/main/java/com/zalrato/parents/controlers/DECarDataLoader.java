/*
 * Requests the car list from the master-data service and fills the DECarDataList returned by
 * getCarDataList. The service response is recorded on the list before any parsing, so the list
 * carries the status even when the call fails. Cars are loaded from data.cars only on success.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECarDataList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DECarDataLoader extends DEServiceCaller {

    private DECarDataList carDataList = new DECarDataList();

    public final DECarDataList getCarDataList() {
        return carDataList;
    }

    public DECarDataLoader(Activity activity) {
        super(activity, "masterDataService", "getCars");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());
        // Only one page, of at most 1000 cars, is requested.
        jsonResult.put("pageSize", 1000);

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameters) throws Exception {
        carDataList.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            JSONObject data = parameters.getJSONObject("data");
            JSONArray vehicles = data.getJSONArray("cars");
            carDataList.load(vehicles);
        }
    }

    protected String getServiceAddress() {
        return "https://school-services.example/services/timeline/masterDataService.php";
    }

}
