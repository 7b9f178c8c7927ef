/*
 * Loads the list of kinship names for the current register code into a DEKinshipList. The service
 * response is always stored on the list model, and the list is refilled only on success.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEKinshipList;

import org.json.JSONObject;

public class DEKinshipLoader extends DEServiceCaller {
    public DEKinshipLoader(Activity activity) {
        super(activity, "responsible", "getKinshipNames");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("registerCode", getRegisterCode());
        return data;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        this.kinshipList.setServiceResponse(serviceResponse);
        if(serviceResponse.isResponseOk()){
            this.kinshipList.load(data.getJSONArray("data"));
        }
    }

    public final DEKinshipList getKinshipList() {
        return this.kinshipList;
    }

    private DEKinshipList kinshipList = new DEKinshipList();
}
