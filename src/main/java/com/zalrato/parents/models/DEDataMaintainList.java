/*
 * Wraps a list of DEDataMaintain that is built from, or written to, a JSON array. It keeps the
 * Context each element needs and an optional service response set by callers.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DEDataMaintainList {
    private Context                        context;
    private DEServiceResponse              serviceResponse;
    private ArrayList<DEDataMaintain>      dataMaintainList = new ArrayList<DEDataMaintain>();

    public DEDataMaintainList(Context context) {
        this.context = context;
    }

    public final DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse value) {
        this.serviceResponse = value;
    }

    public final ArrayList<DEDataMaintain> getList() {
        return this.dataMaintainList;
    }

    /**
     * Stores the given list itself, so later add and load calls change the caller's list.
     */
    public final void setList(final ArrayList<DEDataMaintain> value) {
        this.dataMaintainList = value;
    }

    public final void add(final DEDataMaintain value) {
        this.dataMaintainList.add(value);
    }

    /**
     * A null array returns early and keeps the current list. Otherwise the list is cleared and
     * refilled in array order. An element that fails to load stops the loop, leaving only the
     * elements before it.
     */
    public final void load(final JSONArray json) throws Exception {
        if (json == null)
            return;

        this.dataMaintainList.clear();
        for (int i=0; i<json.length(); i++) {
            final DEDataMaintain dataMaintain = new DEDataMaintain(context);
            dataMaintain.load(json.getJSONObject(i));
            this.add(dataMaintain);
        }
    }

    public final JSONArray save() throws Exception {
        JSONArray jsonArray = new JSONArray();

        for (DEDataMaintain dataMaintain : this.dataMaintainList) {
            jsonArray.put(dataMaintain.save());
        };

        return jsonArray;
    }

}
