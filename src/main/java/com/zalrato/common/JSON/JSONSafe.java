package com.zalrato.common.JSON;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leitura tolerante de um JSONObject: uma chave ausente, nula ou de outro tipo devolve um valor
 * padrão ("", 0, false, objeto ou lista vazia, timestamp nulo) em vez de lançar JSONException.
 */
public class JSONSafe {
	private final JSONObject json;

	public JSONSafe(JSONObject json) {
		// Um objeto nulo é lido como vazio, para encadear leituras de partes ausentes.
		this.json = (json == null) ? new JSONObject() : json;
	}

	public boolean has(String name) {
		return json.has(name);
	}

	public String getString(String name) throws JSONException {
		return json.optString(name, "");
	}

	public int getInt(String name) throws JSONException {
		return json.optInt(name, 0);
	}

	public boolean getBoolean(String name) throws JSONException {
		return json.optBoolean(name, false);
	}

	public double getDouble(String name) throws JSONException {
		return json.optDouble(name, 0.0);
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		JSONObject result = json.optJSONObject(name);
		return (result == null) ? new JSONObject() : result;
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		JSONArray result = json.optJSONArray(name);
		return (result == null) ? new JSONArray() : result;
	}

	/**
	 * Lê um texto no formato "yyyy-MM-dd HH:mm:ss[.f...]"; ausente ou em outro formato dá null.
	 */
	public Timestamp getTimestamp(String name) throws JSONException {
		try {
			return Timestamp.valueOf(json.optString(name, ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
