package com.fenmemex.android.app.dishes.model.test

import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.model.dish.Dish

import tellh.com.stickyheaderview_rv.adapter.DataBean
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter

class TestChildModel : DataBean() {

    var dish:Dish? = null


    /**
     * Uses the same layout id as TestChildViewBinder.getItemLayoutId, so model and binder point at
     * one row layout.
     */
    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter?): Int {
        return R.layout.item_test_child

    }

    /**
     * Dish rows never stick; they scroll under the sticky group headers.
     */
    override fun shouldSticky(): Boolean {
        return false
        /*
         * if true, current item will be the sticky item;
         * if false, view will be just scroll the screen like a normal item.
         */
    }


}
