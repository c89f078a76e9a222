/*
 * Binds an EmptyModel row to the empty-header layout in the sticky-header adapter. bindView sets
 * nothing, so the row shows only what the inflated layout contains.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.view.View;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.EmptyModel;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class EmptyHeaderBinding extends tellh.com.stickyheaderview_rv.adapter.ViewBinder<EmptyModel, EmptyHeaderBinding.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new EmptyHeaderBinding.ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter stickyHeaderViewAdapter, ViewHolder viewHolder, int position, EmptyModel emptyModel) {

    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.item_dish_detials_empty_header;
    }

    /**
     * Static and holds no view references, because binding never touches the row's contents.
     */
    static class ViewHolder extends tellh.com.stickyheaderview_rv.adapter.ViewBinder.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
