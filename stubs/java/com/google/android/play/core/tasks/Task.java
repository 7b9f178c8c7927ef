// Stand-in for Google Play Core, which these machines don't have.
package com.google.android.play.core.tasks;

/**
 * Result of a Play Core call. The stand-in calls finish at once, so a task is always complete and
 * listeners run as soon as they are added.
 */
public class Task<ResultT> {
	private final ResultT result;
	private final Exception exception;

	private Task(ResultT result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <ResultT> Task<ResultT> forResult(ResultT result) {
		return new Task<ResultT>(result, null);
	}

	public static <ResultT> Task<ResultT> forException(Exception exception) {
		return new Task<ResultT>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/**
	 * Throws the failure wrapped in a RuntimeException, as Play Core does.
	 */
	public ResultT getResult() {
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
		listener.onComplete(this);
		return this;
	}
}
