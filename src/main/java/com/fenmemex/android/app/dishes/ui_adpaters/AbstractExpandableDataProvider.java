/*
 * Declares only abstract members, so a subclass supplies the storage and every behaviour;
 * GroupData and ChildData are the item shapes the getters return, each with a long id apart from
 * its position and a pinned flag it can set and read.
 */
package com.fenmemex.android.app.dishes.ui_adpaters;

/**
 * Groups of children addressed by position, with moving, removing and undoing the last removal.
 */
public abstract class AbstractExpandableDataProvider {

    public static abstract class GroupData {
        public abstract long getGroupId();

        public abstract String getText();

        public abstract void setPinned(boolean pinned);

        public abstract boolean isPinned();

        public abstract boolean isSectionHeader();
    }

    public static abstract class ChildData {
        public abstract long getChildId();

        public abstract String getText();

        public abstract void setPinned(boolean pinned);

        public abstract boolean isPinned();
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupData getGroupItem(int groupPosition);

    public abstract ChildData getChildItem(int groupPosition, int childPosition);

    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    /**
     * Takes a source and a destination group position, so a child can move into another group as
     * well as within its own.
     */
    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    public abstract void removeGroupItem(int groupPosition);

    public abstract void removeChildItem(int groupPosition, int childPosition);

    public abstract long undoLastRemoval();
}
