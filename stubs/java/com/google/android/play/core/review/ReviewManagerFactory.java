// Stand-in for Google Play Core, which these machines don't have.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

/**
 * Makes the in-app review manager. Without the Play Store there is no review dialog: a review
 * flow is granted and completes at once, and, as in Play Core, the app is not told whether the
 * user reviewed.
 */
public final class ReviewManagerFactory {
	private ReviewManagerFactory() {
	}

	public static ReviewManager create(Context context) {
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				return Task.forResult(new ReviewInfo());
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				return Task.forResult(null);
			}
		};
	}
}
