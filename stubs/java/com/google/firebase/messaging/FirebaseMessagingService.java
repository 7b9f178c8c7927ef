// Stand-in for Firebase, which these machines don't have.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push services. A message is delivered by starting the service with
 * ACTION_MESSAGING_EVENT and the data as extras; a new token with ACTION_NEW_TOKEN and the
 * "token" extra. The callbacks do nothing unless overridden, as in Firebase.
 */
public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	public static final String EXTRA_TOKEN = "token";

	public void onMessageReceived(RemoteMessage message) {
		// Overridden by the app's service.
	}

	public void onNewToken(String token) {
		// Overridden by the app's service.
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				String token = intent.getStringExtra(EXTRA_TOKEN);
				if (token != null) {
					onNewToken(token);
				}
			} else if (ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
				onMessageReceived(new RemoteMessage(intent.getExtras()));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
