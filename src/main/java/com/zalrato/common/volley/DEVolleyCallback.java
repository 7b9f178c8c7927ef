package com.zalrato.common.volley;

import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

/**
 * Retorno de uma chamada feita pelo DEVolleyQueue: a resposta já decifrada ou o erro.
 */
public interface DEVolleyCallback {
	void onRequestResponse(DEServiceResponse response, JSONObject jsonResult) throws Exception;

	void onRequestError(Exception error) throws Exception;
}
