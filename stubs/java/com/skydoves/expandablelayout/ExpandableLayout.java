// Stand-in for the ExpandableLayout (com.skydoves.expandablelayout) of the drawer in
// activity_app_base: a vertical LinearLayout whose first child is the parent (title) part, always
// shown, and whose other children are the body, shown only while expanded. It starts collapsed.
// Written in XML as <com.skydoves.expandablelayout.ExpandableLayout> with the title view first and
// the body views after it; takes no XML attributes of its own.
package com.skydoves.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    private boolean expanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showBody(false);
    }

    public View getParentLayout() {
        return getChildAt(0);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        showBody(true);
    }

    public void collapse() {
        showBody(false);
    }

    private void showBody(boolean show) {
        expanded = show;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }
}
