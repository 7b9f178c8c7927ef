/*
 * Lists event confirmations in an inbox. Each row shows the event's day, start and finish time,
 * the name from the confirmation and the event name, with accept and decline toggle buttons. The
 * adapter handles clicks on both buttons itself. It finds the item from the position stored in the
 * button's tag and forwards it to the listener given at construction. It never changes the item,
 * so the listener has to update the data and refresh the list. Buttons are disabled for events
 * dated before today.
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

import java.util.ArrayList;

public class DECalendarInboxAdapter extends ArrayAdapter<DECalendarEventConfirmation> implements View.OnClickListener {
    /**
     * May be null, in which case taps only get the toggle correction in onClick.
     */
    private DECalendarInboxAdapterListener callback = null;

    public interface DECalendarInboxAdapterListener {

        public void onAcceptEvent(DECalendarEventConfirmation event);

        public void onDeclineEvent(DECalendarEventConfirmation event);

    }

    public DECalendarInboxAdapter(DECalendarInboxAdapterListener listener, Context context) {
        // Starts with an empty list; items arrive through ArrayAdapter's add methods.
        super(context, R.layout.row_calendar_event, new ArrayList<DECalendarEventConfirmation>());
        this.callback = listener;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable: the inherited ArrayAdapter id is the position, so ids move when
        // items are inserted or removed.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = convertView;

        if (rootView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = vi.inflate(R.layout.row_calendar_event, parent, false);
        }

        DECalendarEventConfirmation eventConfirmation = getItem(position);
        DECalendarEvent calendarEvent = eventConfirmation.getEvent();

        TextView textViewEventDay = (TextView) rootView.findViewById(R.id.textViewEventDay);
        textViewEventDay.setText(calendarEvent.getDate().getDateFormatShort());

        TextView textViewEventTimeStart = (TextView) rootView.findViewById(R.id.textViewEventTimeStart);
        textViewEventTimeStart.setText(calendarEvent.getStartTime().getStringFormat());

        TextView textViewEventTimeFinish = (TextView) rootView.findViewById(R.id.textViewEventTimeFinish);
        textViewEventTimeFinish.setText(calendarEvent.getFinishTime().getStringFormat());

        TextView textviewStudentName = (TextView) rootView.findViewById(R.id.textViewStudentName);
        textviewStudentName.setText(eventConfirmation.getConfirmation().getName());

        TextView textViewEventName = (TextView) rootView.findViewById(R.id.textViewEventName);
        textViewEventName.setText(calendarEvent.getName());

        ToggleButton btnAccept = (ToggleButton) rootView.findViewById(R.id.toggleButtonAccept);
        // A NEW confirmation leaves both buttons unchecked; otherwise exactly one is checked
        // according to isConfirmed. For example, isNew false with isConfirmed false checks only
        // decline.
        btnAccept.setChecked(getItem(position).getConfirmation().isNew() ? false : getItem(position).getConfirmation().isConfirmed());
        btnAccept.setOnClickListener(this);
        // The position tag is rewritten on every bind, so the buttons of a recycled row point at
        // the current item.
        btnAccept.setTag(position);

        ToggleButton btnDecline = (ToggleButton) rootView.findViewById(R.id.toggleButtonDecline);
        btnDecline.setChecked(getItem(position).getConfirmation().isNew() ? false : !getItem(position).getConfirmation().isConfirmed());
        btnDecline.setOnClickListener(this);
        btnDecline.setTag(position);

		// Both dates are turned into integers through their string form and compared.
		// DEDate.toString must give only digits, or Integer.valueOf throws NumberFormatException.
		int day = Integer.valueOf(getItem(position).getEvent().getDate().toString()).intValue();
		int today = Integer.valueOf((new DEDate()).toString()).intValue();
        // Events on earlier days cannot be answered; today and later days keep both buttons
        // enabled.
        if(day < today) {
            btnAccept.setEnabled(false);
            btnDecline.setEnabled(false);
        } else {
            btnAccept.setEnabled(true);
            btnDecline.setEnabled(true);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {


        if (view instanceof ToggleButton) {
            final ToggleButton btnView = (ToggleButton) view;

            // A ToggleButton flips its checked state before the click listener runs, so unchecked
            // here means the user tapped the answer already chosen. It is checked again so an
            // answer cannot be cleared, and no callback fires.
            if (!btnView.isChecked()) {
                btnView.setChecked(true);
                return;
            } else {

                // Any toggle button other than the accept id is treated as decline.
                if (view.getId() == R.id.toggleButtonAccept) {
                    if (this.callback != null) {
                        this.callback.onAcceptEvent(getItem((Integer) view.getTag()));
                    }
                } else {
                    if (this.callback != null) {
                        this.callback.onDeclineEvent(getItem((Integer) view.getTag()));
                    }
                }
            }
        }
    }
}
