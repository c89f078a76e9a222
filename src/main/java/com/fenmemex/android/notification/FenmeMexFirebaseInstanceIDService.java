/*
 * Receives each new Firebase Cloud Messaging registration token, prints it and passes it to
 * Pushwoosh so the library can use the current token.
 */
package com.fenmemex.android.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pushwoosh.PushwooshFcmHelper;

public class FenmeMexFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("FenmemexFirebaseInstanceIDService.onTokenRefresh " + token);
        PushwooshFcmHelper.onTokenRefresh(token);
    }
}
