// Stand-in for Pushwoosh's PushMessage: one incoming push as the notification code reads it - its
// title and text (from the FCM notification part, else the data keys "title" and "body") and its
// data map.
package com.pushwoosh.notification;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one push's title, text and an unmodifiable copy of its data map. toBundle and fromBundle
 * carry these through the intent extras of a notification tap, with the data nested as a Bundle of
 * strings.
 */
public class PushMessage {

    private static final String EXTRA_TITLE = "com.pushwoosh.title";
    private static final String EXTRA_TEXT = "com.pushwoosh.text";
    private static final String EXTRA_DATA = "com.pushwoosh.data";

    private final String title;
    private final String text;
    private final Map<String, String> data;

    public PushMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        this.title = notification != null && notification.getTitle() != null ? notification.getTitle() : data.get("title");
        this.text = notification != null && notification.getBody() != null ? notification.getBody() : data.get("body");
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    private PushMessage(String title, String text, Map<String, String> data) {
        this.title = title;
        this.text = text;
        this.data = Collections.unmodifiableMap(data);
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The extras a tap on the notification carries back to NotificationOpenActivity. */
    Bundle toBundle() {
        Bundle dataBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataBundle.putString(entry.getKey(), entry.getValue());
        }
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_TEXT, text);
        bundle.putBundle(EXTRA_DATA, dataBundle);
        return bundle;
    }

    static PushMessage fromBundle(Bundle bundle) {
        Bundle dataBundle = bundle.getBundle(EXTRA_DATA);
        Map<String, String> data = new HashMap<>();
        for (String key : dataBundle.keySet()) {
            data.put(key, dataBundle.getString(key));
        }
        return new PushMessage(bundle.getString(EXTRA_TITLE), bundle.getString(EXTRA_TEXT), data);
    }
}
