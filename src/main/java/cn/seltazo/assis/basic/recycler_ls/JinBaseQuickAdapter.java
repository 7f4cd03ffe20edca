/*
 * Extends the quick adapter with a holder type and registers itself as the grid span lookup, so
 * fixed views such as headers and footers fill a whole grid row while ordinary items take one
 * cell. Implementing the load-more, up-fetch and draggable module interfaces goes with factory
 * methods that each build the matching module for the adapter passed in. It also adds helpers to
 * reach the attached RecyclerView and to empty the list.
 */
package cn.seltazo.assis.basic.recycler_ls;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

public class JinBaseQuickAdapter<T> extends BaseQuickAdapter<T, JinBaseViewHolder> implements GridSpanSizeLookup,
        LoadMoreModule, UpFetchModule, DraggableModule {

    public JinBaseQuickAdapter(int mLayoutResId) {
        super(mLayoutResId);
        // The adapter registers itself as the lookup so that getSpanSize below decides span widths
        // whenever a GridLayoutManager is used.
        setGridSpanSizeLookup(this);
    }

    public JinBaseQuickAdapter(int mLayoutResId, List<T> list) {
        super(mLayoutResId, list);
        setGridSpanSizeLookup(this);
    }

    public RecyclerView getJssRecyclerView() {
        return super.getRecyclerView();
    }

    /**
     * Clears the backing list in place and then redraws everything, so any outside code holding
     * the same list sees it emptied too.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }


    /**
     * Makes the inherited fixed-type check available to callers outside the adapter hierarchy.
     */
    public boolean isOnFixedViewType(int type) {
        return isFixedViewType(type);
    }

    /**
     * Fixed view types take the full span
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int type, int position) {
        // With a span count of 3, a header type returns 3 and fills the row, while a data item
        // returns 1, giving three items per row.
        return isFixedViewType(type) ? gridLayoutManager.getSpanCount() : 1;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    protected void convert(JinBaseViewHolder helper, T item) {

    }

    @Override
    public void onViewAttachedToWindow(JinBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public BaseUpFetchModule addUpFetchModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(baseQuickAdapter);
    }
}
