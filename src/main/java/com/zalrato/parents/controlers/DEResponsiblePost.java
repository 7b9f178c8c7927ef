/*
 * Sends a DEResponsible's data and image through the image-capable caller base. Callers swap in
 * their model with setResponsible before the call; building the request marks the model confirmed
 * and serializes it with save, and the finished response is stored back on the model.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEResponsible;

import org.json.JSONObject;

public class DEResponsiblePost extends DEServiceCallerImageSet {

	private DEResponsible responsible;
	
	public DEResponsiblePost(Activity activity) {
		super(activity, "responsible", "setResponsibleData");
		responsible = new DEResponsible();
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		// Building the input flags the model as confirmed already, before any reply arrives.
		responsible.setConfirmed(true);
		JSONObject input = new JSONObject();
		input.put("registerCode", getRegisterCode());
		input.put("data", responsible.save());
		return input;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
    	responsible.setServiceResponse(response);
	}

	@Override
	public DEImage getImage() {
		return responsible.getImage();
	}
	
	public final DEResponsible getResponsible() {
		return responsible;
	}

	public final void setResponsible(DEResponsible responsible) {
		this.responsible = responsible;
	}

}
