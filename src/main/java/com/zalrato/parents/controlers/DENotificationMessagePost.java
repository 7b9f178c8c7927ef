/*
 * Sends a plain text message to one contact and channel through "sendNotificationV2", with the
 * text under "bytes" and the MIME type "text/plain". The contact and the text must be set before
 * the request. Nothing is read from the reply.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotificationContact;

import org.json.JSONObject;

/**
 * Método Para adicionar uma mensagem a Notificação de um contato
 * */
public class DENotificationMessagePost extends DEServiceCaller {
    private DENotificationContact destinationContact;
    private String message;

    public DENotificationMessagePost(Activity activity) {
        super(activity, "responsible", "sendNotificationV2");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        //MSG
        JSONObject jsonData = new JSONObject();
        jsonData.put("idStudent", destinationContact.getIdContact());
        jsonData.put("idNotificationChannel", destinationContact.getIdNotificationChannel());
        jsonData.put("mimeType", "text/plain");
        // The text is sent as given. A null message leaves "bytes" out, since JSONObject.put with
        // null removes the key.
        jsonData.put("bytes", message);

        // argument
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        jsonIn.put("data", jsonData);

        return jsonIn;
    }

    public final DENotificationContact getDestinationContact() {
        return destinationContact;
    }

    public final void setDestinationContact(DENotificationContact contact) {
        destinationContact = contact;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String s) {
        message = s;
    }

    /**
     * Nothing is read from the reply, so the outcome is not copied onto any model here.
     */
    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
    }
}
