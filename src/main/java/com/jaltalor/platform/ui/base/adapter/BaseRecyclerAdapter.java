/*
 * Keeps its own list of items and turns it into rows. A factory, made on the first
 * onCreateViewHolder, builds each row in code, and the subclass's bindView fills it. Each row's
 * click listener is fixed when the row is built and looks up the row's position and item only when
 * clicked. The list changes through clear, addAll and getData without any notify call, so whoever
 * changes it must tell the RecyclerView.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items whose rows a factory builds in code. Clicks report
 * the item's position in this adapter's own list, whatever rows stand before it.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Builds the row of a view type. */
    public interface ItemViewFactory {
        View createView(int viewType);
    }

    public abstract static class BaseItemViewFactory implements ItemViewFactory {
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, View view, T item);
    }

    private final List<T> data = new ArrayList<>();
    private ItemViewFactory factory;
    private OnItemClickListener<T> onItemClickListener;

    protected abstract ItemViewFactory createViewFactory();

    /** Fills the row view with item. */
    protected abstract void bindView(View view, int position, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * The live list, not a copy: changes made through it show in the adapter.
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Neither clear nor addAll notifies the RecyclerView.
     */
    public void clear() {
        data.clear();
    }

    /** Adds the items to the adapter's own list, so the caller may change its list afterwards. */
    public void addAll(List<T> items) {
        data.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Made when the first row is created and reused for every later row.
        if (factory == null) {
            factory = createViewFactory();
        }
        View view = factory.createView(viewType);
        // Rows are built without a parent, so they get full-width, wrap-height layout params here.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because the row may show a different item now than when it
                // was made. The value is NO_POSITION while the row is being removed or is not yet
                // bound, and such clicks are dropped.
                int position = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position, v, getItem(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView(holder.itemView, position, getItem(position));
    }
}
