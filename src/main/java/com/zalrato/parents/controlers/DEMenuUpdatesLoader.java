/*
 * Requests "getMainMenuUpdates" and, on success, works through the result in order. It loads the
 * result into a DEMenuUpdates, sets Android alarms from it, and starts a school image download
 * when needed. It then caches the result as JSON in user preferences under "MENU_UPDATES". The
 * image download is a separate DEServiceCallerURLImageGet started with doExecute, after the menu
 * data has already been loaded.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DEMenuUpdates;

import org.json.JSONObject;

// método de buscar atualizações do menu
public class DEMenuUpdatesLoader extends DEServiceCaller {
    private DEMenuUpdates menuUpdates = new DEMenuUpdates();

    public DEMenuUpdatesLoader(Activity activity) {
        super(activity, "responsible", "getMainMenuUpdates");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // register code
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        // The calendar version is sent as the same fixed string on every request.
        jsonIn.put("calendarVersion", "2.0");
        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        menuUpdates.setServiceResponse(serviceResponse);

        if (serviceResponse.isResponseOk()) {
            // carregar dados
            JSONObject data = jsonOut.getJSONObject("data");
            menuUpdates.load(data);

            // Alarms are set from the data just loaded, and only on a successful reply.
            menuUpdates.setAndroidAlarms(activity);

            // tentar carregar imagem escolar
            DEDatabaseParents database = new DEDatabaseParents(activity);
            // The stored image number is compared with the school image ID in the reply. Any
            // difference means the stored image is out of date.
            boolean isMissingOfSchoolImage = !database.getImageNo().equals(menuUpdates.getIdSchoolImage());
            // A download starts when the image is out of date or its file is missing, and only if
            // the reply gives a non-empty URL. For example, a matching ID with a deleted file
            // still triggers a fetch.
            if (isMissingOfSchoolImage || !DESchoolImageHelper.imageFileExists())
                if (!menuUpdates.getSchoolMediaURL().isEmpty()) {
                    DEImage image = new DEImage();
                    // The downloaded image is given media ID 1.
                    image.setIdMedia(1);
                    DEServiceCallerURLImageGet serviceCallerURLImageGet = new DEServiceCallerURLImageGet(activity, image, menuUpdates.getSchoolMediaURL());
                    serviceCallerURLImageGet.doExecute();
                }

            // salvar atualização
            DEUserPreferences.setString(activity, "MENU_UPDATES", menuUpdates.save().toString());
        }
    }

    public DEMenuUpdates getMenuUpdates() {
        return menuUpdates;
    }
}
