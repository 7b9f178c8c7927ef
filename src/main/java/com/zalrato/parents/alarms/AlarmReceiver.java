/*
 * Turns a calendar alarm broadcast into a notification. On API 26 and later it calls
 * AlarmService.showNotification right in the receiver. On older versions it retargets the intent
 * at AlarmService and starts it with startWakefulService, so a wake lock covers the work.
 */
package com.zalrato.parents.alarms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                AlarmService.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlarmService.showNotification(context, intent);
        } else {
            startWakefulService(context, (intent.setComponent(comp)));
        }

        setResultCode(Activity.RESULT_OK);
    }

}
