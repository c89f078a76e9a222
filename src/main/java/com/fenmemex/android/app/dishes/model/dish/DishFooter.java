/*
 * Non-sticky footer row for the dish details list that inflates the footer layout. hasSimilar
 * starts false and lastStep stays null until a caller sets these public fields.
 */
package com.fenmemex.android.app.dishes.model.dish;

import com.fenmemex.android.R;

import java.io.Serializable;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class DishFooter extends DataBean implements Serializable {
    public boolean hasSimilar = false;
    public DishStep lastStep;

    public DishFooter() {
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_detials_footer;
    }

    @Override
    public boolean shouldSticky() {
        return false;
    }
}
