/*
 * Decides what the splash screen shows from the cached app language. The preference is read on a
 * background thread, and the views are changed back on the UI thread. With no language stored, the
 * language picker is shown and its two text views get this fragment as click listener. With a
 * language stored, only the matching logo and intro text remain visible. A click maps the tapped
 * view to a Language and passes its value to App.localeManager.
 */
package com.fenmemex.android.on_boarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmemex.android.R
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.base_compounds.BaseFragment
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.fenmemex.android.utilities.languageUtils.Language
import kotlinx.android.synthetic.main.fragment_splash.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SplashFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleLanguageView()
    }

    private fun handleLanguageView() {
        // The preference is read off the main thread, and the view changes below must then run in
        // uiThread.
        doAsync {
            val cachedLanguage = SharedPrefsService.getInstance().getStringValue("cached_app_langage", null)
            uiThread {
                // requireView throws if the fragment's view is gone by the time this block runs,
                // so any failure is only logged.
                try {
                    when {
                        cachedLanguage== null -> {
                            requireView().selectLanguageView.visibility = View.VISIBLE
                            requireView().langaugeSelectedLayout.visibility = View.GONE
                            requireView().languageNotChoosedLayout.visibility = View.VISIBLE
                            handleChoosingProcess()
                        }
                        else -> {
                            requireView().langaugeSelectedLayout.visibility = View.VISIBLE
                            requireView().languageNotChoosedLayout.visibility = View.GONE
                            requireView().selectLanguageView.visibility = View.INVISIBLE
                            // Only "ar" selects the Arabic layout; any other stored value, such as
                            // "en", gets the English one.
                            if(cachedLanguage=="ar"){
                                requireView().fragment_slpash_intro_en.text = ""
                                // Setting the height to 0 collapses the unused intro so it takes
                                // no space, not just empty text.
                                requireView().fragment_slpash_intro_en.layoutParams.height = 0
                                requireView().english_logo.visibility = View.GONE
                                requireView().arabic_logo.visibility = View.VISIBLE
                            }else{
                                requireView().fragment_slpash_intro.text = ""
                                requireView().fragment_slpash_intro.layoutParams.height = 0
                                requireView().english_logo.visibility = View.VISIBLE
                                requireView().arabic_logo.visibility = View.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Called only after the picker is made visible, so clicks are wired up only when no language
     * is stored.
     */
    internal fun handleChoosingProcess() {
        requireView().englishTextView.setOnClickListener(this)
        requireView().arabicTextView.setOnClickListener(this)
    }

    override fun onClick(clickedView: View?) {
        // A null view or any other view matches neither branch and is ignored.
        when (clickedView) {
            requireView().englishTextView -> onLanguageChoose(Language.ENGLISH)
            requireView().arabicTextView -> onLanguageChoose(Language.ARABIC)
        }
    }
    private fun onLanguageChoose(selectedLanguage: Language) {
        // If localeManager is null, the safe call skips the change; activity!! throws if the
        // fragment is no longer attached.
        App.localeManager?.changeToOtherLanguage(activity!!, selectedLanguage.value)
    }
}
