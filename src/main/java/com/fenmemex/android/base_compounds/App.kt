/*
 * Holds process-wide mutable state in a companion object and runs one-time setup at startup.
 * onCreate creates the LocaleManager, loads the cached language into appLocalization, then
 * configures shared preferences, Realtime Database persistence, vector drawables and the cache.
 * updateFavoriteList reloads the signed-in user's Favorites from Firestore, rebuilds favoredItems,
 * sets shouldRegresh and posts an UpdateFavoriteEvent. onConfigurationChanged reapplies the cached
 * language after each system configuration change.
 */
package com.fenmemex.android.base_compounds

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.lifeofcoding.cacheutlislibrary.CacheUtils
import com.fenmemex.android.app.dishes.model.FavoriteModel
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.fenmemex.android.utilities.events.UpdateFavoriteEvent
import com.fenmemex.android.utilities.languageUtils.Language
import com.fenmemex.android.utilities.languageUtils.LocaleManager
import com.yariksoffice.lingver.Lingver
import org.greenrobot.eventbus.EventBus

class App : Application() {
    companion object {
        var localeManager: LocaleManager? = null
        private const val FLURRY_KEY = "YOUR_FLURRY_API_KEY"
        const val IS_DEBUG = false
        const val appTag = "#App #Local: "
        var shouldRegresh = false
        var isTablet = false
        var isTabletGreaterThan7Inche = false
        var deviceWidth = 1440
        /**
         * Keys of favorites whose own boolean field is true; replaced by a new empty map on each
         * successful fetch and then refilled.
         */
        var favoredItems: HashMap<String, Boolean?> = HashMap()

        var appLocalization = Language.ENGLISH

        /**
         * Does nothing when no user is signed in; the query completes asynchronously, so
         * favoredItems changes only after this method has returned.
         */
        fun updateFavoriteList() {

            if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().currentUser != null
                && FirebaseAuth.getInstance().currentUser!!.uid != null
            ) {
                FirebaseFirestore.getInstance()
                    .collection("AppUsers")
                    .document(FirebaseAuth.getInstance().currentUser!!.uid)
                    .collection("Favorites")
                    .get()
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful || task.result == null || task.result!!.documents == null) {
                            // Reached when the query failed; favoredItems and shouldRegresh stay
                            // as they were and no event is posted.
                            println("App.updateFavoriteList : not success")
                        } else {
                            val favoriteList = ArrayList<FavoriteModel>()
                            val favoriteDocuments = task.result!!.documents

                            // Resetting before the loop means an empty Favorites collection clears
                            // every earlier favorite while still setting shouldRegresh and posting
                            // the event.
                            favoredItems = HashMap()
                            shouldRegresh = true

                            if (favoriteDocuments.isEmpty()) {
                                println("App.updateFavoriteList : it's Empty screen")
                            } else {
                                for (document in favoriteDocuments) {
                                    // The document id becomes the key, and a document counts as
                                    // favored only if it holds a boolean field named by that same
                                    // id set to true; for example, a document "d1" whose field d1
                                    // is false is skipped.
                                    val data = document.toObject(FavoriteModel::class.java)
                                    data!!.key = document.id
                                    if (document.getBoolean(data.key) != null && document.getBoolean(data.key) == true) {
                                        favoriteList.add(data)
                                        favoredItems.put(data.key, true)
                                    }
                                }
                                println("App.updateFavoriteList : all list added")

                            }
                            // Posting it as sticky keeps the latest event available to subscribers
                            // that register after it fires.
                            EventBus.getDefault().postSticky(UpdateFavoriteEvent())
                        }
                    }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        localeManager = LocaleManager(this)

        Lingver.init(this, "ar")

        // Runs before any activity exists, so BaseActivity sees the cached language rather than
        // the English default.
        handleLanguageValue(this)

        SharedPrefsService.initializeSharedPrefsService(this)
        this.setUpFirebaseDB()
        this.setUpPushNotification()
        this.setUpVectorDrawable()
        CacheUtils.configureCache(this)
        this.setUpFlurry()


    }

    /**
     * Only the stored value "ar" selects Arabic; a missing key, which reads as "en", or any other
     * value selects English.
     */
    fun handleLanguageValue(context: Context) {

        var loadLanguage: String? = null

        var defaultSharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        loadLanguage = defaultSharedPref.getString("cached_app_langage", "en")

        if (loadLanguage == "ar") {
            println("#Local :App.handleLanguageValue ar")
            appLocalization = Language.ARABIC
        } else {
            println("#Local :App.handleLanguageValue en")
            appLocalization = Language.ENGLISH
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        var loadLanguage: String? = null

        var defaultSharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        loadLanguage = defaultSharedPref.getString("cached_app_langage", "en")

        // Reapplies the app's own language so a system locale change does not override it.
        localeManager?.setLocale(this, loadLanguage!!)
        val locale = newConfig.locale
        Log.d(appTag, "onConfigurationChanged: " + locale.language)

    }

    private fun setUpFirebaseDB() {
        // Runs in onCreate because persistence must be enabled before any other use of the
        // database instance.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
    }

    private fun setUpPushNotification() {

    }

    private fun setUpVectorDrawable() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun setUpFlurry() {

    }


}
