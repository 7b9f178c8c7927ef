/*
 * Turns list scrolling into timeline loads. onScroll tracks whether the list sits at its top or
 * bottom and records a newly reached edge in reachLimit. onScrollStateChanged acts on that edge
 * once scrolling goes idle, asking the host DETimelineView for newer or older posts.
 */
package com.zalrato.parents.views;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class DETimelineScrollHandler implements OnScrollListener {
	
	private static final int LIMIT_NONE = 0;
	private static final int LIMIT_TOP = 1;
	private static final int LIMIT_BOTTOM = 2;
	
	private boolean isTop = true;
	private boolean isBottom = true;
	
	int reachLimit = LIMIT_NONE;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list must be hosted by a DETimelineView activity, or this cast throws.
		DETimelineView timelineView = (DETimelineView) view.getContext();
		
		switch(scrollState) {
    	case OnScrollListener.SCROLL_STATE_FLING:
    		break;
    	case OnScrollListener.SCROLL_STATE_IDLE:
    		switch(reachLimit) {
    		case LIMIT_TOP:
				timelineView.loadLatestPosts();
    			break;
    		case LIMIT_BOTTOM:
    			timelineView.loadOlderPosts();
    			break;
    		default:
    			break;
    		}
    		break;
    	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    		timelineView.onTouchScroll();
    		break;
    	}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem == 0) {
			// Only a move onto an edge counts. Both flags start true, so the first callback at the
			// top loads nothing.
			if(isTop == false) {
				reachLimit = LIMIT_TOP;
			}
			isTop = true;
			isBottom = false;
		}
		else {
			isTop = false;
			// Example: first item 5 plus 10 visible gives 15, which equals a total of 15, so the
			// last row is on screen.
			if((firstVisibleItem+visibleItemCount) == totalItemCount) {
				
				if(isBottom == false) {
					reachLimit = LIMIT_BOTTOM;
				}
				isBottom = true;
			}
			else {
				reachLimit = LIMIT_NONE;
				isBottom = false;
			}
		}
	}

}
