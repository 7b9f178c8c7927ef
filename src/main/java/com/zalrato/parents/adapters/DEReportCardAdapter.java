/*
 * Flattens a tree of report card cycles into one list for a list view. Each cycle is followed by
 * its students, and each student by its groups, subjects and items, with a closing row after each
 * student. A row's kind comes from the simple class name of its object; that name picks the view
 * type and also the layout and binder in getView. Until setCycles runs, the list holds a single
 * loading row.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELoading;
import com.zalrato.parents.models.DEReportCardClose;
import com.zalrato.parents.models.DEReportCardCycle;
import com.zalrato.parents.models.DEReportCardGroup;
import com.zalrato.parents.models.DEReportCardItem;
import com.zalrato.parents.models.DEReportCardSubject;
import com.zalrato.parents.models.DEStudent;

import java.util.ArrayList;

public class DEReportCardAdapter extends BaseAdapter {

    /**
     * Mixed row objects in display order: cycles, students, groups, subjects, items, close
     * markers, or the lone loading row.
     */
    ArrayList<Object> displayList;

    public DEReportCardAdapter() {
        this.displayList    = new ArrayList<>();
        this.displayList.add(new DELoading());
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int i) {
        return displayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift whenever setCycles rebuilds the list.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Eight kinds: 0 to 3 are the headers, 4 and 5 are extended and simple items, 6 is close
        // and 7 is loading.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {

        switch (getSimpleClassName(getItem(position))) {
            case "DEReportCardCycle":  return 0;
            case "DEStudent":          return 1;
            case "DEReportCardGroup":  return 2;
            case "DEReportCardSubject":return 3;
            // Items are split into two types because extended and simple items use different
            // layouts, so a recycled view always matches its item.
            case "DEReportCardItem":   return (((DEReportCardItem) getItem(position)).isExtended() ? 4 : 5);
            case "DEReportCardClose":  return 6;
            case "DELoading":          return 7;
        }

        return 15;
    }

    private void updateCycle(View v, DEReportCardCycle cycle) {
        DETextView cycleName = v.findViewById(R.id.cycleName);
        cycleName.setText(cycle.getName());
    }

    private void updateStudent(View v, DEStudent student) {
        DETextView studentName = v.findViewById(R.id.studentName);
        studentName.setText(student.getName());

        ImageView image = v.findViewById(R.id.studentImage);
        student.putInImageView(image);
    }

    private void updateGroup(View v, DEReportCardGroup group) {
        DETextView groupName = v.findViewById(R.id.groupName);
        groupName.setText(group.getName());
    }

    private void updateSubject(View v, DEReportCardSubject subject) {
        DETextView subjectName = v.findViewById(R.id.subjectName);
        subjectName.setText(subject.getName());
    }

    private void updateItem(View v, DEReportCardItem item) {
        Resources resources = v.getContext().getResources();

        DETextView itemName = v.findViewById(R.id.itemName);
        itemName.setText(item.getName());

        View separator = v.findViewById(R.id.separator);
        separator.setVisibility(item.isFirstItem() ? View.GONE : View.VISIBLE);

        DETextView itemValue = v.findViewById(R.id.itemValue);
        itemValue.setText(item.getValue());
        if (item.isRed()) {
            itemValue.setTextColor(resources.getColor(android.R.color.holo_red_light));
        }
        else {
            itemValue.setTextColor(resources.getColor(R.color.reportCard_font));
        }

        // Text size in sp: 14 for extended items and 16 for simple ones, while a "bigger" item
        // always gets 22.
        float itemSize = item.isExtended() ? 14 : 16;

        if (item.isBigger()) {
            itemValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        else {
            itemValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemSize);
        }

        ImageView itemIsNew = v.findViewById(R.id.isNew);
        // INVISIBLE instead of GONE keeps the marker's space in the layout.
        itemIsNew.setVisibility(item.isNew() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Keeps the characters after the last dot of Class.toString(), so "class
     * com.zalrato.parents.models.DEStudent" becomes "DEStudent". If a model class is renamed, the
     * string cases here and in getView no longer match it.
     */
    private String getSimpleClassName(Object o) {
        String fullClassName      = o.getClass().toString();
        String simpleClassName    = "";

        for (int i=0; i < fullClassName.length(); i++) {
            char c = fullClassName.charAt(i);

            if (c == '.')
                simpleClassName = "";
            else
                simpleClassName += c;
        }

        return simpleClassName;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        Context c = viewGroup.getContext();

        Object obj = getItem(i);
        String simpleClassName = getSimpleClassName(obj);

        // Only new rows are inflated. A recycled convertView is reused as it is, and
        // getItemViewType lets the framework hand back a view of the same kind.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (simpleClassName) {
                case "DEReportCardCycle":   v = inflater.inflate(R.layout.row_report_card_cycle, viewGroup, false);           break;
                case "DEStudent":           v = inflater.inflate(R.layout.row_report_card_student, viewGroup, false);         break;
                case "DEReportCardGroup":   v = inflater.inflate(R.layout.row_report_card_group, viewGroup, false);           break;
                case "DEReportCardSubject": v = inflater.inflate(R.layout.row_report_card_subject, viewGroup, false);         break;
                case "DEReportCardItem":    v = inflater.inflate(((DEReportCardItem) obj).isExtended() ? R.layout.row_report_card_item_extended : R.layout.row_report_card_item_simple, viewGroup, false);        break;
                case "DEReportCardClose":   v = inflater.inflate(R.layout.row_report_card_close, viewGroup, false);   break;
                case "DELoading":           v = inflater.inflate(R.layout.row_loading_posts, viewGroup, false);   break;
            }

        }

        // Close and loading rows have fixed layouts and need no binding.
        if (v != null) {
            switch (simpleClassName) {
                case "DEReportCardCycle":   updateCycle(v, (DEReportCardCycle) obj);     break;
                case "DEStudent":           updateStudent(v, (DEStudent) obj);           break;
                case "DEReportCardGroup":   updateGroup(v, (DEReportCardGroup) obj);     break;
                case "DEReportCardSubject": updateSubject(v, (DEReportCardSubject) obj); break;
                case "DEReportCardItem":    updateItem(v, (DEReportCardItem) obj);       break;
            }
        }

        return v;
    }

    /**
     * Rebuilds the whole list in tree order and drops the loading row. For example, one cycle with
     * one student, one group, one subject and two items gives seven rows: cycle, student, group,
     * subject, item, item, close.
     */
    public void setCycles(ArrayList<DEReportCardCycle> cycles) {
        //Remove all
        displayList.clear();

        //Add object in order to show at right order
        for (DEReportCardCycle cycle : cycles) {
            displayList.add(cycle);

            ArrayList<DEStudent> students = cycle.getStudents();
            for (DEStudent student : students) {
                displayList.add(student);

                ArrayList<DEReportCardGroup> reportCardGroups = student.getReportCardGroups();
                for (DEReportCardGroup group : reportCardGroups) {
                    displayList.add(group);

                    ArrayList<DEReportCardSubject> subjects = group.getSubjects();

                    for (DEReportCardSubject subject : subjects) {
                        displayList.add(subject);

                        ArrayList<DEReportCardItem> items = subject.getItems();

                        for (DEReportCardItem item : items) {
                            displayList.add(item);
                        }
                    }
                }

                // The close row follows each student, not each cycle.
                displayList.add(new DEReportCardClose());
            }

        }

        notifyDataSetChanged();

    }

}
