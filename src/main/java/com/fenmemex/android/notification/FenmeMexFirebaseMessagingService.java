/*
 * Receives incoming Firebase Cloud Messaging messages, prints their data payload and hands every
 * message to Pushwoosh to process.
 */
package com.fenmemex.android.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.PushwooshFcmHelper;

public class FenmeMexFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A NullPointerException while printing the payload is caught, so the message still
        // reaches Pushwoosh below.
        try {
            System.out.println("FenmeMexFirebaseMessagingService.onMessageReceived " + remoteMessage.getData().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        PushwooshFcmHelper.onMessageReceived(remoteMessage);

    }
}
