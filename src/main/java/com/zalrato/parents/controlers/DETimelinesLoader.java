/*
 * Refreshes only the followed timelines in the shared holder from the reply; this loader touches
 * no other holder state.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONObject;

public class DETimelinesLoader extends DEServiceCaller {

	private DETimelineHolder timelineHolder;
	
	public DETimelinesLoader(Activity activity, DETimelineHolder timelineHolder) {
		super(activity, "timelineService", "getFollowedTimelines");
		this.timelineHolder = timelineHolder;
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception{
		JSONObject inputParam = new JSONObject();
		inputParam.put("registerCode", getRegisterCode());
		return inputParam;
	}

	@Override
	protected String getServiceAddress() {
		return "https://api.example/services/timeline/timelineService.php";
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		if(response.isResponseOk()){
			// Here the data key holds the array itself, unlike the screen loader, where
			// followedTimelines sits inside a data object.
			timelineHolder.loadFollowedTimelines(data.getJSONArray("data"));
		}
	}

}
