/*
 * Lists medicines, showing for each one its name, its dose and presentation, its date range, and
 * its times of day. The list starts empty and is replaced through setMedicineList, which refreshes
 * the view. Row ids come from the medicine id, so they are stable.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrato.common.util.DETime;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEMedicineData;
import com.zalrato.parents.models.DEMedicineDataList;

public class DEMedicineListAdapter extends BaseAdapter {
    private Context context = null;
    private DEMedicineDataList medicineList = null;

    public DEMedicineListAdapter(Context context) {
        super();
        this.context = context;
        medicineList = new DEMedicineDataList();
    }

    @Override
    public int getCount() {
        return medicineList.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return medicineList.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return medicineList.getList().get(position).getIdMedicine();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_medicine_list, parent, false);
        }

        DEMedicineData medicine = (DEMedicineData) getItem(position);

        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewMedicineName);
        textViewName.setText(medicine.getName());

        TextView textViewDose = (TextView) convertView.findViewById(R.id.textViewDose);
        // Shows the dose followed by the presentation name in parentheses. For example, dose "5"
        // with presentation "Tablet" gives "5 (Tablet)".
        textViewDose.setText(medicine.getDose() + " ("+medicine.getPresentation().getName()+")");

        TextView textViewPeriod = (TextView) convertView.findViewById(R.id.textViewPeriod);
        // Joins the formatted start and end dates with the to__lower_case string between them.
        textViewPeriod.setText(medicine.getStartDate().getDateFormat() + " " + context.getString(R.string.to__lower_case) + " " + medicine.getEndDate().getDateFormat());

        TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
        String time = "";
        // Joins each time's formatted string with " / ". Times t1 and t2 give "t1 / t2", and a
        // single time gets no separator.
        for (DETime t : medicine.getTimeList()) {
            if (!time.isEmpty()) {
                time = time + " / ";
            }
            time = time + t.getStringFormat();
        }
        // The time label is made visible on every bind, so a reused row always shows it.
        textViewTime.setVisibility(TextView.VISIBLE);
        // With no times, the label shows the medicine_whenever string instead of being left blank.
        if (time.isEmpty()) {
            textViewTime.setText(context.getString(R.string.medicine_whenever));
        } else {
            textViewTime.setText(time);
        }

        return convertView;
    }


    public final DEMedicineDataList getMedicineList() {
        return medicineList;
    }

    public final void setMedicineList(DEMedicineDataList _medicineList) {
        medicineList = _medicineList;
        notifyDataSetChanged();
    }
}
