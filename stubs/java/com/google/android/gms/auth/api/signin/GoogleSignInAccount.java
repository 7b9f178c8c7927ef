// Stand-in for Google Play services, which these machines don't have.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

/**
 * A signed-in Google account, read from the extras of the sign-in result intent: an account is
 * there when "idToken" or "email" is set ("idToken" is null for an account signed in without it).
 */
public class GoogleSignInAccount {
	static final String EXTRA_ID_TOKEN = "idToken";
	static final String EXTRA_EMAIL = "email";

	private final String idToken;

	private GoogleSignInAccount(String idToken) {
		this.idToken = idToken;
	}

	/**
	 * Null when the extras carry no account.
	 */
	static GoogleSignInAccount fromExtras(Bundle extras) {
		if (extras.getString(EXTRA_ID_TOKEN) == null && extras.getString(EXTRA_EMAIL) == null) {
			return null;
		}
		return new GoogleSignInAccount(extras.getString(EXTRA_ID_TOKEN));
	}

	public String getIdToken() {
		return idToken;
	}
}
