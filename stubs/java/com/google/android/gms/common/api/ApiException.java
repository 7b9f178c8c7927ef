// Stand-in for Google Play services, which these machines don't have.
package com.google.android.gms.common.api;

/**
 * A failed Play services call, with its status code (see GoogleSignInStatusCodes).
 */
public class ApiException extends Exception {
	private final int statusCode;

	public ApiException(int statusCode) {
		super(statusCode + ": " + com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.getStatusCodeString(statusCode));
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
