package com.fenmemex.android.app.dishes.interfaces;

/**
 * Callback interface to deliver UI events from the dishes list
 */

public interface DishesListFragmentCallback {
    /**
     * None of these events carry data; the implementer reads any needed state itself.
     */
    void onDrawerMenuItemClicked();

    void onFilterButtonClicked();

    void onShareButtonClicked();

    void onClearFilterClick();
}
