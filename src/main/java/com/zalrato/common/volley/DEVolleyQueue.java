/*
 * A process-wide holder for one Volley RequestQueue that sends encrypted POST requests to the
 * service gateway. getInstance creates the holder once and prepares DECriptonico at that point,
 * before any request is built. doPost encrypts the body, decrypts and parses the reply as JSON,
 * and reports to a DEVolleyCallback. Decrypt or parse failures, errors and exceptions thrown while
 * handling a response all end in onRequestError. Requests carry a tag so that callers can cancel
 * them in groups or all at once.
 */
package com.zalrato.common.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.zalrato.common.cripto.DECriptonico;
import com.zalrato.common.services.DEConnectionManager;
import com.zalrato.common.util.DEDateTime;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DEVolleyQueue {

	private static DEVolleyQueue mInstance	= null;
	private RequestQueue mRequestQueue		= null;

	private DEVolleyQueue(Context context) {
		mRequestQueue = getRequestQueue(context);
	}

	/**
	 * Only the Context from the first call is used to create the queue; later calls ignore theirs.
	 */
	public static synchronized DEVolleyQueue getInstance(Context context) throws Exception{
		if (mInstance == null) {
			mInstance = new DEVolleyQueue(context);
			DECriptonico.prepare();
		}
		return mInstance;
	}

	/**
	 * Uses the application context, so the queue does not keep an activity alive.
	 */
	public RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}

	public void cancelRequestsByTag(Context context, final Object tag) {
		getRequestQueue(context).cancelAll(tag);
	}

	public void cancelAllRequests(Context context) {
		// The filter accepts every request, so every pending request is cancelled whatever its
		// tag.
		getRequestQueue(context).cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}			
		});
	}

	/**
	 * Results reach the callback through Volley's delivery on the main thread; cancelled requests
	 * are not delivered.
	 */
	public void doPost(
			final Context context, 
			String url, 
			final String data, 
			Object tag,
			final Request.Priority priority,			
			final DEVolleyCallback volleyCallback) throws Exception {

		// The caller's url goes through DEConnectionManager.getGatewayAddress before use.
		Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, DEConnectionManager.getGatewayAddress(url), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					notifyOnErrorResponse(error, volleyCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}) {
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					// The reply body is decrypted and read as text in the platform default charset
					// before being parsed as JSON.
					String responseStr = new String(DECriptonico.decryptByteArray(response.data));

					return Response.success(
							new JSONObject(responseStr), 
							HttpHeaderParser.parseCacheHeaders(response)
					);
				} catch (Exception e) {
					e.printStackTrace();
					// Returning an error makes Volley call the error listener, so the callback
					// gets onRequestError for the resulting ParseError.
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(JSONObject response) {
				// If getServiceResponse or the callback throws, the exception is sent on to
				// onRequestError.
				try {
					notifyOnResponse(response, volleyCallback);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						notifyOnErrorResponse(e, volleyCallback);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					// The JSON text is sent encrypted, which is why the content type is raw
					// octet-stream.
					return DECriptonico.encryptByteArray(data.getBytes()); 
				} catch (Exception uee) {
					VolleyLog.wtf("Unable to get the encrypted bytes of the request body");
					uee.printStackTrace();
					return null;
				}
			}
	
			@Override
			public Priority getPriority() {
				return priority;
			}
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return buildHeaders();
			}

			@Override
			public String getBodyContentType() {
				 return "application/octet-stream";
			}
		};

		// Volley adds timeout × multiplier after each retry, so with 1.0 the four attempts time
		// out after 30, 60, 120 and 240 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F)); 
		request.setTag(tag);
		doRequest(context, request);
	}
	
	private Map<String, String> buildHeaders() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Every request carries the device time zone from DEDateTime in the Accept-Timezone
		// header.
		map.put("Accept-Timezone", new DEDateTime().getTimezone());
		return map;
	}

	private <T>void doRequest(Context context, Request<T> request) {
		getRequestQueue(context).add(request);
	}

	private void notifyOnResponse(JSONObject response, DEVolleyCallback networkRequestCallback) throws Exception {
		if (networkRequestCallback != null) {
			networkRequestCallback.onRequestResponse(DEConnectionManager.getServiceResponse(response), response);
		}
	}

	/**
	 * The error is logged even with no callback; a null callback means failures are only printed.
	 */
	private void notifyOnErrorResponse(Exception error, DEVolleyCallback networkRequestCallback) throws Exception {
		error.printStackTrace();
		if (networkRequestCallback != null) 
			networkRequestCallback.onRequestError(error);
	}
	
}
