/*
 * Holds one similar-dish entry for the sticky-header list: its key, category, names, premium and
 * latest flags, and image URLs. The adapter shows it with the similar-dish row layout.
 */
package com.fenmemex.android.app.dishes.model;

import com.fenmemex.android.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class RelatedDish extends DataBean {
    public String key;
    public String category;
    public String englishName;
    public String arabicName;
    public String nameAr;
    public boolean premium;
    public boolean latest;
    public String imageURL;
    public String thumb2X;



    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_similar_dish;
    }
}
