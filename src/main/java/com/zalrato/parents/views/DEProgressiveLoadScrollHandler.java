package com.zalrato.parents.views;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Turns list scrolling into loads: when the list arrives at its top or bottom and scrolling goes
 * idle, onReachTop or onReachBottom is called once. Staying at that edge calls nothing more; the
 * list must leave it (or grow past it) before it counts again.
 */
public abstract class DEProgressiveLoadScrollHandler implements OnScrollListener {

	private static final int LIMIT_NONE = 0;
	private static final int LIMIT_TOP = 1;
	private static final int LIMIT_BOTTOM = 2;

	/**
	 * Both start true, so a list that first shows at an edge loads nothing until it has left it.
	 */
	private boolean isTop = true;
	private boolean isBottom = true;

	/**
	 * Edge reached in onScroll, loaded when scrolling goes idle.
	 */
	private int reachLimit = LIMIT_NONE;

	protected abstract void onReachTop();

	protected abstract void onReachBottom();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int limit = reachLimit;
			reachLimit = LIMIT_NONE;
			if (limit == LIMIT_TOP) {
				onReachTop();
			} else if (limit == LIMIT_BOTTOM) {
				onReachBottom();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean top = totalItemCount > 0 && firstVisibleItem == 0;
		boolean bottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;

		if (top && !isTop) {
			reachLimit = LIMIT_TOP;
		} else if (bottom && !isBottom) {
			reachLimit = LIMIT_BOTTOM;
		} else if (!top && !bottom) {
			reachLimit = LIMIT_NONE;
		}
		isTop = top;
		isBottom = bottom;
	}
}
