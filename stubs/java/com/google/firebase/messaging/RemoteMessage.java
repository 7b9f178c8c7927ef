// Stand-in for Firebase, which these machines don't have.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: its data payload as string pairs. Made from the extras of the delivery
 * intent (FirebaseMessagingService) or by a test.
 */
public final class RemoteMessage {
	private final Map<String, String> data;

	/**
	 * Every extra whose value is not null becomes a data entry, as its text.
	 */
	public RemoteMessage(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value != null) {
				map.put(key, value.toString());
			}
		}
		this.data = Collections.unmodifiableMap(map);
	}

	public Map<String, String> getData() {
		return data;
	}
}
