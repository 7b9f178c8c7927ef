// Stand-in for Firebase, which these machines don't have.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Hands out this installation's messaging token: a random one made on first use and kept in
 * SharedPreferences, so it stays the same until deleteInstanceId. Like Firebase, getInstance takes
 * no context; the running application is used. As in Firebase, each new token is handed on the
 * main thread to the app's service that takes ACTION_NEW_TOKEN in the manifest.
 */
public class FirebaseInstanceId {
	private static final String PREFERENCES = "com.google.firebase.iid.stand-in";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId instance;

	private final Context context;
	private final SharedPreferences preferences;

	private FirebaseInstanceId(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** One instance per running application, as Firebase keeps one per process. */
	public static synchronized FirebaseInstanceId getInstance() {
		Application application = currentApplication();
		if (instance == null || instance.context != application) {
			instance = new FirebaseInstanceId(application);
		}
		return instance;
	}

	private static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("No running application for FirebaseInstanceId", e);
		}
	}

	public synchronized Task<InstanceIdResult> getInstanceId() {
		String token = preferences.getString(KEY_TOKEN, null);
		if (token == null) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			if (!preferences.edit().putString(KEY_TOKEN, token).commit()) {
				return Task.forException(new IOException("Token could not be stored"));
			}
			final Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setPackage(context.getPackageName())
					.putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startService(newToken);
				}
			});
		}
		return Task.forResult(new InstanceIdResult(token));
	}

	/**
	 * Drops the token; the next getInstanceId makes a new one.
	 */
	public synchronized void deleteInstanceId() throws IOException {
		if (!preferences.edit().remove(KEY_TOKEN).commit()) {
			throw new IOException("Token could not be deleted");
		}
	}
}
