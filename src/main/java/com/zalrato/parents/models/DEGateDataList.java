/*
 * Wraps an ordered list of gates with a service response, and converts the whole list to and from
 * a JSON array of gate objects. set and delete find an entry by idGate, compare with equals, and
 * act only on the first match; a gate whose id is not in the list leaves it unchanged. getList and
 * setList hand out and take the live list, so changes made through either are seen by every method
 * here.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DEGateDataList {
    private ArrayList<DEGateData> gateDataList = new ArrayList<DEGateData>();
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);

    // Service Response - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    // List - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final ArrayList<DEGateData> getList() {
        return gateDataList;
    }

    public final void setList(ArrayList<DEGateData> list) {
        gateDataList = list;
    }

    // Add - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void add(DEGateData gateData) {
        gateDataList.add(gateData);
    }

    // set - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void set(DEGateData gateData) {
        // Replaces the entry at the same index; nothing is added when no id matches.
        for (int i=0; i<getList().size(); i++) {
            if (getList().get(i).getIdGate().equals(gateData.getIdGate())) {
                getList().set(i, gateData);
                break;
            }
        }
    }

    // delete

    public final void delete(DEGateData gateData) {
        for (int i=0; i<getList().size(); i++) {
            if (getList().get(i).getIdGate().equals(gateData.getIdGate())) {
                // The break is needed because remove shifts later items down one index; only the
                // first gate with that id is removed.
                getList().remove(i);
                break;
            }
        }
    }

    // Load

    public final void load(JSONArray array) throws Exception {
        // Clears first, so a load replaces earlier contents; if an element fails to load, the list
        // keeps the gates read before it.
        gateDataList.clear();
        for (int i=0; i<array.length(); i++) {
            DEGateData gateData = new DEGateData();
            gateData.load(array.getJSONObject(i));
            add(gateData);
        }
    }

    // Save

    public final JSONArray save() throws Exception {
        JSONArray gatesArray = new JSONArray();
        for (DEGateData gateData : getList()) {
            gatesArray.put(gateData.save());
        }
        return gatesArray;
    }





}
