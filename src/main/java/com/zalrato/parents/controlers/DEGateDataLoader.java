/*
 * Loads the list of gates from the master data service into a DEGateDataList. The request asks for
 * up to 1000 entries in one page. The model always gets the service response, and it is refilled
 * from the nested "gates" array only on success.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEGateDataList;

import org.json.JSONObject;

public class DEGateDataLoader extends DEServiceCaller {

    private DEGateDataList gateDataList = new DEGateDataList();

    public DEGateDataLoader(Activity activity) {
        super(activity, "masterDataService", "getGates");
    }

    protected String getServiceAddress() {
        return "https://backend.example/services/timeline/masterDataService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("registerCode", getRegisterCode());
        // Sent in a flat body, next to the register code, to fetch the gates in one page with no
        // paging.
        data.put("pageSize", 1000);
        return data;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        this.gateDataList.setServiceResponse(serviceResponse);
        if(serviceResponse.isResponseOk()){
            this.gateDataList.load(data.getJSONObject("data").getJSONArray("gates"));
        }
    }

    public final DEGateDataList getGateDataList() {
        return this.gateDataList;
    }
}
