/*
 * Holds a diary as a list of groups, each with its activities, and converts it to and from JSON
 * under the diaryGroups key. It also answers two questions across all groups: which activities a
 * responsible filled and changed, and whether any activity is filled by a responsible.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDiary {
    private ArrayList<DEDiaryGroup>     diaryGroups;
    private DEServiceResponse serviceResponse;

    public DEDiary() {
        diaryGroups = new ArrayList<DEDiaryGroup>();
        // A new diary carries a response built with true, so getServiceResponse returns non-null
        // before any setter runs.
        serviceResponse = new DEServiceResponse(true);
    }

    /**
     * A diaryGroups array must be present. A missing key throws after the groups were already
     * cleared, leaving the diary empty.
     */
    public void load(final JSONObject json) throws Exception {
        diaryGroups.clear();

        JSONArray jsonArray = json.getJSONArray("diaryGroups");
        for (int i=0; i<jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DEDiaryGroup diaryGroup = new DEDiaryGroup();
            diaryGroup.load(jsonObject);
            diaryGroups.add(diaryGroup);
        }
    }

    public JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArrayDiary = new JSONArray();

        for (DEDiaryGroup diaryGroup : diaryGroups) {
            JSONObject json = diaryGroup.save();
            jsonArrayDiary.put(json);
        }

        jsonObject.put("diaryGroups", jsonArrayDiary);

        return jsonObject;
    }

    public DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public void setServiceResponse(DEServiceResponse value) {
        this.serviceResponse = value;
    }

    public ArrayList<DEDiaryGroup> getDiaryGroups() {
        return this.diaryGroups;
    }

    public void setDiaryGroups(ArrayList<DEDiaryGroup> value) {
        this.diaryGroups = value;
    }

    /**
     * Returns only activities that have both flags set, in group order and then activity order.
     * For example, an activity filled by a responsible but not changed is skipped.
     */
    public ArrayList<DEDiaryActivity> getChangedActivities(){
        ArrayList<DEDiaryActivity> activities = new ArrayList<>();
        for (DEDiaryGroup diaryGroup : getDiaryGroups()) {
            for (DEDiaryActivity activity : diaryGroup.getActivityList()) {
                if(activity.isFilledByResponsible() && activity.isValueChanged()){
                    activities.add(activity);
                }
            }
        }
        return  activities;
    }

    /**
     * Stops at the first activity filled by a responsible. A diary with no groups, or only empty
     * groups, gives false.
     */
    public Boolean isFilledByResponsible() {
        for (DEDiaryGroup diaryGroup : diaryGroups) {
            for (DEDiaryActivity diaryActivity : diaryGroup.getActivityList()) {
                if (diaryActivity.isFilledByResponsible()) {
                    return true;
                }
            }
        }
        return false;
    }
}
