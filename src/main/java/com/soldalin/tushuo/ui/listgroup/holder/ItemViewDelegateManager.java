/*
 * Registry behind a multi-type list adapter. Delegates are stored under consecutive integer keys.
 * getItemViewType returns the key of the first delegate that accepts an item, and convert hands
 * binding to that same first match, so both agree as long as isForViewType gives the same answer
 * each time.
 */
package com.soldalin.tushuo.ui.listgroup.holder;

import android.support.v4.util.SparseArrayCompat;

/**
 * Keeps the delegates of an adapter under view types 0, 1, 2… in the order they were added. The
 * first delegate that accepts an item decides its view type.
 */
public class ItemViewDelegateManager<T> {
    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        if (delegate != null) {
            // The key is the current size, so keys run 0, 1, 2…. A null delegate is skipped and
            // uses no key.
            delegates.put(delegates.size(), delegate);
        }
        return this;
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // Order matters: when two delegates both accept an item, the one added earlier wins.
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // An item that no delegate accepts fails at once instead of getting a default type.
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        // Returns null for a view type that was never registered.
        return delegates.get(viewType);
    }
}
