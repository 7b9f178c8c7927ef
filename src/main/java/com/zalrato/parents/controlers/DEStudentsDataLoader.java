/*
 * Fetches the student list into a DEStudentList, recording the response on the list whatever the
 * outcome and loading entries only from an OK reply. The second constructor also passes a fragment
 * callback to the base class. getStudentByID searches the loaded entries.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEStudent;
import com.zalrato.parents.models.DEStudentList;

import org.json.JSONObject;

public class DEStudentsDataLoader extends DEServiceCaller {

	private DEStudentList studentList;

	public DEStudentsDataLoader(Activity activity) {
		super(activity, "responsible", "getStudentsData");
		studentList = new DEStudentList();
	}

	public DEStudentsDataLoader(DEServiceFragment.ServiceCallback callback, Activity activity) {
		super(callback, activity, "responsible", "getStudentsData");
		studentList = new DEStudentList();
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		JSONObject input = new JSONObject();
		input.put("registerCode", getRegisterCode());
		return input;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		studentList.setServiceResponse(response);
    	if(response.isResponseOk()){
    		studentList.load(data.getJSONArray("data"));
		}
	}

	public final DEStudentList getStudentList() {
		return studentList;
	}
	
	/**
	 * Returns the first student whose id equals the argument, or null when none matches, as with
	 * an empty list or a null argument; equals is used because boxed Integers outside the small
	 * cache, such as two 1000s, can differ under ==.
	 */
	public final DEStudent getStudentByID(Integer idDEStudent){
		for (DEStudent student : getStudentList().getList()) {
			if (student.getIdStudent().equals(idDEStudent)) {
				return student;
			}
		}
		return null;
	}
}
