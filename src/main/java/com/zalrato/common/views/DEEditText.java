/*
 * An EditText that applies the custom font and color from its XML attributes and tells an optional
 * listener when the back key is released before the input method handles it.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Extende EditText para usar fonte customizada
 */
public class DEEditText extends EditText{
    KeyboardHideListener keyboardHideListener = null;

    public DEEditText(Context context) {
        super(context);
    }

    public DEEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        DEFontUtil.applyCustomFont(this, attrs);
        DEFontUtil.applyCustomColor(this, attrs);
    }

    public DEEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        DEFontUtil.applyCustomFont(this, attrs);
        DEFontUtil.applyCustomColor(this, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme gets the back key before the input method does; only the release fires the
        // listener, so one press calls it once, and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardHideListener != null) {
                keyboardHideListener.onHideKeyboard();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyboardHideListener(KeyboardHideListener keyboardHideListener) {
        this.keyboardHideListener = keyboardHideListener;
    }

    /**
     * Set through setKeyboardHideListener; while it is null the back key is only passed on.
     */
    public interface KeyboardHideListener {
        void onHideKeyboard();
    }
}
