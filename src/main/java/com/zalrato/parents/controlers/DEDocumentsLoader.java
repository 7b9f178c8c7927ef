/*
 * Fetches the school documents for the register code. Each entry of the reply becomes a DEDocument
 * appended to the list that getDocuments returns.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEDocument;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDocumentsLoader extends DEServiceCaller {

    private ArrayList<DEDocument> documents = new ArrayList<DEDocument>();

    public ArrayList<DEDocument> getDocuments() {
        return documents;
    }

    public DEDocumentsLoader(Activity activity) {
        super(activity, "responsible", "getDocuments");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject serviceResult) throws Exception {
        // The documents array sits one level down, under data.data; getJSONObject and getJSONArray
        // throw if either level is missing.
        JSONObject data = serviceResult.getJSONObject("data");

        JSONArray jsonArray = data.getJSONArray("data");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // Each element becomes a new DEDocument filled by load, and the list keeps the reply's
            // order.
            DEDocument document = new DEDocument();
            document.load(jsonObject);

            documents.add(document);
        }
    }
}
