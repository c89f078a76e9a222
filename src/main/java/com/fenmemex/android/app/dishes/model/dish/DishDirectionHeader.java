/*
 * Sticky list row that heads a group of dish directions in a StickyHeaderViewAdapter list. It
 * holds a step number with a total, a title with a number, or a negative marker id in
 * directionNumber. It always inflates the direction-header layout and stays pinned while
 * scrolling.
 */
package com.fenmemex.android.app.dishes.model.dish;

import com.fenmemex.android.R;

import java.io.Serializable;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class DishDirectionHeader extends DataBean implements Serializable {
    public int totalDirectionNumber;
    public int directionNumber;
    public String directionTitle;
    /**
     * Marker ids for the one-argument constructor. They are stored in directionNumber and leave
     * directionTitle null and totalDirectionNumber zero.
     */
    public static final int DUMMY_DIRECTION_HEADER = -1;
    public static final int DUMMY_READY_TO_SERVE_HEADER = -2;

    public DishDirectionHeader(int directionNumber, int totalDirectionNumber) {
        this.totalDirectionNumber = totalDirectionNumber;
        this.directionNumber = directionNumber;
    }

    public DishDirectionHeader(String directionTitle, int directionNumber){
        this.directionTitle = directionTitle;
        this.directionNumber = directionNumber;
    }

    public DishDirectionHeader(int dummyId) {
        this.directionNumber = dummyId;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_detials_direction_header;
    }

    @Override
    public boolean shouldSticky() {
        return true;
    }
}
