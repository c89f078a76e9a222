/*
 * Asks the user to rate the app through three buttons, keeping its state in the private
 * "RatingPreference" store. Rate and cancel both set ALREADY_SHOWN to true. Later sets it to false
 * and sets COUNT_TO_SHOW_RATING to 1. Rate also opens the store page for this package through a
 * market: URI; if that launch throws, a toast appears and the dialog stays open. onStart gives the
 * window the same full-width, transparent setup as the other popups.
 */
package com.fenmemex.android.utilities.popups

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.fenmemex.android.R
import com.fenmemex.android.custom_view.CustomTextView
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.fenmemex.android.utilities.languageUtils.LocalizationUtility

class RatingPopup : DialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.rate_app_layout, container, false)

        // Applies the cached language under "cached_app_langage", with "en" as the fallback,
        // before the listeners are wired.
        LocalizationUtility.wrapContextWithLanguage(context!!, SharedPrefsService.getInstance().getStringValue("cached_app_langage","en")!!)
        initViewsAndListeners(rootView)
        return rootView
    }



    //////////////////// INIT ////////////////////
    private fun initViewsAndListeners(rootView:View) {

        val rate:CustomTextView =  rootView.findViewById(R.id.rate)
        val cancel:CustomTextView = rootView.findViewById(R.id.cancel)
        val later = rootView.findViewById<CustomTextView>(R.id.later)
        rate.setOnClickListener {

            System.out.println("AppRater.show : set shown to be true")
            // Written before the store launch, so the popup counts as shown even when the launch
            // then fails.
            sharedPreferences.edit().putBoolean(ALREADY_SHOWN, true).apply()

            try {
                // startActivity throws when no app handles the market URI; dismiss is then
                // skipped, so the user stays on the popup.
                context!!.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity!!.packageName)))
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity!!, "Google play store app not found!", Toast.LENGTH_LONG).show()
            }
        }

        cancel.setOnClickListener {
            System.out.println("AppRater.show : set shown to be true ff")

            // Declining records the same flag as rating, so both end in the same stored state.
            sharedPreferences.edit().putBoolean(ALREADY_SHOWN, true).apply()

            dismiss()
        }

        later.setOnClickListener {

            // Unlike the other buttons, this clears ALREADY_SHOWN and sets COUNT_TO_SHOW_RATING to
            // 1.
            val editor = sharedPreferences.edit()
            editor.putBoolean(ALREADY_SHOWN,false).apply()
            editor.putInt(COUNT_TO_SHOW_RATING, 1).apply()


            dismiss()
        }

    }




    //////////////////// LIBRARY OVERIDE ////////////////////

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Back is handled only on ACTION_UP and is consumed; any other key returns false.
                dialog.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                        dismiss()
                        true
                    } else {
                        false
                    }
                }

                // Routes dialog dismissal to the fragment's own onDismiss.
                dialog.setOnDismissListener(this)

                // Done in onStart, once the window exists: the width is set to match the parent,
                // the height wraps the content, and the background is made transparent.
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
        }
    }



    /**
     * Fetched again on each access through context!!, so it may only be read while the fragment is
     * attached, as it is in the click handlers.
     */
    private val sharedPreferences: SharedPreferences
        get() = context!!.getSharedPreferences("RatingPreference", Context.MODE_PRIVATE)

    companion object {

        // Both keys are public companion members used in the RatingPreference store.
        val ALREADY_SHOWN = "RatingPopupAlreadyShownV3"
        val COUNT_TO_SHOW_RATING ="count_to_show_ratingV3"

        // Builds the popup with no arguments; all its state comes from shared preferences.
        fun newInstance(): RatingPopup {
            return RatingPopup()
        }

    }



}
