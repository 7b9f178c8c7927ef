// Stand-in for Firebase, which these machines don't have.
package com.google.firebase.iid;

/**
 * The messaging token handed out by FirebaseInstanceId.
 */
public final class InstanceIdResult {
	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
