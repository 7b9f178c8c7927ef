/*
 * Sends a file notification through "sendNotificationV2". It sends the message's MIME type and
 * file path, plus an optional original file name, addressed to a contact's ID and channel. On
 * success, the new notification ID and media URL are written back into the same message object,
 * and its image is marked completed. setDestination must be called before the request is built.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;

import org.json.JSONObject;

public class DENotificationFilePost extends DEServiceCaller {
    private DENotificationMessage message;
    /**
     * Set only via setDestination and read in getInputServiceParameter, so it must be set before
     * the request.
     */
    private DENotificationContact destination;

    public DENotificationFilePost(Activity activity, DENotificationMessage message) {
        super(activity, "responsible", "sendNotificationV2");
        this.message = message;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // notification
        JSONObject jsonNotification = new JSONObject();
        // The contact's ID is sent under the key "idStudent".
        jsonNotification.put("idStudent", destination.getIdContact());
        jsonNotification.put("idNotificationChannel", destination.getIdNotificationChannel());
        jsonNotification.put("mimeType", message.getMimeType());
        jsonNotification.put("filePath", message.getFilePath());
        String originalFileName = message.getOriginalFileName();
        // The name is left out when null or empty. For example, an empty string sends no
        // "originalFileName" key.
        if (originalFileName != null && !originalFileName.isEmpty())
            jsonNotification.put("originalFileName", originalFileName);

        // argument
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        jsonIn.put("data", jsonNotification);

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // The reply is read only when isResponseOk, since a failed reply carries no "data".
        if (!serviceResponse.isResponseOk())
            return;
        JSONObject data = jsonOut.getJSONObject("data");
        // getInt and getString throw if the reply lacks these keys, which stops the remaining
        // updates.
        message.setIdMessage(data.getInt("idNotification"));
        message.setMediaUrl(data.getString("mediaURL"));
        // Completion is recorded on the message's image object, so message.getImage() must be
        // non-null here.
        message.getImage().setServiceStatus(DEServiceStatus.COMPLETED);
    }

    public final void setDestination(DENotificationContact destination) {
        this.destination = destination;
    }
}
