/*
 * Describes one medicine for a student: name, dose, presentation, start and end dates, a list of
 * DETime values and an attached image, with JSON conversion both ways. load fills the object from
 * a server record and tags it with a student id passed in. save builds the outgoing object,
 * including idStudent and, when there is an image, its media id. loadID takes only the id from a
 * response, so a record can get its server id after creation. The service response starts as
 * successful.
 */
package com.zalrato.parents.models;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEMedicineData {
    /**
     * 0 means no id yet; save leaves idMedicine out while it is 0.
     */
    private Integer idStudent = 0, idMedicine = 0;
    private DEMedicinePresentation presentation;
    private String name = "";
    private String dose = "";
    private DEDate startDate = new DEDate();
    private DEDate endDate = new DEDate();
    private ArrayList<DETime> timeList = new ArrayList<DETime>();
    private DEImage image = new DEImage();
    private String mediaURL = "";
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);

    public DEMedicineData() {
        presentation = new DEMedicinePresentation();
    }

    public final void load(Integer idStudent, JSONObject json) throws Exception {
        this.setIdStudent(idStudent);
        // idMedicine is optional in the input and becomes 0 when absent.
        this.setIdMedicine(json.has("idMedicine") ? json.getInt("idMedicine") : 0);
        this.setName(json.getString("medicineName"));
        this.setDose(json.getString("dose"));
        // The presentation is rebuilt from its id and name on every load, replacing the one made
        // in the constructor.
        this.setPresentation(new DEMedicinePresentation(json.getInt("idPresentation"), json.getString("presentationName")));
        this.setStartDate(new DEDate(json.getString("startDate")));
        this.setEndDate(new DEDate(json.getString("endDate")));
        // mediaURL has no setter, so this is the only place it changes; an absent key gives "".
        this.mediaURL = json.has("mediaURL") ? json.getString("mediaURL") : "";
        // Only the media id is read; the image object otherwise keeps its defaults.
        if (json.has("idMedia")) this.image.setIdMedia(json.getInt("idMedia"));

        // Times are appended with addTime and the list is not cleared here, so loading twice into
        // one object keeps both sets; DEMedicineDataList uses a fresh instance for each entry.
        JSONArray timesArray = json.getJSONArray("times");
        for(int i = 0; i < timesArray.length(); i++){
            this.addTime(new DETime(timesArray.getString(i)));
        }
    }

    /**
     * Reads only idMedicine, which must be present; every other field keeps its value.
     */
    public final void loadID(JSONObject json) throws Exception {
        this.setIdMedicine(json.getInt("idMedicine"));
    }

    public final JSONObject save() throws Exception {
        JSONObject json = new JSONObject();
        json.put("idStudent", getIdStudent());
        // Example: a new medicine with idMedicine 0 is saved without the key, and once loadID sets
        // it to 42 the key is written.
        if (idMedicine != 0) json.put("idMedicine" , getIdMedicine());
        json.put("medicineName", getName());
        json.put("dose", getDose());
        json.put("idPresentation", getPresentation().getId());
        json.put("presentationName", getPresentation().getName());
        json.put("startDate", getStartDate().toString());
        json.put("endDate", getEndDate().toString());
        json.put("mediaURL", mediaURL);
        JSONArray timesArray = new JSONArray();
        for(DETime time : getTimeList()){
            // Each time is written as the text from its toString.
            timesArray.put(time.toString());
        }
        json.put("times", timesArray);

        // image starts non-null, so mimeType and idMedia are written unless setImage(null) was
        // called.
        if (image != null) {
            json.put("mimeType", "image/jpeg");
            json.put("idMedia", image.getIdMedia());
        }

        return json;
    }

    // Service Response - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    // idStudent - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final Integer getIdStudent() {
        return idStudent;
    }

    public final void setIdStudent(Integer idStudent) {
        this.idStudent = idStudent;
    }

    // idMedicine - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final Integer getIdMedicine() {
        return idMedicine;
    }

    public final void setIdMedicine(Integer idMedicine) {
        this.idMedicine = idMedicine;
    }

    // presentation - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEMedicinePresentation getPresentation() {
        return presentation;
    }

    public final void setPresentation(DEMedicinePresentation presentation) {
        this.presentation = presentation;
    }

    // Name - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    // Dose - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final String getDose() {
        return dose;
    }

    public final void setDose(String dose) {
        this.dose = dose;
    }

    // Start Date and End Date- - - - - - - - - - - - - - - - - - - - - - -

    public final DEDate getStartDate() {
        return startDate;
    }

    public final void setStartDate(DEDate startDate) {
        this.startDate = startDate;
    }

    public final DEDate getEndDate() {
        return endDate;
    }

    public final void setEndDate(DEDate endDate) {
        this.endDate = endDate;
    }

    // Time - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final ArrayList<DETime> getTimeList() {  return timeList; }

    public final void addTime(DETime time) {
        timeList.add(time);
    }

    public final void clearTimeList() {timeList.clear();  }

    // Image - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEImage getImage() {
        return image;
    }

    public final void setImage(DEImage image) {
        this.image = image;
    }

    // mediaURL - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getMediaURL() {
        return mediaURL;
    }
}
