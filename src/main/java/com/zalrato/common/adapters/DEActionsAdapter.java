/*
 * Keeps names and icons as two parallel lists that addAction and clearActions always change
 * together, so one position indexes both. Each change calls notifyDataSetChanged so an attached
 * list redraws its rows.
 */
package com.zalrato.common.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a choice dialog: each action is a text with an optional icon (null for none) at its
 * left. Positions follow the order the actions were added.
 */
public class DEActionsAdapter extends BaseAdapter {

	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Integer> icons = new ArrayList<Integer>();

	public void clearActions() {
		names.clear();
		icons.clear();
		notifyDataSetChanged();
	}

	public void addAction(String name, Integer iconResId) {
		names.add(name);
		icons.add(iconResId);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the padding set when it was inflated, so only its text and icon are
		// reset for the position.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.select_dialog_item, parent, false);
			// Converts 12 dp to pixels, e.g. 12 × density 2.0 = 24 px between the icon and the
			// text.
			row.setCompoundDrawablePadding(Math.round(12 * parent.getResources().getDisplayMetrics().density));
		}
		row.setText(names.get(position));
		Integer icon = icons.get(position);
		// A null icon becomes resource id 0, which clears any icon left on a recycled row.
		row.setCompoundDrawablesWithIntrinsicBounds(icon != null ? icon : 0, 0, 0, 0);
		return row;
	}
}
