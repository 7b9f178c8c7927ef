/*
 * Carries one school document's title, MIME type, link, URL, text, file name, id and read flag,
 * all filled from JSON through JSONSafe. The read flag is the only value a caller can change
 * afterwards.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import org.json.JSONObject;

public class DEDocument {
    /**
     * These fields stay null, false or 0 until load runs.
     */
    private String mimeType;
    private String title;
    private String documentLink;
    private String documentText;
    private String fileName;
    private boolean isRead;

    private String documentURL;
    private int idSchoolDocument;

    public DEDocument() {
        super();
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDocumentURL() { return this.documentURL; }

    public String getDocumentLink() {
        return this.documentLink;
    }

    public String getDocumentText() {
        return this.documentText;
    }

    public boolean isRead() { return this.isRead; }

    public String getFileName() { return this.fileName; }

    /**
     * Overwrites every field on each call, so nothing from an earlier load survives.
     */
    public final void load(final JSONObject json) throws Exception {
        final JSONSafe jsonSafe = new JSONSafe(json);

        this.title = jsonSafe.getString("title");
        this.mimeType = jsonSafe.getString("mimeType");
        this.documentLink = jsonSafe.getString("documentLink");
        this.documentURL = jsonSafe.getString("documentURL");
        this.documentText = jsonSafe.getString("documentText");
        this.isRead = jsonSafe.getBoolean("isRead");
        this.idSchoolDocument = jsonSafe.getInt("idSchoolDocument");
        this.fileName = jsonSafe.getString("fileName");
    }

    public void setIsRead(boolean value) {
        this.isRead = value;
    }

    public int getIdSchoolDocument() {
        return this.idSchoolDocument;
    }
}
