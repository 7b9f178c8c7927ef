/*
 * Base for one-off service calls defined by a subclass. The constructor fills serviceParameters
 * through fillServiceParameters, and the finished response is routed to onResponseOk or
 * onResponseError. It passes an empty callback, empty service names and a random 18-character tag,
 * and it always allows multiple threads.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.error.DEServiceError;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DEServiceGeneric extends DEServiceCaller {
	protected JSONObject serviceParameters = new JSONObject();
	private JSONException parameterError;


  protected static String getSaltString() {
    String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    StringBuilder salt = new StringBuilder();
    Random rnd = new Random();
    while (salt.length() < 18) { // length of the random string.
      // nextFloat lies in [0,1), so index runs from 0 to 35 across the 36 characters; for example,
      // 0.5 gives index 18.
      int index = (int) (rnd.nextFloat() * SALTCHARS.length());
      salt.append(SALTCHARS.charAt(index));
    }
    return salt.toString();
  }

  public DEServiceGeneric(Activity activity) {
		super(new DEServiceFragment.ServiceCallback() {
      @Override
      public void onServiceStart(DEServiceCaller caller) {
      }

      @Override
      public void onServiceCancel(DEServiceCaller caller) {
      }

      @Override
      public void onServiceFinish(DEServiceCaller caller) {
      }
    }, activity, "", "", getSaltString());
		// fillServiceParameters runs before the subclass's field initializers and constructor
		// body. Any subclass fields it reads are therefore still at their default values.
		try {
			// A parameter error is printed and kept; it is rethrown when the parameters are
			// requested.
			fillServiceParameters();
		} catch (JSONException e) {
			e.printStackTrace();
			parameterError = e;
		}
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		if (parameterError != null) {
			throw parameterError;
		}
		return serviceParameters;
	}

	@Override
	public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseData) throws Exception {
		if (serviceResponse.isResponseOk()) {
			onResponseOk(responseData);
		}
		else {
			onResponseError(serviceResponse.getServiceError());
		}
	}
	
	@Override
	public boolean isMultipleThreadsEnabled() {
		return true;
	}

	public abstract void fillServiceParameters() throws JSONException;
	public abstract void onResponseOk(JSONObject jsonResponse) throws Exception;
	public void onResponseError(DEServiceError serviceError) {};
}
