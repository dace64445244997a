package com.soldalin.tushuo.ui.listgroup.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.listgroup.span.SpanHelper;

/**
 * Adds a load-more footer after the rows of an inner adapter once it has rows. When the footer is
 * bound in the loading state, the listener is asked for the next page; one request is out at a
 * time until onLoadMoreComplete or showLoadMoreError. An error footer retries when tapped, and an
 * empty page (code -90004) ends loading. Notify this wrapper, not the inner adapter.
 */
public abstract class AbsLoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    protected static final int STATE_LOADING = 0;
    protected static final int STATE_ERROR = 1;
    protected static final int STATE_NO_MORE = 2;

    private RecyclerView.Adapter innerAdapter;
    private LoadMoreListener loadMoreListener;
    private int state = STATE_LOADING;
    private boolean requesting;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public AbsLoadMoreWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        // Removing the last rows takes the footer along too, so the list hears of both.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            private boolean removingFooter;

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (!hasFooter() && !removingFooter) {
                    removingFooter = true;
                    notifyItemRemoved(innerAdapter.getItemCount());
                    removingFooter = false;
                }
            }
        });
    }

    protected abstract View createFooterView(ViewGroup parent);

    /**
     * state is STATE_LOADING, STATE_ERROR or STATE_NO_MORE.
     */
    protected abstract void bindFooterView(View footerView, int state);

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * false starts over: the footer loads again when it is next bound. The footer is not redrawn
     * here, so a list being refreshed does not ask for a page at the same time; the reloaded first
     * page redraws it.
     */
    public void setNoMoreData(boolean noMoreData) {
        requesting = false;
        state = noMoreData ? STATE_NO_MORE : STATE_LOADING;
    }

    /**
     * A page arrived. A footer that is still on screen asks for the next one.
     */
    public void onLoadMoreComplete() {
        requesting = false;
        notifyFooterChanged();
    }

    public void showLoadMoreError(ApiException error, int pageIndex) {
        requesting = false;
        setState(error != null && error.code == -90004 ? STATE_NO_MORE : STATE_ERROR);
    }

    private void setState(int newState) {
        state = newState;
        notifyFooterChanged();
    }

    private void notifyFooterChanged() {
        if (hasFooter()) {
            notifyItemChanged(innerAdapter.getItemCount());
        }
    }

    private void requestLoadMore() {
        if (!requesting && state == STATE_LOADING && loadMoreListener != null) {
            requesting = true;
            loadMoreListener.onLoadMore();
        }
    }

    private boolean hasFooter() {
        return innerAdapter.getItemCount() > 0;
    }

    private boolean isFooter(int position) {
        return hasFooter() && position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            ViewHolder holder = new ViewHolder(createFooterView(parent));
            holder.itemView.setOnClickListener(v -> {
                if (state == STATE_ERROR) {
                    setState(STATE_LOADING);
                }
            });
            return holder;
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            bindFooterView(holder.itemView, state);
            requestLoadMore();
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanHelper.attachSpanLookup(innerAdapter, recyclerView, (gridLayoutManager, innerLookup, position) -> {
            if (isFooter(position)) {
                return gridLayoutManager.getSpanCount();
            }
            return innerLookup != null ? innerLookup.getSpanSize(position) : 1;
        });
    }
}
