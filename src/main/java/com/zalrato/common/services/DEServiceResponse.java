/*
 * Holds the outcome of a service call: a success flag and an optional DEServiceError, saved to and
 * loaded from JSON under the keys "response" and "serviceError". setServiceError keeps the two
 * consistent, marking success exactly when the error is null.
 */
package com.zalrato.common.services;

import com.zalrato.common.error.DEServiceError;

import org.json.JSONObject;

public class DEServiceResponse {
	private Boolean response = false;
	private DEServiceError serviceError;


	public DEServiceResponse(Boolean response) {
		this.response = response;
	}

	public DEServiceResponse(JSONObject jsonData) {
		// Load failures are printed and swallowed. This leaves response false, or whatever load
		// had already set before the failure.
		try {
			load(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  public DEServiceResponse(DEServiceError serviceError) {
    this.response = false;
    this.serviceError = serviceError;
  }

	public final Boolean isResponseOk() {
		return response;
	}
	public final void setResponse(Boolean response) {
		this.response = response;
	}
	public final DEServiceError getServiceError() {
		return serviceError;
	}
  public final void setServiceError(DEServiceError serviceError) {
    setResponse(serviceError == null);
    this.serviceError = serviceError;
  }


	public final JSONObject save() throws Exception {
		JSONObject jsonData = new JSONObject();
		jsonData.put("response", response);

		jsonData.put("serviceError", serviceError.save());

		return jsonData;
	}

	public final void load(JSONObject jsonData) throws Exception {
		// Both keys are required; getBoolean and getJSONObject throw if either is missing.
		response = jsonData.getBoolean("response");

		serviceError = new DEServiceError(jsonData.getJSONObject("serviceError"));
	}
}
