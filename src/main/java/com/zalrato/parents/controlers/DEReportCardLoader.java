/*
 * Loads a report card, made of an optional video reference and a list of cycles, each parsed by
 * DEReportCardCycle.load. The results stay in this object and are read through the getters once
 * the call finishes; before that the video is null and the cycle list is empty.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEReportCardCycle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEReportCardLoader extends DEServiceCaller {

	private ArrayList<DEReportCardCycle> cycles = new ArrayList<DEReportCardCycle>();
	private String reportCardVideo;
	
	
	public DEReportCardLoader(Activity activity) {
		super(activity, "responsible", "getReportCard");
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		JSONObject input = new JSONObject();
		input.put("registerCode", getRegisterCode());
		return input;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
    	if(response.isResponseOk()){
    		// The payload sits two levels deep, under data and then data again.
    		JSONObject jsonReportCard = data.getJSONObject("data").getJSONObject("data");
    		if(jsonReportCard.has("reportCardVideo")){
    			reportCardVideo = jsonReportCard.getString("reportCardVideo");
    		}else{
    			// A reply without the key yields an empty string rather than null.
    			reportCardVideo = "";
    		}
    		JSONArray jcycles =  jsonReportCard.getJSONArray("cycles");
    		// Cleared before refilling, so a repeated call replaces the cycles instead of
    		// appending; a failed reply keeps the previous ones.
    		cycles.clear();
			for (int i = 0; i < jcycles.length(); i++) {
				JSONObject jcycle = jcycles.getJSONObject(i);
				DEReportCardCycle dec = new DEReportCardCycle();
				dec.load(jcycle);
				cycles.add(dec);
			}
		}
	}

	public String getReportCardVideo() {
		return reportCardVideo;
	}

	/**
	 * Returns the live list, not a copy, so a caller holding it sees each later reload.
	 */
	public ArrayList<DEReportCardCycle> getCycles() {
		return cycles;
	}
}
