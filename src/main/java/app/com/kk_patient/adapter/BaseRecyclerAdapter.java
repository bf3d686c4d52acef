/*
 * Holds the shared row list for RecyclerView adapters and turns a tap on a bound row into
 * OnItemClickListener.onItemClick with that row's position. Subclasses create and fill the holders
 * and call super.onBindViewHolder first so the tap handler gets attached. The add methods change
 * the list and then redraw every row.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * RecyclerView 适配器基类：持有数据列表，子类在 onBindViewHolder 中先调用 super，
 * 由这里把整行点击交给 OnItemClickListener。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * 与调用方传入的是同一个列表，调用方改动列表后调用 notifyDataSetChanged 即可刷新
     */
    protected List<T> items;

    /**
     * Read at tap time, so a listener set after rows are bound still receives their taps.
     */
    private OnItemClickListener listener;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position is captured when the row is bound; a later bind of the same holder replaces
        // this handler with a new one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 插到最前面，保持 list 自身的顺序
     */
    public void prependAll(List<T> list) {
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static interface OnItemClickListener {
        void onItemClick(int position);
    }
}
