/*
 * Posts a local notification through one of two builders chosen by the running platform version,
 * and can clear the app's notifications. On Android O and later it registers a high-importance
 * channel and builds with Notification.Builder; on older versions it builds with
 * NotificationCompat and adds a color, auto-cancel, and default sound and vibration. Both paths
 * hide the "right_icon" view in the built notification's layouts before posting it, then return
 * the posted Notification to the caller.
 */
package com.zalrato.common.notificationDisplay;

import android.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zalrato.common.bug.DEBug;

public class notificationDisplay {

    /**
     * Sets the "right_icon" view to INVISIBLE in each of the notification's three RemoteViews that
     * exist. Any exception is reported through DEBug and not rethrown, so the caller still posts
     * the notification, just with the icon visible.
     */
    private static void doHideSmallIcon(Context context, Notification notification) {
        try {
            // Below Lollipop the method changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (notification != null) {
                    // R is android.R here, so the id is looked up in the framework package
                    // "android"; getIdentifier returns 0 when no such id exists.
                    int id = context.getResources().getIdentifier("right_icon", "id",
                            R.class.getPackage().getName());
                    // A zero id means the framework has no such view, so no layout is touched.
                    if (id != 0) {
                        if (notification.contentView != null) {
                            // The icon disappears but keeps its layout space, so the rest of
                            // the layout does not shift.
                            notification.contentView.setViewVisibility(id, View.INVISIBLE);
                        }
                        // The heads-up and big layouts are each null when the builder made no such
                        // layout, so each one is checked on its own.
                        if (notification.headsUpContentView != null) {
                            notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE);
                        }
                        if (notification.bigContentView != null) {
                            notification.bigContentView.setViewVisibility(id, View.INVISIBLE);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            new DEBug("notificationDisplay", "doHideSmallIcon", e).doReportBug();
        }
    }

    /**
     * Posts on the fixed channel "diario.escola.parents". This path takes no color and does not
     * set auto-cancel, so those settings apply only below O.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Notification showNotificationOreo(final Context context,
                                                    final String mTitle,
                                                    final String mText,
                                                    final int smallIcon,
                                                    final int largeIcon,
                                                    final int notifyID,
                                                    final PendingIntent pendingIntent,
                                                     final PendingIntent deleteIntent) {

        CharSequence channel_name = context.getString(com.zalrato.common.R.string.channel_name);

        // Calling createNotificationChannel with an id that already exists does not create a
        // duplicate, so running this on every notification is harmless.
        NotificationChannel mChannel = new NotificationChannel("diario.escola.parents", channel_name, NotificationManager.IMPORTANCE_HIGH);

        Notification notification = new Notification.Builder(context, "diario.escola.parents")
                .setContentTitle(mTitle)
                .setContentText(mText)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent) //use pending intent
                .build();

        // The views are changed before notify, because notify posts the notification as it is at
        // that moment.
        doHideSmallIcon(context,notification);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later, a notification whose channel is not registered is not shown, so the
        // channel must be created before notify.
        notificationManager.createNotificationChannel(mChannel);
        notificationManager.notify(notifyID, notification);

        return notification;
    }

    /**
     * cancelAll removes every notification this app has posted, not only the ones posted by this
     * class.
     */
    public static void cancelNotifications(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }

    private static Notification showNotificationDefault(final Context context,
                                                       final String mTitle,
                                                       final String mText,
                                                       final int smallIcon,
                                                       final int largeIcon,
                                                       final int color,
                                                       final int notifyID,
                                                       final PendingIntent pendingIntent,
                                                        final PendingIntent deleteIntent)
    {

        // The NotificationCompat.Builder constructor without a channel id is enough here, because
        // this path runs only below O. The color argument is a color resource id, which
        // ContextCompat.getColor turns into a color value.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setColor(ContextCompat.getColor(context, color))
                .setContentTitle(mTitle)
                .setContentText(mText)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);

        // A null deleteIntent leaves the notification with no delete action.
        if ( deleteIntent != null)
        {
            notificationBuilder.setDeleteIntent(deleteIntent); //use pending intent
        }

        Notification notification = notificationBuilder.build();

        doHideSmallIcon(context,notification);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyID, notification);
        return notification;
    }


    /**
     * Picks a builder path by SDK level and returns the notification that was posted. Posting
     * again with the same notifyID replaces the earlier notification instead of adding a second
     * one.
     */
    public static Notification showNotification(final Context context,
                                                final String mTitle,
                                                final String mText,
                                                final int smallIcon,
                                                final int largeIcon,
                                                final int color,
                                                final int notifyID,
                                                final PendingIntent pendingIntent,
                                                final PendingIntent deleteIntent)
    {
        Notification notificaton = null;

        // For example, SDK_INT 26 goes to the channel path and ignores color, while 25 goes to the
        // compat path.
        if  (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            notificaton = showNotificationOreo
                    (context,
                            mTitle,
                            mText,
                            smallIcon,
                            largeIcon,
                            notifyID,
                            pendingIntent,
                            deleteIntent);
        }
        else
        {
            notificaton = showNotificationDefault
                    (context,
                            mTitle,
                            mText,
                            smallIcon,
                            largeIcon,
                            color,
                            notifyID,
                            pendingIntent,
                            deleteIntent);
        }

        return notificaton;
    }
}
