/*
 * Tells the timeline service that the posts currently held by a DETimelineHolder have been read.
 * The request is built from the holder's posts at the time it is sent, so posts added later are
 * not included. The service reply is ignored.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEFeedReadRecorder extends DEServiceCaller {
    private DETimelineHolder timelineHolder;

    public DEFeedReadRecorder(Activity activity,
                              DETimelineHolder timelineHolder) {
        super(activity, "timelineService", "setPostsAsRead");
        this.timelineHolder = timelineHolder;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject request = new JSONObject();
        request.put("registerCode", DEUserPreferences.getRegisterCode(activity));
        JSONObject data = new JSONObject();
        JSONArray feeds = new JSONArray();
        for(Object object : timelineHolder.getPosts()){
            if (object instanceof DEPost) {
                DEPost post = (DEPost) object;
                feeds.put(post.getIdFeed());
            }
        }
        data.put("feeds", feeds);
        request.put("data", data);
        return request;
    }

    @Override
    protected String getServiceAddress() {
        return "https://backend.example/services/timeline/timelineService.php";
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {

    }

}
