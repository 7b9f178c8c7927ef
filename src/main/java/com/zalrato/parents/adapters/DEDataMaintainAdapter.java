/*
 * Lists people for data maintenance, each row with a picture, a name and a kinship label, from a
 * DEDataMaintainList built with the context. The kinship text is hidden when empty, and
 * setDataList swaps the list and refreshes the view.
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
import com.zalrato.parents.models.DEDataMaintain;
import com.zalrato.parents.models.DEDataMaintainList;

public class DEDataMaintainAdapter extends BaseAdapter {
	private Context context;
	private DEDataMaintainList dataList;

	public DEDataMaintainAdapter(Context context) {
		super();
		this.context = context;

		dataList = new DEDataMaintainList(context);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		return dataList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		DEDataMaintain dataMaintain = dataList.getList().get(position);
		// The id is the entry's own id as an int; a null id would throw NullPointerException.
		return dataMaintain.getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rootView = convertView;

		// Inflates only when no row is recycled; every field below is rebound on each call.
		if (rootView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = vi.inflate(R.layout.row_data_maintain, parent, false);
		}

		DEDataMaintain dataMaintain = (DEDataMaintain) getItem(position);

		ImageView personImage = (ImageView) rootView.findViewById(R.id.imageViewPerson);
		TextView name = (TextView) rootView.findViewById(R.id.textViewName);
		TextView kinship = (TextView) rootView.findViewById(R.id.textViewKinship);

		name.setText(dataMaintain.getName());

		// Visibility is set in both branches because the row may be recycled from one in the
		// opposite state; getKinshipName must not return null, or isEmpty throws.
		if (dataMaintain.getKinshipName().isEmpty()) {
			kinship.setVisibility(View.GONE);
		} else {
			kinship.setVisibility(View.VISIBLE);
			kinship.setText(dataMaintain.getKinshipName());
		}

		// The entry puts its own picture into the image view.
		dataMaintain.putInImageView(personImage);

		return rootView;
	}

	public final DEDataMaintainList getDataList() {
		return dataList;
	}

	public final void setDataList(DEDataMaintainList dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

}
