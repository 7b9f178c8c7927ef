// Stand-in for Google Play services, which these machines don't have.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of Google sign-in. The account of the last successful sign-in is kept for the life
 * of the process, until signOut.
 */
public final class GoogleSignIn {
	static GoogleSignInAccount lastAccount = null;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}

	/**
	 * No result intent (the user backed out) fails with SIGN_IN_CANCELLED, a result without an
	 * account with SIGN_IN_FAILED.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getExtras() == null) {
			return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
		}
		GoogleSignInAccount account = GoogleSignInAccount.fromExtras(data.getExtras());
		if (account == null) {
			return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
		}
		lastAccount = account;
		return Task.forResult(account);
	}
}
