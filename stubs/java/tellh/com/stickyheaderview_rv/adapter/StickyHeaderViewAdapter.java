// Stand-in for the sticky-header RecyclerView library's StickyHeaderViewAdapter
// (tellh.com.stickyheaderview_rv): a RecyclerView adapter over a list of DataBeans. Each row's
// getItemLayoutId picks the registered ViewBinder with the same layout id, which provides and binds
// the holder for that inflated layout. Rows are shown in list order; sticky rows do not float.
package tellh.com.stickyheaderview_rv.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StickyHeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<? extends DataBean> displayList;
    private final SparseArray<ViewBinder<?, ?>> binders = new SparseArray<>();

    public StickyHeaderViewAdapter(List<? extends DataBean> displayList) {
        this.displayList = displayList;
    }

    public StickyHeaderViewAdapter RegisterItemType(ViewBinder<?, ?> binder) {
        binders.put(binder.getItemLayoutId(this), binder);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        return displayList.get(position).getItemLayoutId(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return binderFor(layoutId).provideViewHolder(itemView);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataBean bean = displayList.get(position);
        ViewBinder binder = binderFor(bean.getItemLayoutId(this));
        binder.bindView(this, holder, position, bean);
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    private ViewBinder<?, ?> binderFor(int layoutId) {
        ViewBinder<?, ?> binder = binders.get(layoutId);
        if (binder == null) {
            throw new IllegalStateException("no ViewBinder registered for layout 0x" + Integer.toHexString(layoutId));
        }
        return binder;
    }
}
