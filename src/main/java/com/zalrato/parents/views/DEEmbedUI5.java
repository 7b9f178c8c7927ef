/*
 * Hosts the Cordova web app and forwards push notifications into it. On create it can send the
 * task to the background, and it can append an initialView extra to launchUrl as a hash route. It
 * registers itself with DEMessagingService as the push receiver while it is in the foreground.
 * Each push becomes a JSON object that is delivered on the UI thread to the callback context
 * stored by setNotificationCallBackContext (DEPushPlugin, when the web app asks for pushes), so that
 * callback must be set before a push arrives.
 */
package com.zalrato.parents.views;

import android.os.Bundle;

import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class DEEmbedUI5 extends CordovaActivity implements DEPushCallback{
	CallbackContext notificationCallBackContext;
	
	public void setNotificationCallBackContext(CallbackContext notificationCallBackContext) {
		this.notificationCallBackContext = notificationCallBackContext;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {        
	        if (bundle.getBoolean("cdvStartInBackground", false))
	        	moveTaskToBack(true);
	        
	        String view = bundle.getString("initialView");
	        
	        // An initialView of "grades" turns launchUrl into launchUrl + "#grades"; a null or
	        // empty value leaves it unchanged.
	        if (view != null && !view.isEmpty())
	        	launchUrl += "#" + view;
	        	
        	// Registration here happens only when extras exist; onResume registers unconditionally
        	// anyway.
        	DEMessagingService.currentReceiver = this;
        }
        
        loadUrl(launchUrl);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is cleared only if it is still this instance, so a receiver registered by
		// another activity since then is left in place.
		if (DEMessagingService.currentReceiver == this)
			DEMessagingService.currentReceiver = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DEMessagingService.currentReceiver = this;
	}

	@Override
	public void onPushNotification(RemoteMessage remoteMessage) {		
		try 
		{
			final JSONObject notificationJSON = new JSONObject();
			notificationJSON.put("command", Integer.parseInt(remoteMessage.getData().get("command")));
			// "parameters" holds the whole data map, including the raw command string parsed
			// above.
			notificationJSON.put("parameters", new JSONObject(remoteMessage.getData()));
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, notificationJSON);
					// Keeping the callback lets the same JavaScript callback receive every later
					// notification, not just the first.
					pluginResult.setKeepCallback(true);
					CallbackContext callbackContext = notificationCallBackContext;
					if (callbackContext != null)
						callbackContext.sendPluginResult(pluginResult);
				}
			});
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
