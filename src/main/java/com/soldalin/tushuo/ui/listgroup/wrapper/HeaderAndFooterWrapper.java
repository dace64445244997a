/*
 * Positions run as headers, then the inner adapter's rows, then footers, and each position-based
 * method subtracts getHeadersCount before handing a row to the inner adapter. Header and footer
 * view types are the keys of two sparse arrays. onCreateViewHolder maps a type back to its stored
 * View and wraps that same instance, so each header or footer view is held by one holder.
 */
package com.soldalin.tushuo.ui.listgroup.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.listgroup.span.SpanHelper;

/**
 * Shows fixed header views before and footer views after the rows of an inner adapter. Each
 * header and footer gets its own view type, and in a grid it spans the whole row. Notify this
 * wrapper, not the inner adapter, after the data changes.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter's own view types must stay clear of the ranges these start, or
     * onCreateViewHolder would return a header or footer view for an inner row.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return new ViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new ViewHolder(footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // keyAt works because keys are added in rising order, so a header's index in the array
            // equals its position; the second header, at position 1, has type 100001.
            return headerViews.keyAt(position);
        } else if (isFooter(position)) {
            // Example: with 2 headers and 5 rows, position 8 gives index 8 - 2 - 5 = 1, footer
            // type 200001.
            return footerViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            // Header and footer views are fixed, so there is nothing to bind.
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanHelper.attachSpanLookup(innerAdapter, recyclerView, (gridLayoutManager, innerLookup, position) -> {
            if (isHeader(position) || isFooter(position)) {
                return gridLayoutManager.getSpanCount();
            }
            // The inner lookup is asked with the inner position, not the wrapper's.
            return innerLookup != null ? innerLookup.getSpanSize(position - getHeadersCount()) : 1;
        });
    }

    private boolean isHeader(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooter(int position) {
        return position >= getHeadersCount() + getRealItemCount();
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    public void addHeaderView(View view) {
        // The key is the current count plus the base, so the first header gets 100000 and the next
        // 100001. The list is not notified here.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }
}
