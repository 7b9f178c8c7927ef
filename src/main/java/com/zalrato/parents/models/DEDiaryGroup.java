/*
 * Groups diary activities under a name, read from and written to JSON as groupName plus an
 * activities array. Each element of the array is handled by DEDiaryActivity's own load and save.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDiaryGroup {
    private String name=null;
    private ArrayList<DEDiaryActivity> activityList;
    public DEDiaryGroup() {
        activityList = new ArrayList<DEDiaryActivity>();
    }
    /**
     * Clears first, so reloading replaces the activities. groupName and activities must both be
     * present, and a failure after the clear leaves the list empty or partly filled.
     */
    public void load(final JSONObject json) throws Exception{
        activityList.clear();

        this.name = json.getString("groupName");

        JSONArray jsonArrayActivity = json.getJSONArray("activities");

        for (int i=0; i<jsonArrayActivity.length(); i++) {
            JSONObject jsonObjectActivity = jsonArrayActivity.getJSONObject(i);
            DEDiaryActivity diaryActivity = new DEDiaryActivity();
            diaryActivity.load(jsonObjectActivity);
            activityList.add(diaryActivity);
        }
    }
    public JSONObject save() throws Exception{

        JSONObject json = new JSONObject();
        json.put("groupName",this.name);

        JSONArray jsonArrayActivity = new JSONArray();

        for (DEDiaryActivity diaryActivity : activityList) {
            JSONObject jsonObjectActivity= diaryActivity.save();
            jsonArrayActivity.put(jsonObjectActivity);

        }

        json.put("activities",jsonArrayActivity);

        return json;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<DEDiaryActivity> getActivityList() {
        return activityList;
    }

    /**
     * Stores the given list itself, and DEDiary later reads that same list through
     * getActivityList.
     */
    public void setActivityList(ArrayList<DEDiaryActivity> activityList) {
        this.activityList = activityList;
    }
}
