/*
 * Holds database node names and a media type string; RECIPES comes from EnvironmentUtils when the
 * class first loads.
 */
package com.fenmemex.android.backend_utils;

public class APIConstants {
    // nodes names
    public static final String FREE_RECIPES = "freeRecipeKeys";
    public static final String RECIPES = EnvironmentUtils.INSTANCE.getRecipeCollection();
    public static final String ACTIVE_RECIPES = "activeRecipes";


    public static final String IMAGE_MEDIA_TYPE = "image";

}
