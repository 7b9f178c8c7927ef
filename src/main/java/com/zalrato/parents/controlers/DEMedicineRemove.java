/*
 * Deletes a student's medicine via "removeStudentMedicine". The medicine is identified only by the
 * student ID and medicine ID of the record given to setMedicineData. The reply body is ignored,
 * and its status is stored on that same record.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicineData;

import org.json.JSONObject;

/**
 * Controla a remoção de um remédio
 * */
public class DEMedicineRemove extends DEServiceCaller {
    private DEMedicineData medicine = new DEMedicineData();

    public DEMedicineRemove(Activity activity) {
        super(activity, "responsible", "removeStudentMedicine");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // setar dados
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        // Only the two IDs are sent, not the full record from save() that the add and update
        // callers send.
        jsonIn.put("idStudent", medicine.getIdStudent());
        jsonIn.put("idMedicine", medicine.getIdMedicine());

        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        medicine.setServiceResponse(serviceResponse);
    }

    public final DEMedicineData getMedicineData() {
        return medicine;
    }

    public final void setMedicineData(DEMedicineData medicineData) {
        // Replaces the default empty record. Without this call, the IDs sent come from a new
        // DEMedicineData.
        medicine = medicineData;
    }
}
