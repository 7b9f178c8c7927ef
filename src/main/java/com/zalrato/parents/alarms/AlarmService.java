/*
 * Builds and posts the notification for one stored calendar alarm. The static showNotification is
 * called either from a receiver or from onHandleIntent on the service's worker thread. Both paths
 * read the alarm list saved as JSON in user preferences and pick the entry named by the intent's
 * alarmIndex extra. The notification opens a calendar screen when tapped. Any failure along the
 * way is logged, and then no notification appears.
 */
package com.zalrato.parents.alarms;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrato.common.notificationDisplay.notificationDisplay;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DECalendarEventAlarm;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.views.DECalendarEventView;
import com.zalrato.parents.views.DECalendarViewNew;

import org.json.JSONArray;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    public static void showNotification(Context context, Intent intent) {

        try {
            // The alarms are stored as a JSON array string under this key. A missing or malformed
            // value throws and ends in the catch below.
            String json = DEUserPreferences.getString(context, "CalendarAlarms");

            JSONArray array = new JSONArray(json);

            DEMenuUpdates menuUpdates = new DEMenuUpdates();

            // getInt yields 0 when the extra is absent. An index outside the loaded list throws
            // from the get call below.
            int alarmIndex = intent.getExtras().getInt("alarmIndex");

            menuUpdates.loadAlarms(array);

            DECalendarEventAlarm eventAlarm = menuUpdates.getAlarms().get(alarmIndex);

            String description = "";
            DEDate today_date = new DEDate();
            // A positive lead time picks a fixed message for each interval. Only the one-day and
            // one-hour cases append the event time and the student name, and a lead time that is
            // not listed leaves the description empty.
            if (eventAlarm.getMinutes() > 0) {
                switch (eventAlarm.getMinutes()){
                    case 10080: // 1 semana
                        description = context.getResources().getString(R.string.calendar_alert_1_week);
                        break;
                    case 1440: // 1 dia
                        description = context.getResources().getString(R.string.calendar_alert_tomorrow) + " " + eventAlarm.getTime().getStringFormat() + "\n" + eventAlarm.getStudentName();
                        break;
                    case 480: // 8 horas
                        description = context.getResources().getString(R.string.calendar_alert_8_hour);
                        break;
                    case 240: // 4 horas
                        description = context.getResources().getString(R.string.calendar_alert_4_hour);
                        break;
                    case 120: // 2 horas
                        description = context.getResources().getString(R.string.calendar_alert_2_hour);
                        break;
                    case 60: // 1 hora
                        description = context.getResources().getString(R.string.calendar_alert_today) + " " + eventAlarm.getTime().getStringFormat() + "\n" + eventAlarm.getStudentName();
                        break;
                    case 30: // 30 min
                        description = context.getResources().getString(R.string.calendar_alert_30_min);
                        break;
                    case 15: // 15 min
                        description = context.getResources().getString(R.string.calendar_alert_15_min);
                        break;
                    default:
                        break;
                }
            } else {
                // Without a lead time, the event date is compared as text with today's date. Equal
                // gives the today message; any other date gives the tomorrow message.
                if(today_date.toString().equals(eventAlarm.getDate().toString()))
                    description = context.getResources().getString(R.string.calendar_alert_today) + " " + eventAlarm.getTime().getStringFormat() + "\n" + eventAlarm.getStudentName();
                else
                    description = context.getResources().getString(R.string.calendar_alert_tomorrow) + " " + eventAlarm.getTime().getStringFormat() + "\n" + eventAlarm.getStudentName();
            }

            String title = eventAlarm.getActivityName();
            Class eventsForwardTo = null;

            // This preference flag selects which calendar screen the notification opens.
            if(DEUserPreferences.getBoolean(context, "NEW_CALENDAR_ENABLED"))
                eventsForwardTo = DECalendarViewNew.class;
            else
                eventsForwardTo = DECalendarEventView.class;

            Intent eventsIntent = new Intent(context, eventsForwardTo);
            eventsIntent.putExtra("alarmIndex", alarmIndex);
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the screen and removes the
            // activities above it, instead of stacking a new copy.
            eventsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The id is derived from the alarm index: index 3 gives 31. It serves as both the
            // PendingIntent request code and the notification id, so each alarm keeps its own
            // notification and tap target, and a repeat for the same index replaces the earlier
            // one.
            int id_notification = alarmIndex * 10 + 1;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the
            // same request code.
            PendingIntent pendingNotification = PendingIntent.getActivity(context, id_notification, eventsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationDisplay.showNotification(context, title, description, R.drawable.ic_push, R.drawable.ic_launcher, R.color.system_font_dark, id_notification, pendingNotification, null);
        } catch (Exception e) {
            Log.e("AlarmService", "Unable to show calendar alarm notification", e);
        }

    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread. The pre-API-26 path from AlarmReceiver arrives
        // here.
        showNotification(getApplicationContext(), intent);
    }
}
