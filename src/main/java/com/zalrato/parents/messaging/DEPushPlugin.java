/*
 * The Cordova plugin through which the web app in DEEmbedUI5 asks for the pushes: its
 * onNotification action hands the call's CallbackContext to the activity, which sends every push
 * to it while it is in front. Registered as PushNotification in res/xml/config.xml.
 */
package com.zalrato.parents.messaging;

import com.zalrato.parents.views.DEEmbedUI5;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class DEPushPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        if (!"onNotification".equals(action))
            return false;

        ((DEEmbedUI5) cordova.getActivity()).setNotificationCallBackContext(callbackContext);
        return true;
    }
}
