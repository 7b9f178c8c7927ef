package com.zalrato.parents.models;

import org.json.JSONObject;

/**
 * A medicine presentation (drops, tablet...) from responsible.getMedicinePresentations. toString
 * gives the name, which the presentation spinner shows.
 */
public class DEMedicinePresentation {
    private Integer id = 0;
    private String name = "";

    public DEMedicinePresentation() {
    }

    public DEMedicinePresentation(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public final void load(JSONObject json) throws Exception {
        this.id = json.getInt("idPresentation");
        this.name = json.getString("presentationName");
    }

    public final JSONObject save() throws Exception {
        JSONObject json = new JSONObject();
        json.put("idPresentation", id);
        json.put("presentationName", name);
        return json;
    }

    public final Integer getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
