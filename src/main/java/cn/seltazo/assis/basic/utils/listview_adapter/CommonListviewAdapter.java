package cn.seltazo.assis.basic.utils.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list, with a ListviewViewHolder per row inflated from one layout.
 * The list given to the constructor is used as is (not copied), so a caller that changes it and
 * then calls notifyDataSetChanged sees the change; replace and addAll change that same list.
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final int mLayoutId;
    protected final List<T> mData;

    public CommonListviewAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data != null ? data : new ArrayList<T>();
    }

    /**
     * Binds one row. The holder is never null here; position is the row's index in the data.
     */
    public abstract void convert(ListviewViewHolder helper, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Null for a position outside the data (ListView passes header positions to item clicks).
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewViewHolder holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /** Replaces every row with the given items. */
    public void replace(List<T> list) {
        List<T> items = list != null ? new ArrayList<T>(list) : new ArrayList<T>();
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /** Appends the given items. */
    public void addAll(List<T> list) {
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }
}
