package com.fenmemex.android.app.dishes.interfaces;

import android.widget.ImageView;

import com.fenmemex.android.app.dishes.model.dish.Dish;

/**
 * Adapter Interface to map internal actions to the activity itself to be managed there
 */

public interface DishesAdapterInterface {
    /**
     * The image view is passed along with the dish it shows.
     */
    void onDishClicked(Dish dish, ImageView icon);
}
