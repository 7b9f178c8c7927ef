/*
 * Sends a DEStudent's data and image through the image-capable caller base. Callers set their
 * model with setStudent before the call; building the request marks it confirmed and serializes it
 * with save, and the response is stored back on it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEStudent;

import org.json.JSONObject;

public class DEStudentPost extends DEServiceCallerImageSet {

	private DEStudent student;
	
	public DEStudentPost(Activity activity) {
		super(activity, "responsible", "setStudentData");
		student = new DEStudent();
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		// Confirmation is set while building the input, before any reply.
		student.setConfirmed(true);
		JSONObject input = new JSONObject();
		input.put("registerCode", getRegisterCode());
		input.put("data", student.save());
		return input;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
    	student.setServiceResponse(response);
	}

	@Override
	public DEImage getImage() {
		return student.getImage();
	}

	public final DEStudent getStudent() {
		return student;
	}

	public final void setStudent(DEStudent student) {
		this.student = student;
	}
}
