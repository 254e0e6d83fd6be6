/*
 * Generic RecyclerView adapter that keeps untyped rows in a list created on first use. Each row is
 * bound by handing it, with its position, to the ViewHolder wrapped inside a DDRViewHolder. Views
 * come from a ViewHolderDelegate unless a subclass overrides creation. Writes to the list, and
 * getItem, go through one lock object.
 */
package com.zenbefen.android.factory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.alsavo.baseui.recyclerview.DDRViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RVDataAdapter extends RecyclerView.Adapter<DDRViewHolder> {
    protected ViewHolderDelegate itemViewDelegate;
    protected List<Object> items;
    private final Object lock = new Object();

    public RVDataAdapter(ViewHolderDelegate itemViewDelegate) {
        this.itemViewDelegate = itemViewDelegate;
    }

    @Override
    public DDRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DDRViewHolder.createViewHolder(itemViewDelegate.getItemView());
    }

    @Override
    public void onBindViewHolder(final DDRViewHolder rvHolder, final int position) {
        // The wrapped holder does the actual binding; this adapter only supplies the position and
        // the item.
        ViewHolder ddViewHolder = rvHolder.getOriginVH();
        ddViewHolder.setData(position, getItem(position));
    }

    public Object getItem(int position) {
        // When no list exists yet, one is created and null is returned instead of reading index
        // position.
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<Object>();
                return null;
            }
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        // Reads without the lock; a list never set counts as zero rows.
        return items == null ? 0 : items.size();
    }


    public void appendData(List<?> data) {
        appendData(data, false);
    }

    /**
     * isClear true replaces the rows and false adds them to the end; a null data list makes addAll
     * throw NullPointerException. The whole list is reported as changed either way.
     */
    public void appendData(List<?> data, boolean isClear) {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<Object>();
            }
            if (isClear) {
                this.items.clear();
            }
            this.items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds both the adapter monitor and the lock while emptying the list.
     */
    public synchronized void clearData() {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<Object>();
            }
            this.items.clear();
            notifyDataSetChanged();
        }
    }
}
