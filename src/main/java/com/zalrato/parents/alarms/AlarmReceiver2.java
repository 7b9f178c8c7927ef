/*
 * Shows the calendar alarm notification through AlarmService.showNotification, but only on API 26
 * and later. On older versions the broadcast is acknowledged and nothing is shown.
 */
package com.zalrato.parents.alarms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlarmService.showNotification(context, intent);
        }

        setResultCode(Activity.RESULT_OK);
    }
}
