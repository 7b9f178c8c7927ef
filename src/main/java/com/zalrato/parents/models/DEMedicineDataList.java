/*
 * Holds a student's medicines together with the time limits that apply to them, and converts both
 * to and from one JSON object with medicineTimeLimits and studentMedicines keys. load stores the
 * student id first so each medicine it builds is tagged with it, then replaces the limit times and
 * the medicine list. save writes the same two keys back but not the student id itself, which
 * travels only inside each medicine.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DETime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DEMedicineDataList {
    private Integer idStudent = 0;
    /**
     * These public fields are changed directly by callers; save writes both under
     * medicineTimeLimits.
     */
    public boolean enableTimeLimits = false;
    public ArrayList<DETime> availableTimes = new ArrayList<>();
    private ArrayList<DEMedicineData> medicineDataList = new ArrayList<DEMedicineData>();
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);

    // Service Response - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    // List - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final ArrayList<DEMedicineData> getList() {
        return medicineDataList;
    }

    public final void setList(ArrayList<DEMedicineData> list) {
        medicineDataList = list;
    }

    // Add - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void add(DEMedicineData medicineData) {
        medicineDataList.add(medicineData);
    }

    // Load - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void load(Integer idStudent, JSONObject json) throws Exception {
        this.setIdStudent(idStudent);

        // medicineTimeLimits, its isEnabled and times, and studentMedicines are all required; a
        // missing key makes load throw partway through, with the fields read before it already
        // changed.
        JSONObject timeLimitsObj = json.getJSONObject("medicineTimeLimits");
        enableTimeLimits = timeLimitsObj.getBoolean("isEnabled");
        JSONArray timesArray = timeLimitsObj.getJSONArray("times");
        // availableTimes is cleared before reloading, so repeated loads do not accumulate times.
        availableTimes.clear();
        for(int i = 0; i < timesArray.length(); i++){
            availableTimes.add(new DETime(timesArray.getString(i)));
        }

        // The medicine list is also cleared before reloading, like availableTimes.
        medicineDataList.clear();
        JSONArray medicinesArray = json.getJSONArray("studentMedicines");
        for (int i=0; i<medicinesArray.length(); i++) {
            DEMedicineData medicineData = new DEMedicineData();
            // Each entry is a fresh DEMedicineData, so its time list starts empty before load
            // appends to it.
            medicineData.load(getIdStudent(), medicinesArray.getJSONObject(i));
            add(medicineData);
        }
    }

    // Save - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final JSONObject save() throws Exception {

        JSONObject json = new JSONObject();

        JSONObject medicineLimits = new JSONObject();
        medicineLimits.put("isEnabled", enableTimeLimits);

        JSONArray timeLimitsArray = new JSONArray();
        for (DETime serviceTime : availableTimes) {
            timeLimitsArray.put(serviceTime.toString());
        }
        medicineLimits.put("times", timeLimitsArray);
        // Example: with enableTimeLimits false and no times, this writes
        // {"isEnabled":false,"times":[]}.
        json.put("medicineTimeLimits", medicineLimits);

        JSONArray medicinesArray = new JSONArray();
        for (DEMedicineData medicineData : getList()) {
            medicinesArray.put(medicineData.save());
        }
        // Each medicine carries its own idStudent, so the list's student id reaches the output
        // only through these entries.
        json.put("studentMedicines", medicinesArray);

        return json;
    }

    // idStudent - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final Integer getIdStudent() {
        return idStudent;
    }

    public final void setIdStudent(Integer idStudent) {
        this.idStudent = idStudent;
    }
}
