/*
 * Shows a list of event confirmations, one row each, with the event's day, start and finish time,
 * the name from the confirmation, the event name, and accept and decline toggles. The adapter is
 * its own click listener: each toggle carries its confirmation as a tag, and clicks are passed to
 * the hosting `DECalendarEventView` as confirm or decline calls. Toggles for events dated before
 * the present `DEDate` are disabled.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEventConfirmation;
import com.zalrato.parents.views.DECalendarEventView;

import java.util.ArrayList;

public class DECalendarEventsAdapter extends ArrayAdapter<DECalendarEventConfirmation> implements View.OnClickListener
{
    private Context context = null;

    public DECalendarEventsAdapter(Context context) {
        super(context, R.layout.row_calendar_event, new ArrayList<DECalendarEventConfirmation>());
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_calendar_event, parent, false);
        }
        DECalendarEventConfirmation eventConfirmation = getItem(position);
        DECalendarEvent event = eventConfirmation.getEvent();

        TextView label = (TextView) row.findViewById(R.id.textViewEventDay);
        label.setText(context.getString(R.string.day).concat(" "+Integer.toString(event.getDate().getDay())));

        label = (TextView) row.findViewById(R.id.textViewEventTimeStart);
        label.setText(event.getStartTime().getStringFormat());

        label = (TextView) row.findViewById(R.id.textViewEventTimeFinish);
        label.setText(event.getFinishTime().getStringFormat());

        label = (TextView) row.findViewById(R.id.textViewStudentName);
        label.setText(eventConfirmation.getConfirmation().getName());

        label = (TextView) row.findViewById(R.id.textViewEventName);
        label.setText(event.getName());

        ToggleButton button = (ToggleButton)row.findViewById(R.id.toggleButtonAccept);
        // A new confirmation shows both toggles unchecked. Otherwise exactly one toggle is
        // checked: accept if confirmed, decline if not.
        boolean checked = !getItem(position).getConfirmation().isNew() &&
                getItem(position).getConfirmation().isConfirmed();
        button.setChecked(checked);
        button.setOnClickListener(this);
        // The tag is set on every bind because recycled rows would otherwise point at an earlier
        // item's confirmation.
        button.setTag(eventConfirmation);

        button = (ToggleButton)row.findViewById(R.id.toggleButtonDecline);
        checked = !getItem(position).getConfirmation().isNew() &&
                !getItem(position).getConfirmation().isConfirmed();
        button.setChecked(checked);
        button.setOnClickListener(this);
        button.setTag(eventConfirmation);



            // Dates are compared as integers parsed from `DEDate.toString()`, so `Integer.valueOf`
            // throws `NumberFormatException` if that text is not all digits. An event dated today
            // stays enabled, since only strictly earlier values disable the toggles.
            int eventDate = Integer.valueOf(getItem(position).getEvent().getDate().toString());
        int currentDate = Integer.valueOf(new DEDate().toString());
            if (eventDate < currentDate) {
                ((ToggleButton)row.findViewById(R.id.toggleButtonAccept)).setEnabled(false);
                ((ToggleButton)row.findViewById(R.id.toggleButtonDecline)).setEnabled(false);
            } else {
                ((ToggleButton)row.findViewById(R.id.toggleButtonAccept)).setEnabled(true);
                ((ToggleButton)row.findViewById(R.id.toggleButtonDecline)).setEnabled(true);
            }

        return row;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof  ToggleButton) {

            ToggleButton button = (ToggleButton)view;
            boolean isMarked = button.isChecked();
            // Tapping an already-checked toggle unchecks it; it is checked again and nothing is
            // sent. A choice can only be switched by tapping the other button, never cleared.
            if (!isMarked) {
                button.setChecked(true);
                return;
            } else {
                // The cast throws `ClassCastException` unless the toggle's context is a
                // `DECalendarEventView`.
                DECalendarEventView act = (DECalendarEventView) view.getContext();

                // Any toggle other than accept is treated as decline.
                if (view.getId() == R.id.toggleButtonAccept) {
                    act.doConfirmCalendarEvent((DECalendarEventConfirmation) view.getTag());
                } else {
                    act.doDeclineCalendarEvent((DECalendarEventConfirmation)view.getTag());
                }
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
