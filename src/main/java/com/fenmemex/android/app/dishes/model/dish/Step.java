/*
 * Package-private serializable step with an is_end flag starting false, text, and an initially
 * empty media list.
 */
package com.fenmemex.android.app.dishes.model.dish;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class Step implements Serializable {
    public Boolean is_end = false;
    public String text;
    public List<Media> media = new ArrayList<>();
}
