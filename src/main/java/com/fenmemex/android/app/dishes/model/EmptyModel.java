/*
 * Marks a sticky-header list row that carries no data, which the adapter renders with the empty
 * dish-details header layout.
 */
package com.fenmemex.android.app.dishes.model;

import com.fenmemex.android.R;

import java.io.Serializable;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class EmptyModel extends DataBean implements Serializable {

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_detials_empty_header;
    }

    /**
     * Returning true pins this header while the list scrolls.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }
}
