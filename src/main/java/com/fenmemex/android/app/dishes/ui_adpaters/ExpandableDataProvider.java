/*
 * Holds a fixed sample tree for an expandable RecyclerView: 26 groups lettered A to Z, each with
 * three children a, b and c, stored as pairs of group data and a child list. Position-based
 * getters, moves and removals edit that list in place. The most recent removal is remembered so
 * undoLastRemoval can put it back and return its packed position for
 * RecyclerViewExpandableItemManager. Child IDs come from a per-group counter that restarts at 0 in
 * each group.
 */
package com.fenmemex.android.app.dishes.ui_adpaters;

import androidx.core.util.Pair;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpandableDataProvider extends AbstractExpandableDataProvider {
    /**
     * A LinkedList, so removing and inserting by index needs no array shifting, but get(position)
     * walks the list.
     */
    private List<Pair<GroupData, List<ChildData>>> mData;

    // for undo group item
    private Pair<GroupData, List<ChildData>> mLastRemovedGroup;
    private int mLastRemovedGroupPosition = -1;

    // for undo child item
    private ChildData mLastRemovedChild;
    /**
     * The parent is stored by group ID rather than position, so the undo still finds it after
     * groups have been moved.
     */
    private long mLastRemovedChildParentGroupId = -1;
    private int mLastRemovedChildPosition = -1;

    public ExpandableDataProvider() {
        mData = new LinkedList<>();

        // add group items
        for (int i = 0; i < 26; i++) {

            // Group IDs equal the starting index, 0 to 25, and do not change when groups are
            // moved.
            long groupId = i;
            char ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i);

            final String groupText = Character.toString(ch);
            final ConcreteGroupData group = new ConcreteGroupData(groupId, groupText);

            final List<ChildData> children = new ArrayList<>();

            // add child items
            for (int j = 0; j < 3; j++) {
                // Each group's counter starts at 0, so the children of every group get IDs 0, 1
                // and 2.
                long childId = group.generateNewChildId();
                char childCh = "abc".charAt(j);

                final String childText = Character.toString(childCh);
                final ConcreteChildData child = new ConcreteChildData(childId, childText);

                children.add(child);
            }

            //noinspection Convert2Diamond
            mData.add(new Pair<GroupData, List<ChildData>>(group, children));
        }
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Unlike getGroupItem there is no range check here, so an out-of-range position fails in
        // LinkedList.get with its own IndexOutOfBoundsException.
        return mData.get(groupPosition).second.size();
    }

    @Override
    public GroupData getGroupItem(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return mData.get(groupPosition).first;
    }

    @Override
    public ChildData getChildItem(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final List<ChildData> children = mData.get(groupPosition).second;

        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return children.get(childPosition);
    }

    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
        if (fromGroupPosition == toGroupPosition) {
            return;
        }

        // Removes and then inserts at the target index, so moving from 2 to 5 leaves the item at
        // index 5 of the final list.
        final Pair<GroupData, List<ChildData>> item = mData.remove(fromGroupPosition);

        mData.add(toGroupPosition, item);
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        if ((fromGroupPosition == toGroupPosition) && (fromChildPosition == toChildPosition)) {
            return;
        }

        final Pair<GroupData, List<ChildData>> fromGroup = mData.get(fromGroupPosition);
        final Pair<GroupData, List<ChildData>> toGroup = mData.get(toGroupPosition);

        final ConcreteChildData item = (ConcreteChildData) fromGroup.second.remove(fromChildPosition);

        // A child moved to another group takes the next ID from that group's counter. For example,
        // a child moved into a group whose counter stands at 3 becomes ID 3, so it cannot clash
        // with IDs that counter already issued.
        if (toGroupPosition != fromGroupPosition) {
            // assign a new ID
            item.setChildId(((ConcreteGroupData) toGroup.first).generateNewChildId());
        }

        toGroup.second.add(toChildPosition, item);
    }

    @Override
    public void removeGroupItem(int groupPosition) {
        // Only one removal is remembered: removing a group drops any pending child undo, and
        // removeChildItem does the reverse.
        mLastRemovedGroup = mData.remove(groupPosition);
        mLastRemovedGroupPosition = groupPosition;
        mLastRemovedChild = null;
        mLastRemovedChildParentGroupId = -1;
        mLastRemovedChildPosition = -1;
    }

    @Override
    public void removeChildItem(int groupPosition, int childPosition) {
        mLastRemovedChild = mData.get(groupPosition).second.remove(childPosition);
        mLastRemovedChildParentGroupId = mData.get(groupPosition).first.getGroupId();
        mLastRemovedChildPosition = childPosition;
        mLastRemovedGroup = null;
        mLastRemovedGroupPosition = -1;
    }

    @Override
    public long undoLastRemoval() {
        // Returns -1 when there is nothing to undo; otherwise it returns the packed position of
        // the restored item.
        if (mLastRemovedGroup != null) {
            return undoGroupRemoval();
        } else if (mLastRemovedChild != null) {
            return undoChildRemoval();
        } else {
            return -1L;
        }
    }

    private long undoGroupRemoval() {
        final int groupPosition;
        // A stored position past the current end falls back to appending. For example, with 10
        // groups left, a saved position of 12 restores at 10.
        if (mLastRemovedGroupPosition >= 0 && mLastRemovedGroupPosition < mData.size()) {
            groupPosition = mLastRemovedGroupPosition;
        } else {
            groupPosition = mData.size();
        }

        mData.add(groupPosition, mLastRemovedGroup);

        mLastRemovedGroup = null;
        mLastRemovedGroupPosition = -1;

        return RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
    }

    private long undoChildRemoval() {
        Pair<GroupData, List<ChildData>> group = null;
        int groupPosition = -1;

        // find the group
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).first.getGroupId() == mLastRemovedChildParentGroupId) {
                group = mData.get(i);
                groupPosition = i;
                break;
            }
        }

        // Returns -1 when no group carries the stored parent ID, and the child record is kept.
        if (group == null) {
            return -1L;
        }

        int childPosition;
        // Uses the same clamping as groups: the child returns to its old index if that still fits,
        // otherwise to the end of the group.
        if (mLastRemovedChildPosition >= 0 && mLastRemovedChildPosition < group.second.size()) {
            childPosition = mLastRemovedChildPosition;
        } else {
            childPosition = group.second.size();
        }

        group.second.add(childPosition, mLastRemovedChild);

        mLastRemovedChildParentGroupId = -1;
        mLastRemovedChildPosition = -1;
        mLastRemovedChild = null;

        return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
    }

    public static final class ConcreteGroupData extends GroupData {

        private final long mId;
        private final String mText;
        private boolean mPinned;
        private long mNextChildId;

        ConcreteGroupData(long id, String text) {
            mId = id;
            mText = text;
            mNextChildId = 0;
        }

        @Override
        public long getGroupId() {
            return mId;
        }

        @Override
        public String getText() {
            return mText;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        /**
         * Returns the current value and then advances it, so successive calls give 0, 1, 2.
         */
        public long generateNewChildId() {
            long id = mNextChildId;
            mNextChildId += 1;
            return id;
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }
    }

    public static final class ConcreteChildData extends ChildData {

        private long mId;
        private final String mText;
        private boolean mPinned;

        ConcreteChildData(long id, String text) {
            mId = id;
            mText = text;
        }

        @Override
        public long getChildId() {
            return mId;
        }

        @Override
        public String getText() {
            return mText;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        /**
         * Called only from moveChildItem, when a child crosses into another group.
         */
        public void setChildId(long childId) {
            mId = childId;
        }
    }
}
