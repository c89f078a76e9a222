/*
 * Sends user-activity events to two analytics services, Firebase Analytics and the Facebook App
 * Events logger, through static methods that need only a Context and no setup. Each method builds
 * one Bundle of parameters and passes the same event name and Bundle to both services, getting the
 * Firebase instance and a new AppEventsLogger on every call. Screen-open, sharing and search
 * events carry the app language from App.Companion.getAppLocalization(). Recipe and favorite
 * events carry a name shortened by getClearParameterValue and an "ar" flag.
 */
package com.fenmemex.android.flurry;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no state and every method is static, so callers may use them in any order from any screen
 * that has a Context.
 */
public class FlurryLogManager {

    //This method responsible for post filter event to the analytics services

    public static void LogFilterItem(String filterName, Context context) {
        // Firebase gets the filter name under the key "Filter_Name", and both services log it
        // under the event name "Filter".
        System.out.println("FlurryLogManager.LogFavorite -> LogFilterItem");
        Map flurryParams = new TreeMap();
        flurryParams.put("Filter name", filterName);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);


        Bundle params = new Bundle();
        params.putString("Filter_Name", filterName);
        // Firebase is called before the Facebook logger with the same Bundle object, so the Bundle
        // must not change between the two calls.
        FirebaseAnalytics.getInstance(context).logEvent("Filter", params);

        logger.logEvent("Filter", params);


    }

    /**
     * Builds the value sent as the "Name" parameter. Null becomes "", and any other text is
     * trimmed and cut to at most its first 14 characters. For example, "  Chicken Shawarma Wrap "
     * trims to 21 characters and returns "Chicken Shawar", while "Tabbouleh" comes back unchanged.
     * The result is never null.
     */
    public static String getClearParameterValue(String englishName) {

        if (englishName == null)
            return "";

        String ret = "";

        try {

            if (englishName.trim().length() > 14)
                ret = englishName.trim().substring(0, 14);
            else {
                ret = englishName.trim();
            }

        } catch (Exception e) {
            // If trimming or cutting throws, the whole trimmed text is returned instead and the
            // stack trace is printed.
            ret = englishName.trim();
            e.printStackTrace();
        }

        return ret;
    }

    //This method responsible for post recipe details(open recipe) event to the analytics services
    public static void LogRecipeDetails(String arabicName, String englishName, Context context) {
        // Logs an "Open_Recipe" event to both services with the shortened English name and whether
        // the app language is Arabic.
        System.out.println("FlurryLogManager.LogFavorite -> LogRecipeDetails");


        Map flurryParams = new TreeMap();
        flurryParams.put("Arabic name", arabicName);
        flurryParams.put("English name", englishName);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);


        Bundle params = new Bundle();


        String clearValue = getClearParameterValue(englishName);

        // getClearParameterValue returns "" rather than null, so this block runs and the event is
        // logged even when englishName is null.
        if (clearValue != null) {

            params.putString("Name", clearValue);


            // Compares the current localization with Language.ARABIC by identity and stores the
            // result as the string "true" or "false", not as a boolean.
            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                params.putString("ar", "true");
            } else
                params.putString("ar", "false");


            FirebaseAnalytics.getInstance(context).logEvent("Open_Recipe", params);

            logger.logEvent("Open_Recipe", params);

        }


    }

    /**
     * Logs "dashboard_screen_opened" with the language value under "lang". logFilterOpened and
     * logSearchScreenOpened follow the same steps with their own event names.
     */
    public static void logMainDashboardOpened(Context context) {

        System.out.println("FlurryLogManager.LogFavorite -> LogRecipeDetails");


        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        Bundle bundle = new Bundle();

        // getAppLocalization() must not return null, because getValue() is called on its result
        // directly.
        bundle.putString("lang", App.Companion.getAppLocalization().getValue());

        FirebaseAnalytics.getInstance(context).logEvent("dashboard_screen_opened", bundle);

        logger.logEvent("dashboard_screen_opened", bundle);

    }

    public static void logFilterOpened(Context context) {

        System.out.println("FlurryLogManager.LogFavorite -> LogRecipeDetails");


        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        Bundle bundle = new Bundle();

        bundle.putString("lang", App.Companion.getAppLocalization().getValue());

        FirebaseAnalytics.getInstance(context).logEvent("filter_screen_opened", bundle);

        logger.logEvent("filter_screen_opened", bundle);

    }

    public static void logSearchScreenOpened(Context context) {

        System.out.println("FlurryLogManager.LogFavorite -> LogRecipeDetails");


        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        Bundle bundle = new Bundle();

        bundle.putString("lang", App.Companion.getAppLocalization().getValue());

        FirebaseAnalytics.getInstance(context).logEvent("search_screen_opened", bundle);

        logger.logEvent("search_screen_opened", bundle);

    }

    //This method responsible for post recipe favorite event to the analytics services
    public static void LogFavorite(Context context, Boolean isAdd, String imagePath, String englishName, String arabicName) {
        // arabicName and englishName must be non-null because replaceAll is called on them, and
        // isAdd must be non-null because it is unboxed. Spaces in both names become underscores,
        // so "Green Salad" becomes "Green_Salad". This first Firebase event uses arabicName itself
        // as its event name.
        System.out.println("FlurryLogManager.LogFavorite -> LogFavorite");

        Bundle params = new Bundle();
        params.putString("Arabic", arabicName.replaceAll(" ", "_"));
        params.putString("English", englishName.replaceAll(" ", "_"));
        params.putBoolean("isAdd", isAdd);

        FirebaseAnalytics.getInstance(context).logEvent(arabicName, params);


        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Adding logs "favorite" and removing logs "unfavorite" to both services. The two branches
        // build the same "Name" and "ar" parameters and differ only in the event name.
        if (isAdd) {

            Bundle paramsFav = new Bundle();

            String clearValue = getClearParameterValue(englishName);
            paramsFav.putString("Name", clearValue);


            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                paramsFav.putString("ar", "true");
            } else
                paramsFav.putString("ar", "false");


            FirebaseAnalytics.getInstance(context).logEvent("favorite", paramsFav);

            logger.logEvent("favorite", paramsFav);

        } else {

            Bundle paramsFav = new Bundle();

            String clearValue = getClearParameterValue(englishName);
            paramsFav.putString("Name", clearValue);


            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                paramsFav.putString("ar", "true");
            } else
                paramsFav.putString("ar", "false");


            FirebaseAnalytics.getInstance(context).logEvent("unfavorite", paramsFav);

            logger.logEvent("unfavorite", paramsFav);

        }

    }

    /**
     * Logs "social_media_sharing_event" with only the app language and no details of what was
     * shared.
     */
    public static void LogSocial(Context context) {
        System.out.println("FlurryLogManager.LogFavorite -> LogSocial");

        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        Bundle bundle = new Bundle();

        bundle.putString("lang", App.Companion.getAppLocalization().getValue());

        FirebaseAnalytics.getInstance(context).logEvent("social_media_sharing_event", bundle);

        logger.logEvent("social_media_sharing_event", bundle);

    }

    public static void LogSearch(String keyWord, Context context) {
        System.out.println("FlurryLogManager.LogFavorite -> LogSearch");

        AppEventsLogger logger = AppEventsLogger.newLogger(context);


        Bundle bundle = new Bundle();

        // The search keyword goes under "Text" at full length, unlike recipe names, which
        // getClearParameterValue shortens.
        bundle.putString("Text", keyWord);
        bundle.putString("lang", App.Companion.getAppLocalization().getValue());

        FirebaseAnalytics.getInstance(context).logEvent("did_get_search_result_successfully", bundle);

        logger.logEvent("did_get_search_result_successfully", bundle);
    }


    public static void logRegister(Context context, String type) {
        System.out.println("FlurryLogManager.LogFavorite -> logRegister");

        AppEventsLogger logger = AppEventsLogger.newLogger(context);


        Bundle bundle = new Bundle();

        // The caller's registration type is sent unchanged under the event "did_register".
        bundle.putString("register_type", type);

        FirebaseAnalytics.getInstance(context).logEvent("did_register", bundle);

        logger.logEvent("did_register", bundle);


    }

    //This method responsible for post login event to the analytics services
    public static void logLogin(Context context, String type) {
        // The Facebook logger is created before the Firebase call, but it logs "login_success"
        // only after Firebase has logged it.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        System.out.println("FlurryLogManager.LogFavorite -> logRegister");

        Bundle bundle = new Bundle();

        bundle.putString("login_type", type);

        FirebaseAnalytics.getInstance(context).logEvent("login_success", bundle);

        logger.logEvent("login_success", bundle);


    }
}
