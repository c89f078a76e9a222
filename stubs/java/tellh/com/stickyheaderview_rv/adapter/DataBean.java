// Stand-in for the sticky-header RecyclerView library's DataBean (tellh.com.stickyheaderview_rv): one
// row of a StickyHeaderViewAdapter; its layout id picks the ViewBinder that shows it. shouldSticky
// marks header rows (kept for the callers; this stand-in renders every row in order, none floats).
package tellh.com.stickyheaderview_rv.adapter;

public abstract class DataBean {

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    public boolean shouldSticky() {
        return false;
    }
}
