/*
 * Tells "confirmReadNotificationsV2" that the messages of one contact and channel have been read
 * up to a given notification ID. setContact and setIdNotification must both be called first. The
 * reply is ignored.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotificationContact;

import org.json.JSONObject;

/**
 * Método Para Confirmar a Leitura da Notificação
 * */
public class DENotificationReadConfirmation extends DEServiceCaller {
    private DENotificationContact contact;
    private Integer idNotification;

    public DENotificationReadConfirmation(Activity activity) {
        super(activity, "responsible", "confirmReadNotificationsV2");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // register code
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        // Uses the same student and channel keys as the message loader, so the confirmation
        // targets the same conversation.
        jsonIn.put("forStudentId", contact.getIdContact());
        jsonIn.put("forChannelId", contact.getIdNotificationChannel());
        // A null ID leaves "idLastNotification" out, since JSONObject.put with null removes the
        // key.
        jsonIn.put("idLastNotification", idNotification);
        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // nothing to do
    }

    public final void setContact(DENotificationContact c) {
        contact = c;
    }

    public final void setIdNotification(Integer id) {
        idNotification = id;
    }
}
