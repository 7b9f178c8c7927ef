/*
 * Creates a text post on a timeline through "createPost" of "timelineService", at its own service
 * address. Building the request marks the post as executing. A successful reply fills in the
 * timestamp, page index and ID, makes the post editable, marks it completed and clears its
 * operation. The post is the caller's object and is changed in place.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostOperation;

import org.json.JSONObject;

/**
 * Salva um novo post
 *
 */
public class DEPostRecorder extends DEServiceCaller {
    /**
     * Post type code sent as "idPostType". It is the only type this class sets.
     */
    public static final int POST_TEXT = 1;

    private DEPost post;
    /**
     * Set to POST_TEXT in the constructor, so every request from this class sends the text type.
     */
    int postType = 0;

    public DEPostRecorder(Activity activity, DEPost post) {
        super(activity, "timelineService", "createPost");
        this.post = post;
        postType = POST_TEXT;
        // Marks the post as being created before any request is sent.
        post.setOperation(DEPostOperation.OPERATION_CREATE);
    }

    @Override
    protected String getServiceAddress() {
        // Overrides the base address, so this call goes to the timeline service instead of the
        // default address.
        return "https://timeline-service.example/services/timeline/timelineService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // argument
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        JSONObject data = new JSONObject();
        data.put("idTimeline", post.getIdTimeline());
        data.put("idPostType", postType);
        data.put("contentJSON", post.getContentJSON());
        jsonIn.put("data", data);

        // The status changes while the request is built, so the post shows as executing before any
        // reply.
        post.setServiceStatus(DEServiceStatus.EXCECUTING);

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // On failure nothing is reset, so the post stays executing with its create operation.
        if (serviceResponse.isResponseOk()) {
            // carregar o post
            JSONSafe safeOutput = new JSONSafe(jsonOut.getJSONObject("data"));

            post.setTimestamp(safeOutput.getTimestamp("timestamp"));
            post.setPageIndex(safeOutput.getString("pageIndex"));
            post.setIdPost(safeOutput.getInt("idPost"));
            // Marks the new post as editable after a successful create.
            post.setCanEdit(true);

            post.setServiceStatus(DEServiceStatus.COMPLETED);
            post.setOperation(DEPostOperation.OPERATION_NONE);
        }
    }

    public DEPost getPost() {
        return post;
    }
}
