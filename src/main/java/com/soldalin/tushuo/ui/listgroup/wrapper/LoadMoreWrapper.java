/*
 * Inflates the style's load-more layout as the footer. On each bind it shows the progress bar only
 * while loading, and picks the text for loading, error or end.
 */
package com.soldalin.tushuo.ui.listgroup.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.loading.LoadingStyle;

/**
 * The load-more footer drawn from a LoadingStyle's footer layout.
 */
public class LoadMoreWrapper extends AbsLoadMoreWrapper {
    private final LoadingStyle style;

    public LoadMoreWrapper(RecyclerView.Adapter adapter, LoadingStyle style) {
        super(adapter);
        this.style = style;
    }

    @Override
    protected View createFooterView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself. Passing the parent
        // keeps the layout root's params.
        return LayoutInflater.from(parent.getContext()).inflate(style.getLoadMoreLayout(), parent, false);
    }

    @Override
    protected void bindFooterView(View footerView, int state) {
        footerView.findViewById(R.id.pbLoadMore).setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        TextView textView = footerView.findViewById(R.id.tvLoadMore);
        if (state == STATE_LOADING) {
            textView.setText(R.string.uikit_load_more_loading);
        } else if (state == STATE_ERROR) {
            textView.setText(R.string.uikit_load_more_error);
        } else {
            // Any other state, which is STATE_NO_MORE, shows the end text.
            textView.setText(R.string.uikit_load_more_end);
        }
    }
}
