/*
 * Tells the responsible service that a school document was viewed, sending its idSchoolDocument
 * with the register code. The document is fixed at construction and the reply is ignored.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEDocument;

import org.json.JSONObject;

public class DEDocumentRecordView extends DEServiceCaller {

    /**
     * Package-visible; only its id is read, when the request is built.
     */
    DEDocument document;

    public DEDocumentRecordView(Activity activity, DEDocument document) {
        super(activity, "responsible", "recordViewDocument");

        this.document = document;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());
        jsonResult.put("idSchoolDocument", document.getIdSchoolDocument());

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {
    }
}
