/*
 * Shows cars, each row with an image chosen by color, a description and the plate, backed by a
 * DECarDataList that starts empty. add, set and delete change that list and then call
 * notifyDataSetChanged so the view redraws; setCarList swaps the whole list the same way. Item ids
 * are each car's id as an int, which lets hasStableIds return true.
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
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DECarDataList;

public class DECarListAdapter extends BaseAdapter {
	private Context context;
	private DECarDataList carList;

	public DECarListAdapter(Context context) {
		super();
		this.context = context;
		carList = new DECarDataList();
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
		return carList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return carList.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		DECarData car = carList.getList().get(position);
		// The car's own id follows it across inserts and removals; a null id would throw
		// NullPointerException here.
		return car.getIdCar().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rootView = convertView;

		if (rootView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = vi.inflate(R.layout.row_car_list, parent, false);
		}

		DECarData car = (DECarData) getItem(position);

		ImageView carImage = (ImageView) rootView.findViewById(R.id.carImage);
		// Both the image and the description need the context to resolve resources.
		carImage.setImageResource(car.getColorResourceId(context));

		TextView carDescription = (TextView) rootView.findViewById(R.id.carDescription);
		carDescription.setText(car.getDescription(context));

		TextView carPlate = (TextView) rootView.findViewById(R.id.carPlate);
		carPlate.setText(car.getPlate());

		return rootView;
	}

	public final DECarDataList getCarList() {
		return carList;
	}

	public final void setCarList(DECarDataList carList) {
		this.carList = carList;
		this.notifyDataSetChanged();
	}

	public final void add(DECarData car) {
		// Every mutator changes the list first and notifies afterwards, so the view never redraws
		// from a half-applied change.
		carList.add(car);
		this.notifyDataSetChanged();
	}

	public final void set(DECarData car) {
		carList.set(car);
		this.notifyDataSetChanged();
	}

	public final void delete(DECarData car) {
		carList.delete(car);
		this.notifyDataSetChanged();
	}
}
