/*
 * Holds an enrollment document (id, version, title, content) that load and save convert to and
 * from JSON. Both use the key contents for the content field, so saved JSON loads back unchanged.
 * The service response is set only by callers.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEEnrollment {
    /**
     * Null until setServiceResponse is called; load and save leave it alone.
     */
    private DEServiceResponse   serviceResponse;
    private Integer             idDocument = 0;
    private String              version = "";
    private String              title = "";
    private String              content = "";

    /**
     * All four keys are required. A missing one throws and leaves any fields set before it already
     * updated.
     */
    public void load(final JSONObject json) throws Exception {
        this.setIdDocument(json.getInt("idDocument"));
        this.setVersion(json.getString("version"));
        this.setTitle(json.getString("title"));
        this.setContent(json.getString("contents"));
    }

    public JSONObject save() throws Exception {
        JSONObject json = new JSONObject();

        json.put("idDocument", this.getIdDocument());
        json.put("version", this.getVersion());
        json.put("title", this.getTitle());
        json.put("contents", this.getContent());

        return json;
    }

    public final DEServiceResponse getServiceResponse() { return this.serviceResponse; }
    public final void setServiceResponse(DEServiceResponse value) { this.serviceResponse = value; }

    public final Integer getIdDocument() { return this.idDocument; }
    public final void setIdDocument(Integer value) { this.idDocument = value; }

    public final String getVersion() { return this.version; }
    public final void setVersion(String value) { this.version = value; }

    public final String getTitle() { return this.title; }
    public final void setTitle(String value) { this.title = value; }

    public final String getContent() { return this.content; }
    public final void setContent(String value) { this.content = value; }
}
