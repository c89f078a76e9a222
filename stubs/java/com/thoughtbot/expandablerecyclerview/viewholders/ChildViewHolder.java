// Stand-in for thoughtbot's expandable RecyclerView ChildViewHolder
// (com.thoughtbot.expandablerecyclerview.viewholders), on AndroidX RecyclerView: the holder of a row
// inside a group (the served 1.0 is built on the old support library and cannot link).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
