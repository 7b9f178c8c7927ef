/*
 * Fetches the full image of a notification from "getNotificationContentsRawData" and keeps it on
 * local storage under the prefix "recado" and the notification ID. doExecute first loads a stored
 * copy at resolution 2000 if one exists. After the call, an image that has no prefix yet is
 * tagged, saved and reloaded from storage. setIdNotification must come before doExecute, because
 * it sets the ID and clears any earlier image.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageGet;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

/**
 * Controler para o carregamento da imagem original de um recado
 * */
public class DENotificationImageOriginalLoader extends DEServiceCallerImageGet {
    /**
     * Used both as the request parameter and as the media ID of the stored file.
     */
    private Integer idNotification;
    private final String IMAGE_PREFIX = "recado";
    private final Integer IMAGE_RESOLUTION = 2000;

    public DENotificationImageOriginalLoader(Activity activity) {
        super(activity, "responsible", "getNotificationContentsRawData");
    }


    @Override
    public void doExecute() {

        DEImage diarioImage = new DEImage();
        diarioImage.setIdMedia(idNotification);
        diarioImage.setPrefix(IMAGE_PREFIX);
        // A stored copy is set before the request, and the request still runs afterwards.
        if (diarioImage.existsImage()) {
            diarioImage.loadFromSD(IMAGE_RESOLUTION);
            setImage(diarioImage);
        }
        super.doExecute();
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        //MSG
        JSONObject jsonData = new JSONObject();
        jsonData.put("idNotification", idNotification);

        // argument
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        jsonIn.put("data", jsonData);

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // An image loaded in doExecute already carries the prefix, so only an image without one is
        // saved and reloaded here.
        if (getImage().getPrefix().isEmpty()) {
            try {
                getImage().setIdMedia(idNotification);
                getImage().setPrefix(IMAGE_PREFIX);
                getImage().saveImage();
                getImage().loadFromSD(IMAGE_RESOLUTION);
            } catch (Exception e) {
                // Save or reload failures are printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    public final Integer getIdNotification() {
        return idNotification;
    }

    public final void setIdNotification(Integer id) {
        idNotification = id;
        // Clearing the image keeps a previous notification's image from being reused.
        setImage(null);
    }
}
