/*
 * A Switch that applies a custom font and colour taken from its XML attributes through DEFontUtil;
 * the constructor that takes only a Context applies neither.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class DESwitch extends Switch {
	
	public DESwitch(Context context) {
		super(context);
	}

	public DESwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		DEFontUtil.applyCustomFont(this, attrs);
		DEFontUtil.applyCustomColor(this, attrs);
	}

	public DESwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		DEFontUtil.applyCustomFont(this, attrs);
		DEFontUtil.applyCustomColor(this, attrs);
	}

}
