/*
 * Sends a new medicine to the "addStudentMedicine" operation of the "responsible" service, as the
 * medicine record in JSON plus an optional image. setMedicineData must be called before the
 * request runs. It stores the record and prepares a resized copy of its bitmap, which getImage
 * hands to the image-upload base class. On a successful reply the new ID is read into the same
 * record object, so the caller's instance is updated in place.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageSet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicineData;

import org.json.JSONObject;

/**
 * Classe que controla a adição de um remédio.
 * Envia os dados do remédio em JSON junto com a imagem do remédio.
 * */
public class DEMedicinePostAdd extends DEServiceCallerImageSet {
    /**
     * Resized upload copy. It is null when the record has no bitmap or when resizing failed.
     */
    private DEImage medicineImage;
    private DEMedicineData medicine = new DEMedicineData();

    public DEMedicinePostAdd(Activity activity) {
        super(activity, "responsible", "addStudentMedicine");
    }

    @Override
    public DEImage getImage() {
        return medicineImage;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // setar dados
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        // The payload comes from the record's own save(), so the fields sent are decided by
        // DEMedicineData.
        jsonIn.put("data", medicine.save());

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // The response is stored on the record even on failure, so callers check the outcome
        // there.
        medicine.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            JSONObject data = jsonOut.getJSONObject("data");
            medicine.loadID(data);
        }
    }

    public final DEMedicineData getMedicineData() {
        return medicine;
    }

    public final void setMedicineData(DEMedicineData medicineData) {
        medicine = medicineData;

        try {
            // Reduce image size before upload
            DEImage image = medicineData.getImage();
            if (image != null && image.getBitmapImage() != null) {
                // The bitmap is resized with the limit 800 and wrapped in a new DEImage, so the
                // record's own image object is not replaced.
                medicineImage = new DEImage(DEFileManager.doResizeBitmap(image.getBitmapImage(), 800));
            } else
                medicineImage = null;
        } catch (Exception Ex) {
            // Any exception while reading or resizing is reported and leaves the image null
            // instead of leaving this method.
            new DEBug(this.getClass().getSimpleName(), "getImage", Ex).doReportBug();
            medicineImage = null;
        }
    }
}
