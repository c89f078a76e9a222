/*
 * One direction step shown as a non-sticky row in the sticky-header list. It holds text in two
 * fields, an is_end flag starting false, and a media list that starts empty rather than null.
 */
package com.fenmemex.android.app.dishes.model.dish;

import com.fenmemex.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class DishStep extends DataBean implements Serializable {
    /**
     * Boxed Boolean, so unlike a primitive it can hold null even though it starts false.
     */
    public Boolean is_end = false;
    public String text;
    public String text_ar;
    public List<Media> media = new ArrayList<>();

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_detials_direction_content;
    }

    @Override
    public boolean shouldSticky() {
        return false;
    }
}
