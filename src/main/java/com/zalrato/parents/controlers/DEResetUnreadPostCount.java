/*
 * Tells the timeline service to reset unread post counts, limited to the given post types when any
 * are supplied. Nothing is read back from the reply.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEResetUnreadPostCount extends DEServiceCaller {

	JSONArray postTypes;
	
	public DEResetUnreadPostCount(Activity activity, JSONArray pTypes) {
		super(activity, "timelineService", "resetUnreadPostsCount");
		postTypes = pTypes;
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception{
		JSONObject inputParam = new JSONObject();
		inputParam.put("registerCode", getRegisterCode());
		// A null or empty array leaves the postTypes key out entirely instead of sending an empty
		// list.
		if(postTypes != null && postTypes.length() > 0){
			inputParam.put("postTypes", postTypes);
		}
		return inputParam;
	}

	@Override
	protected String getServiceAddress() {
		return "https://api.example/services/timeline/timelineService.php";
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		
	}

}
