/*
 * Receives SearchManager's matching dishes, or an error when its database listener is cancelled.
 */
package com.fenmemex.android.backend_utils;

import com.fenmemex.android.app.dishes.model.dish.Dish;

import java.util.List;

public interface SearchInterface {
    void onSearchResultSuccess(List<Dish> dishes);

    void onSearchResultError();
}
