// Stand-in for thoughtbot's expandable RecyclerView GroupViewHolder
// (com.thoughtbot.expandablerecyclerview.viewholders), on AndroidX RecyclerView: the holder of a group
// header row (the served 1.0 is built on the old support library and cannot link).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
