/*
 * Loads one student's medicines through the "responsible"/"getStudentMedicinesV2" service into a
 * DEMedicineDataList. The request and the load both read idStudent, so setIdStudent should be
 * called before the call runs.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEMedicineDataList;

import org.json.JSONObject;

public class DEMedicineDataLoader extends DEServiceCaller {

    /**
     * Defaults to 0, which is sent as is if no student was set.
     */
    private Integer idStudent = 0;
    private DEMedicineDataList medicineDataList = new DEMedicineDataList();

    public DEMedicineDataLoader(Activity activity) {
        super(activity, "responsible", "getStudentMedicinesV2");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject result = new JSONObject();
        result.put("registerCode", this.getRegisterCode());
        result.put("idStudent", this.idStudent);
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject dataJson) throws Exception {
        // Set before the success check, so a failed reply is still visible to callers of
        // getMedicineDataList.
        this.medicineDataList.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            // The list is loaded only on success, with the same student id that was sent.
            this.medicineDataList.load(this.idStudent, dataJson.getJSONObject("data"));
        }
    }

    public final DEMedicineDataList getMedicineDataList() {
        return this.medicineDataList;
    }

    public final void setIdStudent(Integer idStudent) {
        this.idStudent = idStudent;
    }

    public final Integer getIdStudent() {
        return this.idStudent;
    }

}
