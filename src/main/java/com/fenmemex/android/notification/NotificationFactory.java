/*
 * Pushwoosh notification factory whose two overrides, the large icon and the built Notification,
 * both return the parent class's result unchanged.
 */
package com.fenmemex.android.notification;

import android.app.Notification;
import android.graphics.Bitmap;

import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;

public class NotificationFactory extends PushwooshNotificationFactory {
	@Override
	protected Bitmap getLargeIcon(PushMessage message) {
		return super.getLargeIcon(message);
	}

	@Override
	public Notification onGenerateNotification(PushMessage pushMessage) {
		return super.onGenerateNotification(pushMessage);
	}
}
