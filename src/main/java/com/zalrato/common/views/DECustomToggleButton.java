/*
 * A Button that keeps a checked flag and switches its background drawable and text color between
 * two sets read from XML attributes. Each listener passed to setOnClickListener is wrapped, so a
 * click flips the flag and redraws before the caller's listener runs. The attribute constructors
 * install this wrapper with no listener, so tapping toggles even when none is set. setChecked
 * changes the state from code and redraws the same way.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zalrato.common.R;

/**
 * controla a marcação de botões personalizados em qualquer tela do aplicativo
 * para usar basta arrastar diretamente do painel de componentes um botão, alterar option por DECustomToggleButton
 */
public class DECustomToggleButton extends Button{
    private boolean isChecked = false;
    private Drawable drawableChecked;
    private Drawable drawableUnchecked;
    private int textColorChecked;
    private int textColorUnchecked;

    /**
     * Without attributes no styles are read and no toggling wrapper exists until
     * setOnClickListener is called.
     */
    public DECustomToggleButton(Context context) {
        super(context);
    }

    public DECustomToggleButton(Context context, AttributeSet attrs){
        super(context, attrs);
        DEFontUtil.applyCustomFont(this, attrs);
        prepareStyles(context, attrs);
        // Passing null installs only the toggling wrapper.
        setOnClickListener(null);

    }

    public DECustomToggleButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        DEFontUtil.applyCustomFont(this, attrs);
        prepareStyles(context, attrs);
        setOnClickListener(null);
    }

    private void prepareStyles(Context context, AttributeSet attrs){
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DECustomToggleButton);
            drawableChecked = ta.getDrawable(R.styleable.DECustomToggleButton_checkedDrawable);
            drawableUnchecked = ta.getDrawable(R.styleable.DECustomToggleButton_uncheckedDrawable);
            // Falls back to black text when checked and white when unchecked if these attributes
            // are absent.
            textColorChecked = ta.getColor(R.styleable.DECustomToggleButton_checkedTextColor, context.getResources().getColor(R.color.black));
            textColorUnchecked = ta.getColor(R.styleable.DECustomToggleButton_uncheckedTextColor, context.getResources().getColor(R.color.white));
            ta.recycle();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Until the first click or setChecked call, the button keeps the background from its layout.
     */
    private void refresh(){
        if(isChecked){
            setTextColor(textColorChecked);
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawableChecked);
            } else {
                setBackgroundDrawable(drawableChecked);
            }
        }else{
            setTextColor(textColorUnchecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawableUnchecked);
            } else {
                setBackgroundDrawable(drawableUnchecked);
            }
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener){
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and drawn before the wrapped listener runs, so isChecked
                // inside that listener returns the new state.
                isChecked = !isChecked;
                refresh();
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        refresh();
    }
}
