// Part of the Pushwoosh stand-in: the notification's tap lands here (an activity, since Android 12
// lets no receiver or service start activities from a notification tap). It hands the push to the
// app's NotificationServiceExtension.startActivityForPushMessage and closes at once; it shows nothing.
package com.pushwoosh.notification;

import android.app.Activity;
import android.os.Bundle;

public class NotificationOpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushwooshInitProvider.newExtension().startActivityForPushMessage(PushMessage.fromBundle(getIntent().getExtras()));
        finish();
    }
}
