/*
 * Pushwoosh notification service extension that starts the push's activity only while the app is
 * not in the foreground, and returns false for every received message.
 */
package com.fenmemex.android.notification;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class NotificationService extends NotificationServiceExtension {

	@Override
	protected void startActivityForPushMessage(PushMessage message) {
		// In the foreground the parent method is skipped, so no activity is started for the
		// message.
		if (!isAppOnForeground()) {
			super.startActivityForPushMessage(message);
		}
	}

	@Override
	public boolean onMessageReceived(PushMessage message) {
		return false;
	}
}
