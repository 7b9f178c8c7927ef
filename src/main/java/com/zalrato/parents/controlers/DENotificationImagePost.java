/*
 * Uploads a notification image through "sendNotificationV2". The message's image is the upload,
 * sent with the contact's ID and channel and the fixed type "image/jpeg". Upload progress is shown
 * as a percentage in the message's own view and hidden at 100. On success, the returned media ID
 * is set on the image, which is then saved and marked completed. setMessage and setDestination
 * must both be called before the upload runs.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEConnectionProgressObserver;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;

import org.json.JSONObject;

/**
 * Método Para adicionar Imagem a Notificação de um contato
 * */
public class DENotificationImagePost extends DEServiceCallerImageSet {
    private DENotificationMessage message;
    private DENotificationContact destination;

    public DENotificationImagePost(Activity activity) {
        super(activity, "responsible", "sendNotificationV2");
        // The observer forwards only upload progress. Download progress is ignored.
        setProgressObserver(new DEConnectionProgressObserver() {
            @Override
            public void onUploadProgress(int percent) {
                handleUploadProgress(percent);
            }

            @Override
            public void onDownloadProgress(int percent) {
                // não está sendo usado
            }
        });
    }

    private void handleUploadProgress(final int percent) {
        // message must already be set when progress arrives. Without a view, no progress is shown.
        final View view = message.getView();
        if (view != null)
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TextView textOriginalFileName = view.findViewById(R.id.textOriginalFileName);
                    if (textOriginalFileName != null) {
                        String text;
                        // Below 100 the label shows, for example, "42%". At 100 or above it is
                        // hidden.
                        if (percent < 100) {
                            text = "" + percent;
                            text += "%";
                            textOriginalFileName.setText(text);
                            textOriginalFileName.setVisibility(View.VISIBLE);
                        } else
                            textOriginalFileName.setVisibility(View.GONE);
                        // Requests a redraw of the label after the change.
                        textOriginalFileName.invalidate();
                    }
                }
            });
    }

    @Override
    public DEImage getImage() {
        try {
            // The upload image comes from the message. An exception, such as one from a message
            // still null, is reported and null is returned.
            return message.getImage();
        } catch (Exception ex) {
            DEBug bug = new DEBug(this.getClass().getSimpleName(), "getImage", ex);
            bug.doReportBug();
        }
        return null;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // imagem
        JSONObject jsonNotification = new JSONObject();
        jsonNotification.put("idStudent", destination.getIdContact());
        jsonNotification.put("idNotificationChannel", destination.getIdNotificationChannel());
        // The type is always sent as JPEG, whatever the image's source.
        jsonNotification.put("mimeType", "image/jpeg");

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
        // getJSONObject and getInt throw if the reply lacks "data" or "idMedia".
        JSONObject data = jsonOut.getJSONObject("data");
        // The media ID from the reply is set before saveImage and before the status change.
        message.getImage().setIdMedia(data.getInt("idMedia"));
        message.getImage().saveImage();
        message.getImage().setServiceStatus(DEServiceStatus.COMPLETED);
    }

    public final void setDestination(DENotificationContact dest) {
        destination = dest;
    }

    public final void setMessage(DENotificationMessage msg) {
        message = msg;
    }
}
