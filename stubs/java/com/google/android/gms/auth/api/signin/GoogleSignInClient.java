// Stand-in for Google Play services, which these machines don't have.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Starts a sign-in and signs out. The sign-in intent is answered by whatever activity handles
 * ACTION_SIGN_IN (a test, or nothing on these machines), whose result intent carries the account.
 */
public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
		return intent;
	}

	/**
	 * Succeeds only with an account kept from an earlier sign-in.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.lastAccount;
		if (account == null) {
			return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED));
		}
		return Task.forResult(account);
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return Task.forResult(null);
	}
}
