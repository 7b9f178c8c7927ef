/*
 * Fetches the list of medicine presentations from "getMedicinePresentations", sending only the
 * register code. The array at data.presentations in the reply is loaded into one list object
 * created with the loader. getMedicinePresentationList returns that same instance, so it can be
 * read before or after the call.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicinePresentationList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carregar os dados de apresentação dos medicamentos
 */
public class DEMedicinePresentationLoader extends DEServiceCaller {
    /**
     * Created once with the loader and reused across calls.
     */
    private DEMedicinePresentationList medicinePresentationList = new DEMedicinePresentationList();

    public DEMedicinePresentationLoader(Activity activity) {
        super(activity, "responsible", "getMedicinePresentations");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // register code
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // The status is stored before parsing, so a failed call still leaves the list carrying the
        // error response.
        medicinePresentationList.setServiceResponse(serviceResponse);

        if (serviceResponse.isResponseOk()) {
            JSONObject data = jsonOut.getJSONObject("data");
            // getJSONObject and getJSONArray throw if "data" or "presentations" is absent, and
            // that exception leaves onServiceFinished.
            JSONArray presentations = data.getJSONArray("presentations");
            medicinePresentationList.load(presentations);
        }
    }

    public final DEMedicinePresentationList getMedicinePresentationList() {
        return medicinePresentationList;
    }
}
