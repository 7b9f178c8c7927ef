/*
 * Loads the timeline screen's initial state in one call: followed timelines, publishable
 * timelines, the post feed, the author's own data and the post types offered for filtering, all
 * written into the shared holder. The constructor puts the holder into the LOANDING_TOP status,
 * and a successful reply sets LOANDING_NONE after every section is filled.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DETimelineScreenLoader extends DEServiceCaller {

	private DETimelineHolder timelineHolder;
	
	/**
	 * The status changes on construction, before the call executes, so the holder reads as loading
	 * from the moment this loader exists.
	 */
	public DETimelineScreenLoader(Activity activity, DETimelineHolder timelineHolder) {
		super(activity, "timelineService", "getInitialScreenData");
		this.timelineHolder = timelineHolder;
		// 1 marks the holder as loading
		timelineHolder.setLoadStatus(DETimelineHolder.LOANDING_TOP);
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception{
		JSONObject inputParam = new JSONObject();
		inputParam.put("registerCode", getRegisterCode());
		JSONArray postTypeFilter = timelineHolder.getFeedPostTypeFilter();
		// A null filter omits the key; a non-null array is sent even when empty.
		if(postTypeFilter != null){
			inputParam.put("postTypeFilter", postTypeFilter);
		}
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
			timelineHolder.loadFollowedTimelines(jData.getJSONArray("followedTimelines"));
			timelineHolder.loadPublishTimelines(jData.getJSONArray("timelinesCanPublish"));
			// The feed is loaded with the METHOD_CLEAR_LIST mode constant.
			timelineHolder.loadFeed(jData.getJSONArray("posts"), DETimelineHolder.METHOD_CLEAR_LIST);
			timelineHolder.getSelfAuthor().loadFromPost(jData.getJSONObject("authorData"));
			timelineHolder.loadPostFilters(jData.getJSONArray("postTypesForFilter"));
			// Reached only after every section loads; a failed reply, or a missing key that makes
			// a getter throw, leaves the status at LOANDING_TOP.
			timelineHolder.setLoadStatus(DETimelineHolder.LOANDING_NONE);
		}
	}

}
