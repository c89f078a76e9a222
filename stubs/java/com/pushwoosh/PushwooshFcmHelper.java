// Stand-in for Pushwoosh's FCM bridge (com.pushwoosh.PushwooshFcmHelper): in-process, no push server.
// onTokenRefresh keeps the FCM token; onMessageReceived turns the FCM message into a PushMessage and
// hands it to PushwooshInitProvider, which asks the app's NotificationServiceExtension and, unless the
// extension consumes it, posts the notification built by the app's PushwooshNotificationFactory.
package com.pushwoosh;

import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshInitProvider;

public final class PushwooshFcmHelper {

    private static volatile String token;

    private PushwooshFcmHelper() {
    }

    public static void onTokenRefresh(String newToken) {
        token = newToken;
    }

    public static void onMessageReceived(RemoteMessage remoteMessage) {
        PushwooshInitProvider.handleMessage(new PushMessage(remoteMessage));
    }
}
