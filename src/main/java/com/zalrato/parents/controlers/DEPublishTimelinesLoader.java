/*
 * Fetches the timelines that can be published to, together with author data, and writes both into
 * the shared timeline holder. The reply's data object must hold both the timelinesToPublish array
 * and the authorData object, because onServiceFinished reads them without checking.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONObject;

public class DEPublishTimelinesLoader extends DEServiceCaller {

	private DETimelineHolder timelineHolder;
	
	public DEPublishTimelinesLoader(Activity activity, DETimelineHolder timelineHolder) {
		super(activity, "timelineService", "getTimelinesResponsibleCanPublish");
		this.timelineHolder = timelineHolder;
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception{
		JSONObject inputParam = new JSONObject();
		inputParam.put("registerCode", getRegisterCode());
		JSONObject data = new JSONObject();
		// Author data is always requested, since onServiceFinished reads authorData
		// unconditionally and getJSONObject throws when the key is absent.
		data.put("withAuthorData", true);
		inputParam.put("data", data);	
		return inputParam;
	}

	@Override
	protected String getServiceAddress() {
		return "https://api.example/services/timeline/timelineService.php";
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		if(response.isResponseOk()){
			JSONObject jData = data.getJSONObject("data");
			timelineHolder.loadPublishTimelines(jData.getJSONArray("timelinesToPublish"));
			timelineHolder.getSelfAuthor().loadFromPost(jData.getJSONObject("authorData"));
		}
	}

}
