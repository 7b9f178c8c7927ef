package com.zalrato.parents.volley;

import android.content.Context;

import com.zalrato.common.volley.DEVolleyRequest;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

/**
 * Encerra a viagem em andamento ao chegar ao portão (geoLocationService.endTrip).
 */
public class DELocationEnd extends DEVolleyRequest {

	public DELocationEnd() {
		super("geoLocationService", "endTrip");
	}

	@Override
	protected JSONObject getData(Context context) throws Exception {
		JSONObject data = new JSONObject();
		data.put("idTrip", DELogin.getTripId(context));
		return data;
	}
}
