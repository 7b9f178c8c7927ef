/*
 * Holds one classroom course with its teacher and the activities loaded from its "items" array,
 * each read through DEClassroomActivity.load.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEClassroomCourse {

    String                          name;
    String                          classTeacher;
    ArrayList<DEClassroomActivity>  items = new ArrayList<>();


    public final void load(JSONObject itemJSON) throws Exception {

        JSONSafe objectSafeJSON = new JSONSafe(itemJSON);

        this.name         = objectSafeJSON.getString("courseName");
        this.classTeacher = objectSafeJSON.getString("classTeacher");

        // Read straight from the JSONObject rather than through JSONSafe, so a missing "items" key
        // makes getJSONArray throw.
        JSONArray jsonArray = itemJSON.getJSONArray("items");
        int jsonLength = jsonArray.length();

        // Cleared so that a reload replaces the activities instead of adding to them.
        this.items.clear();

        for (int i = 0; i < jsonLength; i++) {
            JSONObject subItemJSON = jsonArray.getJSONObject(i);

            DEClassroomActivity subitem = new DEClassroomActivity();
            subitem.load(subItemJSON);
            this.items.add(subitem);

        }

    }


    public String getClassTeacher() {
        return classTeacher;
    }
    public String getName() {
        return name;
    }
    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public ArrayList<DEClassroomActivity> getItems() {
        return items;
    }
}
