/*
 * A TextView that applies a custom font from its XML attributes through DEFontUtil in both
 * attribute-taking constructors; one built from a Context alone keeps the default font.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DETextView extends TextView {

	public DETextView(Context context) {
		super(context);
	}

	public DETextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		DEFontUtil.applyCustomFont(this, attrs);
	}

	public DETextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		DEFontUtil.applyCustomFont(this, attrs);
	}

}
