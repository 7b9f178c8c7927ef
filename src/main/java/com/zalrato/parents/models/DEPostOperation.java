package com.zalrato.parents.models;

/**
 * Operation pending on a post, so a failed create or remove can be retried from the feed.
 */
public enum DEPostOperation {
	OPERATION_NONE,
	OPERATION_CREATE,
	OPERATION_REMOVE
}
