package com.zalrato.common.views;

import android.view.View;

public class DEViewUtil {

	/**
	 * A view id not used by aapt's generated ids, for views created at runtime.
	 */
	public static int getNewViewId() {
		return View.generateViewId();
	}
}
