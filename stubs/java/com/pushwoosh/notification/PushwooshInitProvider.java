// Part of the Pushwoosh stand-in: started with the app (a manifest <provider>, as SDKs that need the
// application context without being handed one do), it keeps the Application, counts the app's started
// activities (for isAppOnForeground), and delivers each push: the NotificationServiceExtension named by
// the meta-data com.pushwoosh.notification_service_extension sees it first; when that returns false,
// the PushwooshNotificationFactory named by com.pushwoosh.notification_factory builds the notification
// and it is posted (on the channel "push_notifications" on API 26+). Without the meta-data the plain
// base classes are used.
package com.pushwoosh.notification;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps its state in statics shared by the whole process, so onCreate must run before
 * handleMessage or any helper here, because application() throws until then. On each push,
 * handleMessage builds a new extension and factory by reflection from the manifest meta-data, and
 * bad meta-data there throws IllegalStateException. On API 26+ it creates the channel again for
 * each push. Each notification takes the next id from a counter starting at 1, so later posts in
 * the same process do not replace earlier ones.
 */
public class PushwooshInitProvider extends ContentProvider {

    private static final String EXTENSION_KEY = "com.pushwoosh.notification_service_extension";
    private static final String FACTORY_KEY = "com.pushwoosh.notification_factory";

    private static volatile Application application;
    private static volatile int startedActivities;
    private static final AtomicInteger notificationIds = new AtomicInteger();

    @Override
    public boolean onCreate() {
        application = (Application) getContext().getApplicationContext();
        startedActivities = 0; // a new process (under Robolectric: a new test) has no started activities
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (!(activity instanceof NotificationOpenActivity)) startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!(activity instanceof NotificationOpenActivity)) startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return true;
    }

    /** Called by PushwooshFcmHelper.onMessageReceived. */
    public static void handleMessage(PushMessage message) {
        if (newExtension().onMessageReceived(message)) {
            return;
        }
        PushwooshNotificationFactory factory = newFromMetaData(FACTORY_KEY, PushwooshNotificationFactory.class);
        if (factory == null) {
            factory = new PushwooshNotificationFactory();
        }
        NotificationManager manager = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = application().getApplicationInfo().loadLabel(application().getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(
                    PushwooshNotificationFactory.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(notificationIds.incrementAndGet(), factory.onGenerateNotification(message));
    }

    static Application application() {
        if (application == null) {
            throw new IllegalStateException("com.pushwoosh.notification.PushwooshInitProvider has not been started");
        }
        return application;
    }

    static boolean isAppOnForeground() {
        return startedActivities > 0;
    }

    static NotificationServiceExtension newExtension() {
        NotificationServiceExtension extension = newFromMetaData(EXTENSION_KEY, NotificationServiceExtension.class);
        return extension != null ? extension : new NotificationServiceExtension();
    }

    private static <T> T newFromMetaData(String key, Class<T> type) {
        try {
            Bundle metaData = application().getPackageManager()
                    .getApplicationInfo(application().getPackageName(), PackageManager.GET_META_DATA).metaData;
            String className = metaData != null ? metaData.getString(key) : null;
            if (className == null) {
                return null;
            }
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot create the class named by meta-data " + key, e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
