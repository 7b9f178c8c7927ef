/*
 * A base class for one remote service call, named by a class and a method string given to the
 * constructor. post wraps the parameters in a JSON object holding class, method and parameters,
 * and adds the registerCode from DEUserPreferences to the parameters. It then hands the JSON text
 * to DEVolleyQueue.doPost, using the address, priority and tag that subclasses may override.
 */
package com.zalrato.common.volley;

import android.content.Context;

import com.android.volley.Request;
import com.zalrato.common.preferences.DEUserPreferences;

import org.json.JSONObject;

public abstract class DEVolleyRequest {

	private String serviceClassName	= null;
	private String serviceMethodName= null;
	
	public DEVolleyRequest(String className, String methodName) {
		serviceClassName 	= className;
		serviceMethodName = methodName;
	}
	
	
	protected String getServiceBaseAddress() {
		return "https://service.example/";
	}
	protected String getServicePath() {
		return "services/gateway.php";
	}
	
	
	/* HELPERS METHODS */
	protected String getServiceAddress() {
		// The target URL is the base address followed by the path; overriding either one redirects
		// the call.
		return getServiceBaseAddress().concat(getServicePath());
	}
	protected String getServiceTag() {
		// The tag is the subclass's simple name, so cancel stops the pending requests of every
		// instance of that subclass.
		return getClass().getSimpleName();
	}
	protected Request.Priority getPriority() {
		return Request.Priority.NORMAL;
	}

	protected JSONObject getParameters(Context context) throws Exception {
		JSONObject jParameters= null;
		// The two-argument post adds registerCode again to the same object; the second put
		// overwrites the first with the same value.
		jParameters = getAuthenticationParameters(context, new JSONObject());
		jParameters.put("data", getData(context));
		return jParameters;
	}
	protected JSONObject getData(Context context) throws Exception {
		JSONObject jData= new JSONObject();
		// Subclasses with no payload send {"nodata": true}.
		jData.put("nodata", true);
		return jData;
	}
	protected void cancel(Context context) throws Exception{
		DEVolleyQueue.getInstance(context).cancelRequestsByTag(context, getServiceTag());
	}	
	protected JSONObject getAuthenticationParameters(Context context, JSONObject jParameters) throws Exception {
		jParameters.put("registerCode", DEUserPreferences.getRegisterCode(context));
		return jParameters;
	}

	
	public void post(
			Context context, 
			JSONObject jParameters, 
			DEVolleyCallback networkRequestCallback) throws Exception {
		
		JSONObject jWrapper = new JSONObject();
		jWrapper.put("class", 	this.serviceClassName);
		jWrapper.put("method", 	this.serviceMethodName);

		// The caller's JSONObject gets registerCode added in place and is then embedded as
		// parameters.
		jWrapper.put("parameters", getAuthenticationParameters(context, jParameters));
		
		DEVolleyQueue.getInstance(context).doPost(
				context, 
				getServiceAddress(), 
				jWrapper.toString(), 
				getServiceTag(), 
				getPriority(), 
				networkRequestCallback);
	}
	
	public void post(Context context, DEVolleyCallback networkRequestCallback) throws Exception {
		post(context, getParameters(context), networkRequestCallback);
	}	
	
}
