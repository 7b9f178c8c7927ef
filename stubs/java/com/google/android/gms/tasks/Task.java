// Stand-in for Google Play services, which these machines don't have.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Result of a Play services call. The stand-in calls finish at once, so a task is always complete
 * and listeners run as soon as they are added.
 */
public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception exception) {
		return new Task<TResult>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Throws the failure wrapped in an IllegalStateException, as Play services does.
	 */
	public TResult getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception);
		}
		return result;
	}

	/**
	 * Throws the failure itself when it is of the given type.
	 */
	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (exception != null && exceptionType.isInstance(exception)) {
			throw exceptionType.cast(exception);
		}
		return getResult();
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}
}
