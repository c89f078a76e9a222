// Stand-in for Lingver (com.yariksoffice.lingver.Lingver), the app-wide locale switcher: setLocale makes
// the language the JVM default Locale and puts it into the resources configuration of the given
// context and of the application, and remembers it; init applies the remembered language, or the
// default language given to it when none has been set yet.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class Lingver {

    private static final String PREFS = "lingver";
    private static final String LANGUAGE_KEY = "language";

    private static Lingver instance;

    private final Application application;
    private final SharedPreferences prefs;

    private Lingver(Application application) {
        this.application = application;
        this.prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Lingver init(Application application, String defaultLanguage) {
        instance = new Lingver(application);
        instance.setLocale(application, instance.prefs.getString(LANGUAGE_KEY, defaultLanguage));
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver.init has not been called");
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        prefs.edit().putString(LANGUAGE_KEY, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context, locale);
        if (context != application) {
            updateResources(application, locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
