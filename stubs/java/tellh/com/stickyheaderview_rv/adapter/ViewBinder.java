// Stand-in for the sticky-header RecyclerView library's ViewBinder (tellh.com.stickyheaderview_rv):
// shows the rows whose DataBean has the same layout id as getItemLayoutId - StickyHeaderViewAdapter
// inflates that layout, asks provideViewHolder for the holder and bindView to fill it.
package tellh.com.stickyheaderview_rv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewBinder<T extends DataBean, VH extends RecyclerView.ViewHolder> {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(StickyHeaderViewAdapter adapter, VH holder, int position, T entity);

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
