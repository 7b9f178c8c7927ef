/*
 * Fetches the responsible's data into the DEResponsible created with this loader. The response is
 * recorded on that model whatever the outcome, so callers can inspect its status, while fields are
 * filled only from an OK reply.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEResponsible;

import org.json.JSONObject;

public class DEResponsibleDataLoader extends DEServiceCaller {

	private DEResponsible responsible;
	
	public DEResponsibleDataLoader(Activity activity) {
		super(activity, "responsible", "getResponsibleData");
		responsible = new DEResponsible();
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		JSONObject input = new JSONObject();
		input.put("registerCode", getRegisterCode());
		return input;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		// Set before the OK check so a failed reply still reaches the model.
		responsible.setServiceResponse(response);
    	if(response.isResponseOk()){
    		responsible.load(data.getJSONObject("data"));
		}
	}

	public final DEResponsible getResponsible() {
		return responsible;
	}

}
