/*
 * Builds and updates the ingredient rows inside a given LinearLayout. generateViews inflates one
 * row per ingredient, tags each row with its list index and puts a divider between rows.
 * calculateNewIngredients later finds rows by that tag to rewrite their quantity text for a new
 * serving count, so it must run after generateViews. Quantity and name text follow the app
 * language, using the Arabic name field and mapped unit strings in Arabic mode.
 */
package com.fenmemex.android.app.dishes.ui.dish_details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.Ingredient;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.custom_view.FenmemexTextView;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;

import java.util.List;

public class IngredientsManager {
    private Context context;
    private LinearLayout ingredientsLayout;
    private List<Ingredient> ingredients;
    private int dividerHeight;
    private int serving;

    public IngredientsManager(Context context, LinearLayout ingredientsLayout, List<Ingredient> ingredients) {
        this.context = context;
        this.ingredientsLayout = ingredientsLayout;
        this.ingredients = ingredients;
        // getDimension returns pixels as a float; the cast truncates, so 1.5 becomes 1.
        this.dividerHeight = (int) context.getResources().getDimension(R.dimen.item_ingredient_divider_height);
    }

    public void generateViews() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        // For three ingredients this adds row 0, divider, row 1, divider, row 2, so no divider
        // follows the last row. Tags are boxed Integer indices, which findViewWithTag later
        // matches by equals.
        for (int i = 0; i < ingredients.size(); i++) {
            View view = generateIngredientItem(ingredients.get(i));
            view.setLayoutParams(layoutParams);
            view.setTag(i);
            View divider = generateIngredientDivider();
            divider.setLayoutParams(dividerLayoutParams);
            // addView throws if a view already has a parent. Such a failure is only printed, and
            // the loop goes on with the next ingredient.
            try {
                if (i != ingredients.size() - 1) {
                    ingredientsLayout.addView(view);
                    ingredientsLayout.addView(divider);
                } else {
                    ingredientsLayout.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows are inflated without a parent, so the layout params set in generateViews decide their
     * size.
     */
    private View generateIngredientItem(Ingredient ingredient) {
        @SuppressLint("ResourceType") View view = View.inflate(context, R.layout.item_dish_ingredient, null);
        FenmemexTextView quantityTV = view.findViewById(R.id.item_dish_ingredient_quantity_tv);
        FenmemexTextView nameTV = view.findViewById(R.id.item_dish_ingredient_name_tv);

        // With a null or empty amount the quantity keeps the layout's text. Otherwise the text is
        // the amount, a space and the unit, with the unit mapped in Arabic mode; for example, 2
        // and cup give "2 cup" in English.
        if (!TextUtils.isEmpty(ingredient.amount)) {
            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                quantityTV.setText(ingredient.amount + " " + StringMapper.INSTANCE.getArabicString(getUnitTranslation(ingredient.unit)));
            } else {
                quantityTV.setText(ingredient.amount + " " + getUnitTranslation(ingredient.unit));
            }
        }

        // When the name for the current language is empty, the layout's default text stays; the
        // other language's name is not used in its place.
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            if (!TextUtils.isEmpty(ingredient.full_name_ar)) {
                nameTV.setText(ingredient.full_name_ar);
            }
        } else {
            if (!TextUtils.isEmpty(ingredient.full_name)) {
                nameTV.setText(ingredient.full_name);
            }
        }

        return view;
    }

    private String getUnitTranslation(String text) {
        return text;
    }

    private View generateIngredientDivider() {
        return View.inflate(context, R.layout.item_ingredient_divider, null);
    }

    /**
     * Asks each Ingredient for its amount scaled from oldServing to newServing and writes it into
     * the row tagged with the same index.
     */
    public void calculateNewIngredients(int oldServing, int newServing) {
        String amount;
        try {
            for (int i = 0; i < ingredients.size(); i++) {
                Ingredient ingredient = ingredients.get(i);
                // findViewWithTag returns null when no row carries this index, for example before
                // generateViews. The resulting exception is caught outside the loop, so the
                // remaining ingredients are skipped.
                TextView quantityTV = ingredientsLayout.findViewWithTag(i).findViewById(R.id.item_dish_ingredient_quantity_tv);
                amount = ingredient.calculateNewAmount(oldServing, newServing, context);
                if (amount != null) {
                    // cups is replaced before cup so a plural maps as a whole word, and kg before
                    // g for the same reason. The patterns are plain letters, so replaceAll treats
                    // them literally.
                    amount = amount.trim().replaceAll("tsp", StringMapper.INSTANCE.getArabicString("tsp"))
                            .replaceAll("tbsp", StringMapper.INSTANCE.getArabicString("tbsp"))
                            .replaceAll("cups", StringMapper.INSTANCE.getArabicString("cups"))
                            .replaceAll("cup", StringMapper.INSTANCE.getArabicString("cup"))
                            .replaceAll("kg", StringMapper.INSTANCE.getArabicString("kg"))
                            .replaceAll("l", StringMapper.INSTANCE.getArabicString("l"))
                            .replaceAll("g", StringMapper.INSTANCE.getArabicString("g"));
                }
                // A null amount clears the quantity text.
                quantityTV.setText(amount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
