// Stand-in for Google Play Core, which these machines don't have.
package com.google.android.play.core.review;

/**
 * Permission to show one review flow, handed out by ReviewManager.requestReviewFlow.
 */
public final class ReviewInfo {
	ReviewInfo() {
	}
}
