/*
 * Keeps the cars of a response in a list that can be loaded from and saved to a JSON array, and
 * edited by car id. set and delete find a car by idCar and act only on the first match.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DECarDataList {

    private ArrayList<DECarData> carDataList = new ArrayList<>();
    private DEServiceResponse    serviceResponse = new DEServiceResponse(true);

    public DECarDataList() {}


    public final DEServiceResponse getServiceResponse() { return  this.serviceResponse; }
    public final void setServiceResponse(DEServiceResponse serviceResponse) { this.serviceResponse = serviceResponse; }



    public final ArrayList<DECarData> getList() {
        return carDataList;
    }
    /**
     * Keeps the caller's list object rather than a copy.
     */
    public final void setList(ArrayList<DECarData> carDataList) {
        this.carDataList = carDataList;
    }


    public final void add(DECarData carData) {
        this.carDataList.add(carData);
    }
    /**
     * Replaces the stored car that has the same idCar. If none matches, nothing is added and the
     * list stays as it was.
     */
    public final void set(DECarData carData) {
        for (int i=0; i<this.getList().size(); i++) {
            if (this.getList().get(i).getIdCar().equals(carData.getIdCar())) {
                this.getList().set(i, carData);
                break;
            }
        }
    }
    /**
     * Removes at most one car, the first with an equal idCar; the object passed in need not be the
     * stored one.
     */
    public final void delete(DECarData carData) {
        for (int i=0; i<this.getList().size(); i++) {
            if (this.getList().get(i).getIdCar().equals(carData.getIdCar())) {
                this.getList().remove(i);
                break;
            }
        }
    }

    public final void load(JSONArray carDataArray) throws Exception {
        // Cleared first, so a load replaces the list rather than appending to it.
        this.carDataList.clear();

        for (int i=0; i< carDataArray.length(); i++) {
            DECarData carData = new DECarData();
            carData.load(carDataArray.getJSONObject(i));
            add(carData);
        }
    }

    public final JSONArray save() throws Exception {

        JSONArray jsonList = new JSONArray();

        ArrayList<DECarData> carDataList = getList();

        for (DECarData carData : carDataList) {
            jsonList.put(carData.save());
        }

        return jsonList;
    }
}
