/*
 * Handles incoming Firebase push messages. When an activity has registered itself in the static
 * currentReceiver, the message goes to its onPushNotification on the UI thread; otherwise doNotify
 * builds a system notification. doNotify reads the data keys message, schemaName, command and
 * parameters, and maps the command number to a screen class name. It packs these into a
 * PushMessage that is sent as an extra to DEInitialView when the notification is tapped. Any
 * exception along that path is reported through DEBug instead of propagating.
 */
package com.zalrato.parents.messaging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.notificationDisplay.notificationDisplay;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.R;
import com.zalrato.parents.views.DEArrivingView;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMedicineDetailView;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.views.DETimelineView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class DEMessagingService extends FirebaseMessagingService {

    /**
     * Shared with DEMessagingInstanceIdService and read once per message; it must hold an
     * Activity, since both readers cast it.
     */
    public static DEPushCallback currentReceiver = null;

    /**
     * Command numbers arrive in the data key command; getScreenNotification matches literal
     * values, so changing a constant here does not change the mapping.
     */
    public static int COMMAND_DIARY = 1;
    public static int COMMAND_NOTIFICACTION = 2;
    public static int COMMAND_CALENDAR = 3;
    public static int COMMAND_ARRIVING = 4;
    public static int COMMAND_MURAL = 5;
    public static int COMMAND_MEDICINE = 6;
    public static int COMMAND_SURVEY = 7;

    /**
     * Recupera a mensagem push.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
    
        // The receiver is read once, so the Runnable still uses it even if the field is cleared
        // before the UI thread runs.
        final DEPushCallback receiver = currentReceiver;
        if (receiver != null) {
            ((Activity)receiver).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiver.onPushNotification(message);
                }
            });
        }
        else {
            // With no receiver, the message becomes a system notification, subject to the login
            // and settings checks in doNotify.
            this.doNotify (message);
        }
    }


    /**
     * Apresenta a mensagem push.
     */
    private void doNotify (final RemoteMessage message) {

        try {
            // precisa estar logado, com as notificações ligadas, para receber mensagens push
            if (DEUserPreferences.getRegisterCode(this).isEmpty() == false && DEUserPreferences.getShowNotifications(this)) {

                // Messages with an empty data map show nothing.
                if (message.getData().size() > 0) {

                    String messageText = message.getData().get("message");
                    String schemaName = message.getData().get("schemaName");

                    // A missing or non-numeric command makes parseInt throw; the catch below
                    // reports it and no notification is shown.
                    int command = Integer.parseInt(message.getData().get("command"));

                    int parameters = 0;

                    // Only command 2 reads parameters; for every other command it stays 0.
                    if (command == COMMAND_NOTIFICACTION) {
                        parameters = Integer.parseInt(message.getData().get("parameters"));
                    }

                    // A null or empty message text shows nothing, even when the command is valid.
                    if (messageText != null && !messageText.isEmpty()) {

                        // Adiciona a mensagem push nas mensagens da aplicação
                        String screenName = getScreenNotification (command);

                        PushMessage pushMessage = new PushMessage(messageText, schemaName, screenName, parameters);

                        Intent it = new Intent();
                        it.setClass(this, DEInitialView.class);

                        Bundle b = new Bundle();
                        b.putSerializable("pushMessage", pushMessage);
                        it.putExtras(b);

                        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share
                        // one PendingIntent, whose extras are replaced by the latest pushMessage.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Cria a notificação do sistema
                        notificationDisplay.showNotification(
                                this,
                                getResources().getString(R.string.new_push_notification),
                                messageText,
                                R.drawable.ic_push,
                                R.drawable.ic_launcher,
                                R.color.system_font_dark,
                                6,
                                contentIntent,
                                null);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Exceptions from parsing or display are reported here and not rethrown.
            new DEBug(this.getClass().getSimpleName(), "doNotify", ex).doReportBug();
        }
    }

    /**
     * Returns the screen class name for a command number, e.g. 3 gives DECalendarViewNew's name.
     * 1, 5 and 7 all open the timeline, and 8 and 9 have no constant above.
     */
    private String getScreenNotification(int command) {
        String screenName;
    
        switch (command) {
        
            case 1:
                screenName = DETimelineView.class.getName();
                break;
            case 2:
                screenName = DENotificationContactListView.class.getName();
                break;
            case 3:
                screenName = DECalendarViewNew.class.getName();
                break;
            case 4:
                screenName = DEArrivingView.class.getName();
                break;
            case 5:
                screenName = DETimelineView.class.getName();
                break;
            case 6:
                screenName = DEMedicineDetailView.class.getName();
                break;
            case 7:
                screenName = DETimelineView.class.getName();
                break;
            case 8:
                screenName = DEHealthMenuView.class.getName();
                break;
            case 9:
                screenName = DEEmbedUI5.class.getName();
                break;
        
            default:
                // parametro incorreto, abre a tela inicial da aplicação
                screenName = DEInitialView.class.getName();
                break;
        }
    
        return screenName;
    }
}
