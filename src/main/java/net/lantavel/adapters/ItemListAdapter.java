package net.lantavel.adapters;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * The list plumbing the app's list adapters share: one row per item of mItems, to which each
 * further page is appended.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    private final List<T> mItems;

    /**
     * Shows the given list itself (not a copy).
     */
    protected ItemListAdapter(List<T> items) {
        // addItems appends to this very list, so the list must accept additions.
        mItems = items;
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id; subclasses that have their own ids override this.
        return position;
    }
}
