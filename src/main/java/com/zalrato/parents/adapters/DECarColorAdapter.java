/*
 * Shows car colors, each row with the color's image and name, from a DECarColorList that the
 * constructor creates and initializes with the context. Item ids come from each color's id, and
 * the setter replaces the whole list and refreshes the view.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrato.parents.R;
import com.zalrato.parents.models.DECarColor;
import com.zalrato.parents.models.DECarColorList;

public class DECarColorAdapter extends BaseAdapter {
	private Context context;
	private DECarColorList carColorList;

	public DECarColorAdapter(Context context) {
		super();
		this.context = context;

		carColorList = new DECarColorList();
		carColorList.init(context);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return carColorList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return carColorList.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		DECarColor carColor = carColorList.getList().get(position);
		// The id is the hash code of the color's id, so it stays with the color whatever its
		// position, which is what hasStableIds reports.
		return carColor.getId().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rootView = convertView;

		// Inflates only when no row is recycled; the image and name are rebound on every call.
		if (rootView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = vi.inflate(R.layout.row_car_color_list, parent, false);
		}

		DECarColor carColor = (DECarColor) getItem(position);

		ImageView carImage = (ImageView) rootView.findViewById(R.id.carImage);
		carImage.setImageResource(carColor.getResourceId());

		TextView carColorName = (TextView) rootView.findViewById(R.id.carColor);
		carColorName.setText(carColor.getName());

		return rootView;
	}

	public final DECarColorList getCarColorList() {
		return carColorList;
	}

	public final void setCarColorList(DECarColorList carColorList) {
		this.carColorList = carColorList;
		// Refreshes the list view for the new data.
		this.notifyDataSetChanged();
	}

}
