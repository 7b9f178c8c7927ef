/*
 * Represents one diary entry with a name, a status (type, name, value, icon), an optional time and
 * three flags: who fills it, whether its value changed and whether it is new. load and save use
 * the same JSON keys, so a saved object loads back the same. setStatusValue is the setter that
 * raises the changed flag.
 */
package com.zalrato.parents.models;

import com.zalrato.common.file.DEImage;

import org.json.JSONObject;

public class DEDiaryActivity {
    private int idActivity=0;
    private String name = null;
    private String statusType = null;
    private String statusName = null;
    private String statusValue = null;
    private String statusIcon = null;
    private String time=null;
    private DEImage image;
    private Boolean isNew = false;

    private boolean isFilledByResponsible = false;
    private boolean isValueChanged = false; // Se o responsável alterar o valor do dado de um determinado campo.


    public DEDiaryActivity() {
        this.image = new DEImage();
    }

    /**
     * name and the four status fields are required. idActivity and the three flags are optional
     * and default to 0 and false, while time is read only if present.
     */
    public void load(final JSONObject json) throws Exception{
        this.name = json.getString("name");
        this.statusType = json.getString("statusType");
        this.statusName = json.getString("statusName");
        this.statusValue = json.getString("statusValue");
        this.statusIcon = json.getString("statusIcon");
        this.idActivity = json.has("idActivity") ?  json.getInt("idActivity"): 0;
        this.isFilledByResponsible = json.has("isFilledByResponsible")? json.getBoolean("isFilledByResponsible"): false;
        this.isValueChanged = json.has("isValueChanged")? json.getBoolean("isValueChanged"): false;
        this.isNew = json.has("isNew")? json.getBoolean("isNew"): Boolean.FALSE;
        // time is overwritten only when the key is present, so a missing key keeps any earlier
        // value.
        if(json.has("time")){
            this.time = json.getString("time");
        }
    }

    public JSONObject save() throws Exception {
        JSONObject json = new JSONObject();

        json.put("name", this.name);
        json.put("statusType", this.statusType);
        json.put("statusName", this.statusName);
        json.put("statusValue", this.statusValue);
        json.put("statusIcon", this.statusIcon);
        json.put("idActivity",this.idActivity);
        json.put("isFilledByResponsible",this.isFilledByResponsible);
        json.put("isValueChanged",this.isValueChanged);
        json.put("isNew",this.isNew);
        // time is written only when set, which matches the optional read in load.
        if(time!=null){
            json.put("time",this.time);
        }

        return json;
    }

    public String getName(){
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }

    public DEImage getImage() {
        return image;
    }

    public void setImage(DEImage image) {
        this.image = image;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        // Raises isValueChanged only when the new value differs from the stored one. Setting the
        // old value back does not clear the flag; only setValueChanged(false) does.
        if(!this.statusValue.equals(statusValue)){
            isValueChanged=true;
        }
        this.statusValue = statusValue;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * True only when icon, name and value are all non-null and empty. Any null among them makes it
     * false.
     */
    public boolean isEmpty() {
        if (this.statusIcon != null && this.statusIcon.isEmpty())
            if (this.statusName != null && this.statusName.isEmpty())
                if (this.statusValue != null && this.statusValue.isEmpty())
                    return true;

        return false;
    }

    public int getIdActivity() {
        return idActivity;
    }

    public boolean isFilledByResponsible() {
        return isFilledByResponsible;
    }

    public boolean isValueChanged() {
        return isValueChanged;
    }

    public void setValueChanged(boolean valueChanged) {
        isValueChanged = valueChanged;
    }

    public Boolean isNew() {
        return isNew;
    }
}
