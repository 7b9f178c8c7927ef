/*
 * Reads the customFont and customColor attributes of the DETextView styleable and applies them to
 * a TextView. Each getter scans the attribute indexes present in the TypedArray and returns the
 * empty string when its attribute is absent. Each apply method does nothing for null or empty
 * input, a null view, or a context that is not an Activity. The applyCustom methods pass one
 * getter's result straight to its apply method.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrato.common.R;

public class DEFontUtil {

    public static String getFontAttribute(Context context, AttributeSet attrs){
        int cAttrResult;
        String fontPath = "";
        TypedArray tf=context.obtainStyledAttributes(attrs, R.styleable.DETextView);
        // getIndexCount counts only attributes actually set, so the loop visits just those.
        int attrCount = tf.getIndexCount();

        for(int idx = 0; idx < attrCount; idx++){
            cAttrResult=tf.getIndex(idx);

            // Takes the first match and stops looking, so recycle below is always reached.
            // With no attribute the result is the empty string, which
            // applyFont treats as nothing to do.
            if(cAttrResult==R.styleable.DETextView_customFont){
                fontPath = tf.getString(cAttrResult);
                break;
            }
        }
        tf.recycle();
        return fontPath;
    }

    public static void applyFont(TextView tv, String fontPath){
        if(fontPath != null && tv != null && !fontPath.isEmpty()){

            final Context cx = tv.getContext();

            if(cx instanceof Activity){
                cx.getAssets();
                // The path is resolved inside the app's assets; createFromAsset throws if no such
                // font asset exists.
                Typeface tf = Typeface.createFromAsset(cx.getAssets(), fontPath);
                tv.setTypeface(tf);
            }
        }
    }

    public static void applyCustomFont(TextView tv, AttributeSet attrs){
        applyFont(tv, getFontAttribute(tv.getContext(), attrs));
    }

    public static String getColorAttribute(Context context, AttributeSet attrs){
        int cAttrResult;
        String colorValue = "";
        TypedArray tf=context.obtainStyledAttributes(attrs, R.styleable.DETextView);
        int attrCount = tf.getIndexCount();
        for(int idx = 0; idx < attrCount; idx++){
            cAttrResult=tf.getIndex(idx);
            if(cAttrResult==R.styleable.DETextView_customColor){
                // The color stays a string here and is parsed only in applyColor.
                colorValue = tf.getString(cAttrResult);
                break;
            }
        }
        tf.recycle();
        return colorValue;
    }

    public static void applyColor(TextView tv, String colorValue){
        if(colorValue != null && tv != null && !colorValue.isEmpty()){
            final Context cx = tv.getContext();
            if(cx instanceof Activity){
                // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException otherwise, which would surface from the view's
                // constructor.
                tv.setTextColor(Color.parseColor(colorValue));
            }
        }
    }
    public static void applyCustomColor(TextView tv, AttributeSet attrs){
        applyColor(tv, getColorAttribute(tv.getContext(), attrs));
    }

}
