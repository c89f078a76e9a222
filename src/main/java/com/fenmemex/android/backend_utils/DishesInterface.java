/*
 * Callback that receives an updated list of dishes or an error signal.
 */
package com.fenmemex.android.backend_utils;

import com.fenmemex.android.app.dishes.model.dish.Dish;

import java.util.List;

public interface DishesInterface {
    void onDishesUpdate(List<Dish> dishes);

    void onDishesError();
}
