/*
 * Keeps an ordered list of car colors, filled either from JSON or from the built-in color ids with
 * their resources. save writes the current list in its present order.
 */
package com.zalrato.parents.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public final class DECarColorList {
    private ArrayList<DECarColor> carColorList = new ArrayList<>();

    public final ArrayList<DECarColor> getList() {
        return carColorList;
    }
    /**
     * Stores the caller's list object itself, so later changes on either side are shared.
     */
    public final void setList(ArrayList<DECarColor> carColorList) {
        this.carColorList = carColorList;
    }


    public final void add(DECarColor carColor) {
        this.carColorList.add(carColor);
    }


    public final void load(JSONArray carColorArray) throws Exception {
        // Cleared first, so a load replaces the list.
        this.carColorList.clear();

        for (int i=0; i< carColorArray.length(); i++) {
            DECarColor carColor = new DECarColor();
            carColor.load(carColorArray.getJSONObject(i));
            add(carColor);
        }
    }

    public final JSONArray save() throws Exception {

        JSONArray jsonList = new JSONArray();

        ArrayList<DECarColor> carColorList = getList();

        for (DECarColor carColor : carColorList) {
            jsonList.put(carColor.save());
        }

        return jsonList;
    }


    /**
     * Appends the eleven built-in colors to whatever the list already holds, then sorts the whole
     * list by display name.
     */
    public final void init(Context context) {
        for (String colorId : getAllColors()) {
            add(new DECarColor(colorId, context));
        }
        Collections.sort(carColorList);
    }

    /**
     * These ids also serve as the suffix of the drawable and string resource names that DECarColor
     * looks up.
     */
    private ArrayList<String> getAllColors() {
        ArrayList<String> colorInternalList = new ArrayList<>();
        colorInternalList.add("black");
        colorInternalList.add("blue");
        colorInternalList.add("gray");
        colorInternalList.add("green");
        colorInternalList.add("orange");
        colorInternalList.add("pink");
        colorInternalList.add("purple");
        colorInternalList.add("red");
        colorInternalList.add("white");
        colorInternalList.add("yellow");
        colorInternalList.add("gold");

        return colorInternalList;
    }
}
