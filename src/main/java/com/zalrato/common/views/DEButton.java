/*
 * A Button that applies the custom font named in its XML attributes through DEFontUtil; the
 * context-only constructor keeps the default font.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extende Button para usar fonte customizada
 */
public class DEButton extends Button {

    public DEButton(Context context) {
        super(context);
    }

    public DEButton(Context context, AttributeSet attrs){
        super(context, attrs);
        DEFontUtil.applyCustomFont(this, attrs);
    }

    public DEButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        DEFontUtil.applyCustomFont(this, attrs);
    }
}
