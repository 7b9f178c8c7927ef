// Stand-in for Google Play services, which these machines don't have.
package com.google.android.gms.auth.api.signin;

/**
 * Status codes of a failed sign-in (ApiException.getStatusCode).
 */
public final class GoogleSignInStatusCodes {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SIGN_IN_FAILED = 12500;
	public static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignInStatusCodes() {
	}

	public static String getStatusCodeString(int statusCode) {
		switch (statusCode) {
			case SIGN_IN_REQUIRED:
				return "SIGN_IN_REQUIRED";
			case SIGN_IN_FAILED:
				return "SIGN_IN_FAILED";
			case SIGN_IN_CANCELLED:
				return "SIGN_IN_CANCELLED";
			default:
				return "unknown status code: " + statusCode;
		}
	}
}
