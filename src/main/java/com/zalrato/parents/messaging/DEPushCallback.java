package com.zalrato.parents.messaging;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Screen that handles push messages itself while it is DEMessagingService.currentReceiver. It must
 * be an Activity: the message is delivered on its UI thread.
 */
public interface DEPushCallback {

    void onPushNotification(RemoteMessage message);
}
