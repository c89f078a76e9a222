/*
 * Serializable related-recipe record whose string fields start empty rather than null, while
 * dishId stays null.
 */
package com.fenmemex.android.app.dishes.model.dish;

import java.io.Serializable;

public class RelatedRecipe implements Serializable {
    public String name = "";
    public String documentRefernce = "";
    public String dishName = "";
    public String dishNameAr ="";
    public Long dishId;
}
