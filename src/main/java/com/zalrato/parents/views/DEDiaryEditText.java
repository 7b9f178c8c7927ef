/*
 * Edit text that, only when placed in a DEDiaryViewList, copies every change of its text into the
 * status value of the bound DEDiaryActivity. setDiaryActivity binds the model and loads its
 * current status value into the field.
 */
package com.zalrato.parents.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrato.common.views.DEEditText;
import com.zalrato.parents.models.DEDiaryActivity;

public class DEDiaryEditText extends DEEditText {

    private DEDiaryActivity activity;

    public DEDiaryEditText(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        // Handlers are attached only inside DEDiaryViewList; anywhere else typing does not reach
        // any model.
        if(context instanceof DEDiaryViewList) {
            initHandlers();
        }
    }

    public DEDiaryEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if(context instanceof DEDiaryViewList) {
            initHandlers();
        }
    }

    public DEDiaryEditText(Context context) {
        super(context);
        if(context instanceof DEDiaryViewList) {
            initHandlers();
        }
    }

    public void initHandlers() {
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
               @Override
               public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                /* Updates the activity status value */
                activity.setStatusValue(DEDiaryEditText.this.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                return false;
            }
        });
    }

    public void setDiaryActivity(DEDiaryActivity diaryActivity) {
        this.activity = diaryActivity;
        // The model is assigned before setText because the text watcher reads it during that call.
        this.setText(activity.getStatusValue());
    }
}
