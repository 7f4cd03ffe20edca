/*
 * Base for custom adapters: subclasses give an item count and a view per position, and any
 * observer registered through the shared DataSetObservable is told when notifyDataSetChanged is
 * called.
 */
package cn.seltazo.assis.basic.widgets.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class XBaseAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * DataSetObservable throws on a duplicate register or an unknown unregister; both calls catch
     * any Throwable, so such misuse only prints a stack trace.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public abstract int getCount();
    public abstract View getView(int position, ViewGroup parent);
}
