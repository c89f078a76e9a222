/*
 * Callbacks a host implements for Google or Facebook login requests and for login success.
 */
package com.fenmemex.android.utilities.popups

interface OnPopInteraction {

    fun onGoogleLoginRequired()
    fun onFacebookLoginRequired()
    fun onLoggedInSuccess()



}
