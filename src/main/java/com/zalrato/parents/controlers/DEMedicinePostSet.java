/*
 * Updates an existing medicine through "setStudentMedicine", sending the record as JSON plus an
 * optional resized image. It follows the same flow as the add caller, but it parses nothing from
 * the reply. Only the response status is copied onto the record. setMedicineData must be called
 * first, because it sets both the record and the upload copy of the image.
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

// método atualizar remédio
public class DEMedicinePostSet extends DEServiceCallerImageSet {
    /**
     * Stays null until setMedicineData finds a bitmap. getImage returns this value.
     */
    private DEImage medicineImage = null;
    private DEMedicineData medicine = new DEMedicineData();

    public DEMedicinePostSet(Activity activity) {
        super(activity, "responsible", "setStudentMedicine");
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
        // Uses save() of the current record. If setMedicineData was never called, this sends the
        // default empty record.
        jsonIn.put("data", medicine.save());

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // No reply data is read, so success is known only from the record's service response.
        medicine.setServiceResponse(serviceResponse);
    }

    public final DEMedicineData getMedicineData() {
        return medicine;
    }

    public final void setMedicineData(DEMedicineData medicineData) {
        medicine = medicineData;

        try {
            DEImage image = medicineData.getImage();
            // A missing image and a missing bitmap both mean no image upload. Otherwise the bitmap
            // is resized with the limit 800 into a new DEImage.
            if (image != null && image.getBitmapImage() != null)
                medicineImage = new DEImage(DEFileManager.doResizeBitmap(image.getBitmapImage(), 800));
            else
                medicineImage = null;
        } catch (Exception ex) {
            // The exception is reported and not rethrown, and the upload image is cleared.
            new DEBug(this.getClass().getSimpleName(), "getImage", ex).doReportBug();
            medicineImage = null;
        }
    }
}
