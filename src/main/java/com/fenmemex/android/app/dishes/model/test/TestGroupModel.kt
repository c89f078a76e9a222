package com.fenmemex.android.app.dishes.model.test

import com.fenmemex.android.R

import tellh.com.stickyheaderview_rv.adapter.DataBean
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter

class TestGroupModel : DataBean() {
    /**
     * Defaults to an empty string, so title is never null.
     */
    var title: String = ""
    var childList = ArrayList<TestChildModel>()

    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter?): Int {
        return R.layout.item_test_group
    }

    /**
     * Group rows always stick at the top while their child rows scroll past.
     */
    override fun shouldSticky(): Boolean {
        return true
        /*
         * if true, current item will be the sticky item;
         * if false, view will be just scroll the screen like a normal item.
         */
    }


}
