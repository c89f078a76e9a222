/*
 * Shows an untitled, full-width dialog built from message_layout that closes on its close card or
 * on the back key. onCreate applies the cached language and sets the style, onCreateView inflates
 * the layout, wires the close card and stores true under "ShowHelpMessage", and onStart sizes and
 * styles the window once the dialog exists. The cached language is read under
 * "cached_app_langage", with "en" as the fallback.
 */
package com.fenmemex.android.utilities.popups

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.fenmemex.android.R
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.fenmemex.android.utilities.languageUtils.LocalizationUtility

class MessagePopup : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the host context must already be attached, or the
        // context!! throws.
        LocalizationUtility.wrapContextWithLanguage(context!!, SharedPrefsService.getInstance().getStringValue("cached_app_langage","en")!!)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.message_layout, container, false)

        LocalizationUtility.wrapContextWithLanguage(context!!, SharedPrefsService.getInstance().getStringValue("cached_app_langage","en")!!)

        initViewsAndListeners(rootView)
        // Written each time the view is built, so the flag is already true by the time the popup
        // first appears.
        SharedPrefsService.getInstance().putBooleanValue("ShowHelpMessage", true)

        return rootView
    }



    //////////////////// INIT ////////////////////
    private fun initViewsAndListeners(rootView: View) {


        val cancelCardView: CardView =  rootView.findViewById(R.id.close)


        cancelCardView.setOnClickListener {
            dismiss()

        }

    }




    //////////////////// LIBRARY OVERIDE ////////////////////
    //////////////////// LIBRARY OVERIDE ////////////////////

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Only ACTION_UP of the back key dismisses, so one press closes the dialog once;
                // returning true consumes it, while other keys return false and keep their default
                // handling.
                dialog.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                        dismiss()
                        true
                    } else {
                        false
                    }
                }

                // DialogFragment is itself a DialogInterface.OnDismissListener, so the fragment's
                // onDismiss runs whenever the dialog closes.
                dialog.setOnDismissListener(this)

                // Set in onStart because the dialog's window exists by then; the width fills the
                // screen and the height follows the content.
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Swaps the default window background for a transparent one, so only the inflated
                // layout is drawn.
                window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))


            }
        }
    }

    companion object {

        fun newInstance(): MessagePopup {
            return MessagePopup()
        }
    }

}
