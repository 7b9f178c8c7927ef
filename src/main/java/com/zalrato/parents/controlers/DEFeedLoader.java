/*
 * Fetches a page of timeline posts and hands them to a shared DETimelineHolder, which holds both
 * the loading state and the post list. The anchor posts passed to the constructor choose the
 * direction. With beforePost it loads older posts at the bottom, with only afterPost it loads at
 * the top, and with neither it refreshes the whole list. The request carries filters taken from
 * the holder when it is built, and the holder's load status is set on construction and cleared on
 * a successful finish.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEFeedLoader extends DEServiceCaller {
    /**
     * Marks the holder as loading as soon as the caller is built, before any request is sent. Any
     * call without beforePost counts as top loading, including a plain refresh with no anchors.
     */
    public DEFeedLoader(Activity activity,
                        DETimelineHolder timelineHolder,
                        DEPost beforePost,
                        DEPost afterPost,
                        String searchTerm,
                        DEDate postDate) {
        super(activity, "timelineService", "getFeed");
        if (beforePost != null) {
            timelineHolder.setLoadStatus(DETimelineHolder.LOANDING_BOTTOM);
        } else {
            timelineHolder.setLoadStatus(DETimelineHolder.LOANDING_TOP);
        }
        this.searchTerm = searchTerm;
        this.timelineHolder = timelineHolder;
        this.beforePost = beforePost;
        this.afterPost = afterPost;
        this.postDate = postDate;;

        multipleThreadsEnabled = true;

    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject request = new JSONObject();
        request.put("registerCode", getRegisterCode());

        JSONObject data = new JSONObject();
        if (beforePost != null) {
            data.put("beforePageIndex", beforePost.getPageIndex());
        }
        if (afterPost != null) {
            data.put("afterPageIndex", afterPost.getPageIndex());
        }
        if (!(searchTerm == null) && !searchTerm.isEmpty()) {
            data.put("searchTerm", searchTerm);
        }
        JSONArray postTypeFilter = timelineHolder.getFeedPostTypeFilter();
        if (postTypeFilter != null) {
            data.put("postTypeFilter", postTypeFilter);
        }
        if (!(postDate == null)) {
            data.put("postDate", postDate.toString());
        }
        addTimelinesFilter(data);
        request.put("data", data);
        return request;
    }

    /**
     * Adds "timelineFilter" only when at least one timeline is selected. An empty selection sends
     * no key rather than an empty array.
     */
    private void addTimelinesFilter(JSONObject data) throws JSONException {
        ArrayList<DETimeline> selectedTimelines = timelineHolder.getSelectedTimelines();
        if(selectedTimelines.size() <= 0){
            return;
        }
        JSONArray array = new JSONArray();
        for(DETimeline timeline : selectedTimelines){
            array.put(timeline.getIdTimeline());
        }
        data.put("timelineFilter", array);
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
        int loadingMode;
        if (serviceResponse.isResponseOk()) {
            // 0: no anchor post, 1: loaded before a post, 2: loaded after a post.
            if (beforePost == null && afterPost == null) {
                loadingMode = DETimelineHolder.METHOD_CLEAR_LIST;
            } else if (beforePost != null) {
                loadingMode = DETimelineHolder.METHOD_ADD_BOTTOM;
            } else{
                loadingMode = DETimelineHolder.METHOD_ADD_TOP;
            }
            timelineHolder.setLoadStatus(DETimelineHolder.LOANDING_NONE);
            if (data.has("data")) {
                timelineHolder.loadFeed(data.getJSONArray("data"), loadingMode);
            }
        }
    }

    private DETimelineHolder timelineHolder;
    private DEPost beforePost;
    private DEPost afterPost;
    private String searchTerm;
    private DEDate postDate;

    protected String getServiceAddress() {
        return "https://backend.example/services/timeline/timelineService.php";
    }

}
