/*
 * Declares a class with no body, members or supertype of its own.
 */
package com.fenmemex.android.app.dishes.ui_adpaters

class ExpandableExampleAdapter
