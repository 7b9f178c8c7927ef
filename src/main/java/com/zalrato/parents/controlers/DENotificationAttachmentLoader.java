/*
 * Downloads a notification message's attachment to a given local file. It uses the message's media
 * URL and sends the register code and media ID as parameters. The message is kept so callers can
 * tell which message a finished download belongs to.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotificationMessage;

import java.io.File;

import org.json.JSONObject;

/**
 * Controler para o carregamento de anexos de recados
 * */
public class DENotificationAttachmentLoader extends DEServiceCallerFileGet {
/**
 * Returns the message passed to the constructor.
 */
public DENotificationMessage getMessage() {
    return message;
}

    private DENotificationMessage message;

    public DENotificationAttachmentLoader(Activity activity, DENotificationMessage contentMessage, File destinationFile) {
        // contentMessage must be non-null, because its media URL is read before it is stored.
        super(activity, contentMessage.getMediaURL(), destinationFile);
        message = contentMessage;
    }

    public void setResponseToOK() {
        // Replaces the inherited response with one built as successful, whatever the last call
        // returned.
        serviceResponse = new DEServiceResponse(true);
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        jsonIn.put("idMedia", message.getIdMedia());
        return jsonIn;
    }

    /**
     * Nothing is parsed from the reply. The result is the destination file given to the
     * constructor.
     */
    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
    }
}
