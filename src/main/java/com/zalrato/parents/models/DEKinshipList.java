/*
 * Keeps a list of kinship strings filled from a JSON array. Unlike the gate and medicine lists,
 * its service response starts as null until setServiceResponse is called.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DEKinshipList {
    private ArrayList<String> kinshipList = new ArrayList<String>();
    private DEServiceResponse serviceResponse;

    // Service Response - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    // List - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final ArrayList<String> getList() {
        return kinshipList;
    }

    public final void setList(ArrayList<String> kinshipList) {
        this.kinshipList = kinshipList;
    }

    // Add - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void add(String kinship) {
        kinshipList.add(kinship);
    }

    // Load - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void load(JSONArray json) throws Exception {
        // A null array leaves the current list as it is instead of clearing it.
        if (json == null) return;
        kinshipList.clear();
        for (int i=0; i<json.length(); i++) {
            // toString turns any element into text, so a number 3 is stored as "3".
            add(json.get(i).toString());
        }
    }
}
