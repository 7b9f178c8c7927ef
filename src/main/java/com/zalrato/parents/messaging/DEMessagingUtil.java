/*
 * Manages the Firebase Instance ID token that the app stores in user preferences.
 * checkPlayServicesAvailability either shows the Play Services error dialog or starts
 * generateToken on a background thread. deleteToken drops the current instance ID and then calls
 * generateToken. generateToken saves whichever token the task returns, and notifies the listener
 * only when a register code exists and the token differs from the stored one.
 */
package com.zalrato.parents.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.zalrato.common.preferences.DEUserPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class DEMessagingUtil {

    public interface PustTokenListener {
        void OnNewToken();
    }

    /**
     * deleteInstanceId blocks, so it runs on its own thread; if it throws, the stack trace is
     * printed and no new token is requested.
     */
    public static final void deleteToken(final Activity activity, final PustTokenListener listener) {
    
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    generateToken(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static final void generateToken(final Activity activity, final PustTokenListener listener) {
    
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete (Task<InstanceIdResult> task) {
                            
                            if (task.isSuccessful()) {
    
                                // Read before the save below so the comparison sees the previous
                                // token; if the fetched token equals it, the listener is not
                                // called.
                                String currentToken = DEUserPreferences.getMessagingToken(activity);
                                
                                // Get new Instance ID token
                                final String messagingToken = task.getResult().getToken();
                                DEUserPreferences.setMessagingToken(activity.getApplicationContext(), messagingToken);
        
                                // se não tem registro do usuário no sistema, sai e não faz nada
                                if (!DEUserPreferences.getRegisterCode (activity.getApplicationContext()).isEmpty()
                                        && !messagingToken.equals(currentToken)) {
                                    
                                    if(listener != null) {
                                        listener.OnNewToken();
                                    }
                                }
                            } else {
                                // On failure nothing is saved and the listener is not called.
                                Log.w("DEMessaging", "getInstanceId failed", task.getException());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1. VERIFICA SE PLAY SERVICE ESTÁ ATIVO
     * 2. GERA O TOKEN E SALVA NO PREFS
     */
    public static final int checkPlayServicesAvailability(final Activity activity) {
    
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
    
        if (resultCode != ConnectionResult.SUCCESS) {
            // 2000 is the request code for the resolution activity the dialog may launch; when the
            // dialog is null, nothing is shown.
            Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, 2000);
            if (dialog != null) {
                dialog.show();
            }
        } else {
        
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null listener means no callback; the method returns resultCode before the
                    // token is saved.
                    generateToken(activity, null);
                }
            }).start();
        }
        
        // Callers can compare the result with ConnectionResult.SUCCESS to know whether token
        // generation was started.
        return resultCode;
    }
}
