package com.fenmemex.android.app.dishes.model;

import com.google.gson.annotations.SerializedName;

/**
 * Favorite object identified by its key
 */
public class FavoriteModel {

    /**
     * Defaults to empty so an absent "key" in JSON leaves it non-null.
     */
    @SerializedName("key")
    public String key = "";


}
