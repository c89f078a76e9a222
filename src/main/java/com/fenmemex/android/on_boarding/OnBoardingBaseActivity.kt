/*
 * Shows a splash screen at startup, then hands over to AppBaseActivity once a language has been
 * stored. onCreate registers the push token, records the screen size in App and adds
 * SplashFragment. Each onResume schedules a two-second check of the "cached_app_langage"
 * preference, and onPause cancels it, so the check runs only while the activity is visible. If no
 * language is stored yet, the activity stays open and the check is scheduled again on the next
 * resume.
 */
package com.fenmemex.android.on_boarding

import android.os.Bundle
import android.os.Handler
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.pushwoosh.PushwooshFcmHelper
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.base_compounds.BaseActivity
import com.fenmemex.android.utilities.ScreenUtils
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService

class OnBoardingBaseActivity : BaseActivity() {
    /**
     * Replaced in onResume; onPause clears its pending callbacks, so a stale check never fires
     * after the activity is left.
     */
    private var delayHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding_base)
        sendNotificationToken()
        App.deviceWidth = ScreenUtils.getScreenWidth(this)
        App.isTablet = ScreenUtils.isTablet(this)
        App.isTabletGreaterThan7Inche = ScreenUtils.isTabletMoreThan7Inch(this)
        beginOnBoarding()
    }

    private fun sendNotificationToken() {
        try {
            FirebaseApp.initializeApp(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    try {
                        // Reading the result of a failed Task throws, which the inner catch
                        // absorbs, so a failed token request is only logged.
                        if (task.result != null) {
                            PushwooshFcmHelper.onTokenRefresh(task.result!!.token)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun beginOnBoarding() {
        openSplashScreen()
    }

    /**
     * With no cached language this does nothing, which leaves the splash fragment's language
     * picker on screen.
     */
    private fun checkLanguageAndClose() {
        val cachedLanguage = SharedPrefsService.getInstance().getStringValue("cached_app_langage", null)
        if (cachedLanguage != null) {
            AppBaseActivity.startActivity(this)
            finish()
        }
    }

    private fun openSplashScreen() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.activity_on_boarding_frame, SplashFragment(), "SplashFragment")
        fragmentTransaction.commit()
    }

    override fun onResume() {
        super.onResume()
        delayHandler = Handler()
        // 2 * 1000L gives a delay of 2000 ms.
        delayHandler.postDelayed({ checkLanguageAndClose() }, TIME_TO_FINISH_ON_BOARDING * 1000L)
    }

    override fun onPause() {
        super.onPause()
        delayHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TIME_TO_FINISH_ON_BOARDING = 2
    }


}
