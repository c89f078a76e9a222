// Stand-in for thoughtbot's expandable RecyclerView ExpandableGroup
// (com.thoughtbot.expandablerecyclerview.models): a titled group of items. The served 1.0 is built on
// the old support library and cannot link with AndroidX.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }
}
