package com.zalrato.parents.volley;

import android.content.Context;
import android.location.Location;

import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.common.volley.DEVolleyRequest;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

/**
 * Envia a posição atual da viagem em andamento (geoLocationService.sendLocation).
 */
public class DELocationSend extends DEVolleyRequest {
	private Location location;

	public DELocationSend() {
		super("geoLocationService", "sendLocation");
	}

	public void post(Context context, Location location, DEVolleyCallback networkRequestCallback) throws Exception {
		this.location = location;
		post(context, networkRequestCallback);
	}

	@Override
	protected JSONObject getData(Context context) throws Exception {
		JSONObject data = new JSONObject();
		data.put("idTrip", DELogin.getTripId(context));
		data.put("latitude", location.getLatitude());
		data.put("longitude", location.getLongitude());
		data.put("accuracy", location.getAccuracy());
		return data;
	}
}
