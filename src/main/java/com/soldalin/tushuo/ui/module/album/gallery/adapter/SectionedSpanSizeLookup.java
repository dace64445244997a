package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * 覆写SpanSize起到扩展头部的功能
 */

public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    // a pointer to our adapter
    protected SectionedRecyclerViewAdapter<?, ?, ?> adapter = null;

    // a pointer to the gridlayout manager
    protected GridLayoutManager layoutManager = null;

    /**
     * construct a new SectionedSpanSizeLookup
     * @param adapter a pointer to our adapter
     * @param layoutManager pointer to our gridlayoutmanager
     */
    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        // adapter must be the one set on the RecyclerView, or the positions will not match.
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Headers and footers fill the whole row and items take one span, so each section starts
        // on a new row.
        boolean isSectionHeaderOrFooter = adapter.isHeader(position) || adapter.isFooter(position);
        return isSectionHeaderOrFooter ? layoutManager.getSpanCount() : 1;
    }
}
