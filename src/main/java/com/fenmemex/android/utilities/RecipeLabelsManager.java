/*
 * Sets the label image shown for a Dish or a RelatedDish. Both overloads set the image view to
 * GONE, and the Dish overload first checks BillingManager.isPurchased().
 */
package com.fenmemex.android.utilities;

import android.view.View;
import android.widget.ImageView;

import com.fenmemex.android.app.dishes.model.RelatedDish;
import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.utilities.billing.BillingManager;

public class RecipeLabelsManager {

    public static void setLabel(Dish dish, ImageView imageView) {
        if (BillingManager.isPurchased()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public static void setLabel(RelatedDish dish, ImageView imageView) {

        imageView.setVisibility(View.GONE);
    }
}
