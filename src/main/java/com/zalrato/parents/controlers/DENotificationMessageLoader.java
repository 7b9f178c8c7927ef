/*
 * Loads a page of notification messages for one contact and channel from "getNotificationsV2",
 * asking for signed URLs. Paging is anchored by either messagesBefore or messagesAfter. Each
 * setter zeroes the other, and zero means no anchor. Each reply builds a new DENotification, so
 * results of earlier calls are replaced, not merged.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotification;
import com.zalrato.parents.models.DENotificationContact;

import org.json.JSONObject;

/**
 * Buscar dados de Notifação
 * */
public class DENotificationMessageLoader extends DEServiceCaller {
    private DENotification notification;

    /**
     * Package-visible, and read in getInputServiceParameter, so setFromContact must be called
     * before the request.
     */
    DENotificationContact fromContact;
    private Integer messagesBefore = 0;
    private Integer messagesAfter = 0;

    public DENotificationMessageLoader(Activity activity) {
        super(activity, "responsible", "getNotificationsV2");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {

        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        jsonIn.put("forStudentId", fromContact.getIdContact());
        jsonIn.put("forChannelId", fromContact.getIdNotificationChannel());
        jsonIn.put("returnSignedURL", true);

        // messagesBefore is checked first. For example, before=20 and after=0 sends only
        // "messagesBefore": 20, and both zero sends neither key.
        if (!messagesBefore.equals(0))
            jsonIn.put("messagesBefore", messagesBefore);
        else if (!messagesAfter.equals(0))
            jsonIn.put("messagesAfter", messagesAfter);

        String search = fromContact.getSearchTerm();
        // The search term is sent only when it is non-null and non-empty.
        if (search != null && !search.isEmpty())
            jsonIn.put("search", search);

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // Created again even on failure, so the error status sits on a new, empty notification.
        notification = new DENotification(activity);
        notification.setServiceResponse(serviceResponse);

        if (serviceResponse.isResponseOk()) {
            JSONObject data = jsonOut.getJSONObject("data");
            notification.load(data);
        }
    }

    public final DENotification getNotification() {
        // Before any reply, an empty notification is created, so this getter does not return null.
        if (notification == null)
            notification = new DENotification(activity);
        return notification;
    }

    public final void setFromContact(DENotificationContact contact) {
        fromContact = contact;
    }

    public final void setMessagesBefore(Integer value) {
        messagesBefore = value;
        // Resetting the other value keeps at most one anchor non-zero.
        messagesAfter = 0;
    }

    public final void setMessagesAfter(Integer value) {
        messagesAfter = value;
        messagesBefore = 0;
    }
}
