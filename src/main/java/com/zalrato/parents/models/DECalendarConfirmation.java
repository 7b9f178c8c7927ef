/*
 * Maps one student's confirmation for a calendar event to and from JSON with the keys idStudent,
 * name, isConfirmed and isNew.
 */
package com.zalrato.parents.models;

import org.json.JSONObject;

public class DECalendarConfirmation {

    private Integer idStudent;
    private String name;
    private Boolean isConfirmed;
    private Boolean isNew;

    /**
     * A missing or mistyped key makes the JSONObject getter throw; fields set before the failing
     * key keep their new values.
     */
    public void load(JSONObject data) throws Exception {
        setIdStudent(data.getInt("idStudent"));
        setName(data.getString("name"));
        setIsConfirmed(data.getBoolean("isConfirmed"));
        setIsNew(data.getBoolean("isNew"));
    }

    /**
     * Writes the same keys that load reads, so the output can be loaded back.
     */
    public JSONObject save() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idStudent", getIdStudent());
        data.put("name", getName());
        data.put("isConfirmed", isConfirmed());
        data.put("isNew", isNew());


        return data;
    }

    public final Integer getIdStudent() {
        return idStudent;
    }

    public final void setIdStudent(Integer idStudent) {
        this.idStudent = idStudent;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Boolean isConfirmed() {
        return isConfirmed;
    }

    public final void setIsConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    /**
     * Returns null until set or loaded, since the field is a boxed Boolean.
     */
    public final Boolean isNew() {
        return isNew;
    }

    public final void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }
}
