/*
 * Saves each refreshed Firebase messaging token to user preferences and logs it. Then, on a
 * background thread, it re-runs login validation through the activity held in
 * DEMessagingService.currentReceiver, but only when a register code is stored.
 */
package com.zalrato.parents.messaging;

import android.app.Activity;

import com.zalrato.common.logger.DELogger;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.controlers.DELoginValidate;
import com.google.firebase.messaging.FirebaseMessagingService;

public class DEMessagingInstanceIdService extends FirebaseMessagingService {

    /**
     * Recupera o token atualizado.
     */
    @Override
    public void onNewToken (final String refreshedToken) {
    
        DEUserPreferences.setMessagingToken (this.getApplication().getApplicationContext(), refreshedToken);
        DELogger.info(this.getClass().getSimpleName(), "onTokenRefresh", "Refreshed token: " + refreshedToken);
    
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!DEUserPreferences.getRegisterCode (getApplicationContext()).isEmpty()) {
                    DEPushCallback receiver = DEMessagingService.currentReceiver;
                    // With no registered receiver, the new token is only written to preferences;
                    // the receiver must be an Activity for the cast below.
                    if (receiver != null) {
                        new DELoginValidate ((Activity) receiver).doCallService();
                    }
                }
            }
        }).start();
    }

}
