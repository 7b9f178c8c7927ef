/*
 * Lets an activity start and stop the background tracking service, and posts the arrival
 * notification. start first runs DELocationValidate.validate, which may prompt for permission or
 * for location settings, and only then starts DELocationService. It packs the trip id, the default
 * car and gate as JSON strings, and the register code into the intent so the service can restore
 * them. end stops the service, whose onDestroy removes the listeners. isServiceRunning reports
 * whether that service class is among the running services, and notifyIsArriving is static so
 * DELocationHandler can call it from the service with no activity.
 */
package com.zalrato.parents.location;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEInitialView;

public class DELocation {
	
	private Context mContext;
	private Activity mActivity;

	public DELocation(Context pContext,Activity pActivity){
		mContext = pContext;
		this.mActivity = pActivity;
	}
	
	/**
	 * Returns false without starting anything when permission or an enabled provider is missing.
	 * The validator's prompts finish later and nothing here retries, so start must be called again
	 * after the user answers.
	 */
	public boolean start() throws Exception {
		//request permission
		if(!DELocationValidate.validate(mContext, mActivity))
			return false;

		Intent intent = new Intent(mContext, DELocationService.class);
		intent.putExtra("tripId", DELogin.getTripId(mContext));
		// save() turns the car and gate into JSON, and they travel as strings because the service
		// rebuilds them with load(new JSONObject(...)).
		intent.putExtra("defaultCar", DELogin.getDefaultCar(mContext).save().toString());
		intent.putExtra("defaultGate", DELogin.getDefaultGate(mContext).save().toString());
		// The register code travels under the same preference key that the service checks with
		// hasExtra and reads back.
		intent.putExtra(DEUserPreferences.PREF_REGISTER_CODE, DEUserPreferences.getRegisterCode(mContext));
		mContext.startService(intent);
		return true;
	}

	public boolean end(){
		mContext.stopService(new Intent(mContext, DELocationService.class));
		// Always reports true, whether or not the service was running.
		return true;
	}
	
	public boolean isServiceRunning() throws Exception {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if(manager == null)
			return false;
		
		// Integer.MAX_VALUE lifts the limit on how many entries are returned, and the match is by
		// fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (DELocationService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Notification channels exist only from API 26 (O), so the channel is created only there.
	 * Creating it again with the same id on later calls is allowed, and on older versions the
	 * builder ignores the channel id.
	 */
	public static void notifyIsArriving(Context pContext) throws Exception {
		String CHANNEL_ID = "arriving";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		CharSequence name = pContext.getString(R.string.new_push_notification);
    		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    		
            mChannel.enableLights(true);
            mChannel.setLightColor(ContextCompat.getColor(pContext, R.color.system_font_dark));
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
    		
            NotificationManager mNotificationManager =
        		(NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		
    	Intent intent = new Intent (Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	intent.setComponent(new ComponentName(pContext.getApplicationContext().getPackageName(), DEInitialView.class.getName()));
    	// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
    	// Tapping the notification opens DEInitialView as a launcher start would.
    	PendingIntent pendingIntent = PendingIntent.getActivity(pContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(pContext, CHANNEL_ID)
            .setContentTitle(pContext.getString(R.string.new_push_notification))
            .setSmallIcon(R.drawable.ic_push)
            .setAutoCancel(true)
            .setLargeIcon(BitmapFactory.decodeResource(pContext.getResources(),R.drawable.ic_launcher))
            .setColor(ContextCompat.getColor(pContext, R.color.system_font_dark))
            .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(pContext.getString(R.string.msg_arriving_at_school)))
            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
            .setContentText((pContext.getString(R.string.msg_arriving_at_school)))
            .setContentIntent(pendingIntent);

        Notification customNotification = mBuilder.build();
        // Looks up the framework view id named right_icon in the android package. getIdentifier
        // returns 0 when no such id exists, and the views are then left as they are; otherwise
        // that view is hidden in each prebuilt layout that is not null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int rightIconId = pContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (rightIconId != 0) {
                if (customNotification.contentView != null) {
                    customNotification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (customNotification.headsUpContentView != null) {
                    customNotification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (customNotification.bigContentView != null) {
                    customNotification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
            }
        }
        
        NotificationManager mNotificationManager = ((NotificationManager)pContext.getApplicationContext()
        		.getSystemService(Context.NOTIFICATION_SERVICE));
        // The id is fixed at 0, so a new arrival notice replaces an earlier one still shown.
        mNotificationManager.notify(0, customNotification);    		
	}

}
