// Stand-in for Pushwoosh's PushwooshNotificationFactory: the app subclass named by the meta-data
// com.pushwoosh.notification_factory builds the Notification posted for a push. The default builds it
// with NotificationCompat: the app's icon as small icon, the push's title (else the app's label) and
// text, the app's icon as large icon, and a tap that goes through NotificationOpenActivity.
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class PushwooshNotificationFactory {

    static final String CHANNEL_ID = "push_notifications";

    private static final AtomicInteger requestCodes = new AtomicInteger();

    protected Bitmap getLargeIcon(PushMessage message) {
        Context context = PushwooshInitProvider.application();
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    public Notification onGenerateNotification(PushMessage pushMessage) {
        Context context = PushwooshInitProvider.application();
        CharSequence title = pushMessage.getTitle() != null
                ? pushMessage.getTitle()
                : context.getApplicationInfo().loadLabel(context.getPackageManager());

        Intent open = new Intent(context, NotificationOpenActivity.class).putExtras(pushMessage.toBundle());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCodes.incrementAndGet(), open, flags);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(getLargeIcon(pushMessage))
                .setContentTitle(title)
                .setContentText(pushMessage.getText())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.getText()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
