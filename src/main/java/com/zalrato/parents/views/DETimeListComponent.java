/*
 * Shows an editable list of times of day, one row per DETime, and lets the user set each time
 * through a dialog. A new entry starts at 08:00 and opens the dialog at once, and tapping a row
 * opens it again for that row's object. With enableTimeLimits on, the user picks from
 * availableTimes in a list dialog instead of a free clock. Either way, the chosen hour and minute
 * are written into the DETime in place, and then refreshViews redraws the rows.
 */
package com.zalrato.parents.views;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrato.common.util.DETime;
import com.zalrato.common.views.DEFontUtil;
import com.zalrato.common.views.DEObjectListComponent;
import com.zalrato.parents.R;

import java.util.ArrayList;

public class DETimeListComponent extends DEObjectListComponent<DETime> {
	
	/**
	 * Font and color come from the layout attributes. Both stay null when the view is built with
	 * the context-only constructor.
	 */
	private String fontName;
	private String fontColor;
	
	/**
	 * When true, showTimePicker offers only the entries of availableTimes, so that list must be
	 * set first.
	 */
	public boolean enableTimeLimits = false;
	public ArrayList<DETime> availableTimes;

	public DETimeListComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontName = DEFontUtil.getFontAttribute(context, attrs);
		fontColor = DEFontUtil.getColorAttribute(context, attrs);
	}

	public DETimeListComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontName = DEFontUtil.getFontAttribute(context, attrs);
		fontColor = DEFontUtil.getColorAttribute(context, attrs);
	}

	public DETimeListComponent(Context context) {
		super(context);
	}
	
	@Override
	protected DETime getNewInstance() {
		// The object is returned before the user answers. The dialog callback later changes this
		// same instance and calls refreshViews.
		DETime tmp = new DETime("08:00");
		showTimePicker(tmp);
		return tmp;
	}

	@Override
	protected View getView(DETime value, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row_medicine_time, parent);

		TextView textTime = (TextView)v.findViewById(R.id.medicineTime);
		DEFontUtil.applyFont(textTime, fontName);
		DEFontUtil.applyColor(textTime, fontColor);
		
		refreshView(value, v);
		return v;
	}

	@Override
	protected void refreshView(final DETime tmpTime, View view) {
		TextView textTime = (TextView)view.findViewById(R.id.medicineTime);
		textTime.setText(tmpTime.getStringFormat());
		
		DEFontUtil.applyFont(textTime, fontName);
		DEFontUtil.applyColor(textTime, fontColor);
		
		// The listener is set again on every refresh, so a reused row edits the value it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(tmpTime);
			}
		});
	}
	
	private void showTimePicker(final DETime tmpTime) {
		// No dialog opens while the component is disabled.
		if(isEnabled) {
			if(enableTimeLimits) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
				CharSequence[] times = new CharSequence[availableTimes.size()];
				for(DETime time : availableTimes) {
					times[availableTimes.indexOf(time)] = time.toString();
				}
				alertBuilder.setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped position. It matches the index in availableTimes
						// because times was filled by indexOf.
						tmpTime.setHour(availableTimes.get(which).getHour());
						tmpTime.setMinute(availableTimes.get(which).getMinute());
						refreshViews();
					}
				});
				alertBuilder.setTitle(getResources().getString(R.string.choose_time));
				alertBuilder.show();
			}
			else {
				// The clock uses 24-hour mode and opens at the DETime's current hour and minute.
				new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						tmpTime.setHour(hourOfDay);
						tmpTime.setMinute(minute);
						refreshViews();
					}
					
				}, tmpTime.getHour(), tmpTime.getMinute(), true).show();
			}
		}
	}

}
