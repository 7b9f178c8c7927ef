/*
 * Asks the timeline service to delete one post and, on an OK reply, removes that post from the
 * shared timeline holder's post list. The constructor marks the post as executing a remove
 * operation at once, so it carries that state before the call runs. getInputServiceParameter sends
 * the post id under data, and onServiceFinished updates the holder.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostOperation;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONObject;

public class DEPostRemover extends DEServiceCaller {

	private DETimelineHolder timelineHolder;
	private DEPost post;
	
	public DEPostRemover(Activity activity, DETimelineHolder timelineHolder, DEPost post) {
		super(activity, "timelineService", "deletePost");
		this.timelineHolder = timelineHolder;
		this.post = post;
		// A null post is tolerated here and in the request builder, which then sends an empty data
		// object.
		if(post != null){
			post.setServiceStatus(DEServiceStatus.EXCECUTING);
			post.setOperation(DEPostOperation.OPERATION_REMOVE);
		}
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception{
		JSONObject inputParam = new JSONObject();
		inputParam.put("registerCode", getRegisterCode());
		JSONObject jdata = new JSONObject();
		if(post != null){
			jdata.put("idPost", post.getIdPost());
		}
		inputParam.put("data", jdata);
		return inputParam;
	}

	@Override
	protected String getServiceAddress() {
		return "https://api.example/services/timeline/timelineService.php";
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		// Only an OK reply removes the post; otherwise this method leaves the post in the list and
		// does not touch the status or operation set by the constructor.
		if(response.isResponseOk()){
			timelineHolder.getPosts().remove(post);
		}
	}

	public DEPost getPost() {
		return post;
	}

}
