/*
 * Fetches the data-maintenance list from the responsible service, asking for thumbnail URLs, and
 * loads it into a DEDataMaintainList built from the calling activity. The response is stored on
 * the list first, so a failure is visible there; parsing runs only on success.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEDataMaintainList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDataMaintainLoader extends DEServiceCaller {

    private DEDataMaintainList dataMaintainList;

    public final DEDataMaintainList getDataMaintainList() {
        return dataMaintainList;
    }

    public DEDataMaintainLoader(Activity activity) {
        super(activity, "responsible", "getDataMaintainList");
        dataMaintainList = new DEDataMaintainList(activity);
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());
        jsonResult.put("withThumbnailURL", true);

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {
        dataMaintainList.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            // Here data is read directly as a JSON array, not as an object that wraps one.
            JSONArray data = serviceResult.getJSONArray("data");
            dataMaintainList.load(data);
        }
    }

}
