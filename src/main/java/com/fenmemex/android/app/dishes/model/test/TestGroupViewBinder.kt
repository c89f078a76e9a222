/*
 * Binds TestGroupModel header rows, which stick at the top, to a single title TextView. In Arabic
 * the title goes through StringMapper.getArabicString before it is shown; otherwise it is shown as
 * stored.
 */
package com.fenmemex.android.app.dishes.model.test

import android.view.View
import android.widget.TextView

import com.fenmemex.android.R
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import com.fenmemex.android.utilities.languageUtils.StringMapper

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter
import tellh.com.stickyheaderview_rv.adapter.ViewBinder

/**
 * 分组
 *
 */
class TestGroupViewBinder : ViewBinder<TestGroupModel, TestGroupViewBinder.TestGroupViewHolder>() {

    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter?): Int {
        return R.layout.item_test_group
    }


    override fun bindView(adapter: StickyHeaderViewAdapter?, holder: TestGroupViewHolder?, position: Int, entity: TestGroupModel?) {

        if (App.appLocalization == Language.ARABIC) {
            // A null entity gives StringMapper an empty string, so it never receives null.
            holder?.groupTextView?.text = StringMapper.getArabicString(entity?.title ?: "")
        } else {
            holder?.groupTextView?.text = entity?.title

        }
    }


    override fun provideViewHolder(itemView: View?): TestGroupViewHolder {
        return TestGroupViewHolder(itemView)
    }

    class TestGroupViewHolder(rootView: View?) : ViewBinder.ViewHolder(rootView) {
        /**
         * The lookup happens once per holder, when the holder is created, not on every bind.
         */
        var groupTextView: TextView = itemView.findViewById<TextView>(R.id.groupTextView)
    }
}
