/*
 * Serves rows straight from the caller's list for a ListView or GridView; subclasses supply
 * getView, and that list is the adapter's only state.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView 适配器基类，getView 由子类实现
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift after remove.
        return position;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that after add or remove.
     */
    public void add(T item) {
        items.add(item);
    }

    public void remove(int position) {
        items.remove(position);
    }
}
