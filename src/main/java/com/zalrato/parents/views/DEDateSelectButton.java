/*
 * Compound view that shows the held DEDate in short format and opens a DatePickerDialog preset to
 * that date when tapped. The chosen year, month and day are written into the same date object, the
 * text is refreshed and the optional listener is notified. The inner layout is inflated in
 * onFinishInflate, and the text view is looked up there when the inflated layout contains it.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEFontUtil;
import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;

/**
 * Button that shows currently selected date and opens
 * date picker on click
 */
public class DEDateSelectButton extends RelativeLayout {

    /**
     * Callback for a user's pick; it is not called by setDate.
     */
    public abstract static class DEDateSelectListener {
        public abstract void onDateSelect(DEDate newDate);
    }

    /**
     * Read from the XML attributes and applied to the date text after inflation; the one-argument
     * constructor leaves both null.
     */
    private String fontName;
    private String fontColor;

    DEDate date = new DEDate();
    DEDate maxDate = null;
    DETextView dateText;
    DEDateSelectListener dateSelectListener;

    public DEDateSelectButton(Context context) {
        super(context);
    }

    public DEDateSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fontName = DEFontUtil.getFontAttribute(context, attrs);
        this.fontColor = DEFontUtil.getColorAttribute(context, attrs);
    }

    public DEDateSelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.fontName = DEFontUtil.getFontAttribute(context, attrs);
        this.fontColor = DEFontUtil.getColorAttribute(context, attrs);
    }

    public DEDate getDate() {
        return date;
    }
    public void setDate(DEDate date) {
        // Stores a copy built from the string form, so later changes to the caller's object do not
        // move this button's date.
        this.date = new DEDate(date.toString());
        if (dateText != null) {
            dateText.setText(date.getDateFormatShort());
        }
    }
    public void setDateSelectListener(DEDateSelectListener listener) {
        dateSelectListener = listener;
    }

    protected void pickDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Android numbers monthOfYear from 0 to 11; the value is stored unchanged and
                // passed back unchanged to the next picker, so the two stay in step.
                date.setYear(year);
                date.setMonth(monthOfYear);
                date.setDay(dayOfMonth);
                dateText.setText(date.getDateFormatShort());

                if(dateSelectListener != null) {
                    // The listener receives the button's own date object, not a copy, so changes
                    // it makes show up in getDate.
                    dateSelectListener.onDateSelect(date);
                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(getContext(), listener, date.getYear(), date.getMonth(), date.getDay());
        dialog.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = this.getContext();
        if(context != null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInflater != null) {
                // Passing this as the root attaches the inflated layout to the button, and the
                // return value is the button itself.
                View myFragmentView = mInflater.inflate(R.layout.view_date_select, this);

                if (findViewById(R.id.date_text) instanceof DETextView) {
                    dateText = (DETextView)findViewById(R.id.date_text);
                    dateText.setText(date.getDateFormatShort());
                    DEFontUtil.applyFont(dateText, fontName);
                    DEFontUtil.applyColor(dateText, fontColor);
                }

                if (myFragmentView != null) {
                    // Because the inflated root is the button, a tap anywhere on it opens the
                    // picker.
                    myFragmentView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickDate();
                        }
                    });
                }
            }
        }
    }
}
