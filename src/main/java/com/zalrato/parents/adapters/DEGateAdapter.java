/*
 * Lists gates by name in a plain list. The adapter starts with an empty DEGateDataList, and
 * setGateList replaces that list and refreshes the view.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrato.parents.R;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DEGateDataList;

public class DEGateAdapter extends BaseAdapter {
    private Context context = null;
    private DEGateDataList gateList = null;

    public DEGateAdapter(Context context) {
        super();
        this.context = context;
        gateList = new DEGateDataList();
    }

    @Override
    public int getCount() {
        return gateList.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return gateList.getList().get(position);
    }

    /**
     * Uses the gate's own id as the row id, which is why hasStableIds can return true.
     */
    @Override
    public long getItemId(int position) {
        return gateList.getList().get(position).getIdGate();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses convertView when one is given, and only sets the gate name text on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_gate_list, parent, false);
        }

        DEGateData gate = (DEGateData) getItem(position);

        TextView textView = (TextView) convertView.findViewById(R.id.gateName);
        textView.setText(gate.getName());

        return convertView;
    }

    public final DEGateDataList getGateList() {
        return gateList;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so the list view redraws from the
     * new data.
     */
    public final void setGateList(DEGateDataList _gateList) {
        gateList = _gateList;
        notifyDataSetChanged();
    }

}
