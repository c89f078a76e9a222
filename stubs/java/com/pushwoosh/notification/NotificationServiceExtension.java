// Stand-in for Pushwoosh's NotificationServiceExtension: the app subclass named by the meta-data
// com.pushwoosh.notification_service_extension decides about each push. onMessageReceived returning
// false lets the notification be posted; a tap on it calls startActivityForPushMessage, which opens
// the app's launcher activity. isAppOnForeground tells whether one of the app's activities is started.
package com.pushwoosh.notification;

import android.content.Context;
import android.content.Intent;

public class NotificationServiceExtension {

    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    protected void startActivityForPushMessage(PushMessage message) {
        Context context = PushwooshInitProvider.application();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    protected boolean isAppOnForeground() {
        return PushwooshInitProvider.isAppOnForeground();
    }
}
