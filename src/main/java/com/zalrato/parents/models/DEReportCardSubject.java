/*
 * Builds a named report-card subject from JSON, turning each element of its items array into a
 * DEReportCardItem in array order, with only the first item flagged as first.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEReportCardSubject {
	 String name;
	 ArrayList<DEReportCardItem> items = new ArrayList<DEReportCardItem>();
	 public void load(JSONObject jsonObject) throws JSONException{
		 name = jsonObject.getString("name");
		 // Reloading replaces the old items instead of adding to them.
		 items.clear();
		 JSONArray jsonArray = jsonObject.getJSONArray("items");
		 int n = jsonArray.length();
		 boolean isFirstItem = true;
		 for (int i = 0 ; i < n; i++){
			 JSONObject jsonItem = jsonArray.getJSONObject(i);
			 DEReportCardItem item = new DEReportCardItem();
			 // The flag is true only for index 0, and every later item gets false.
			 item.setFirstItem(isFirstItem);
			 isFirstItem = false;
			 item.load(jsonItem);
			 items.add(item);
		 }
	 }
	 public ArrayList<DEReportCardItem> getItems(){
		 return items;
	 }
	 public String getName(){
		 return name;
	 }
}
