/*
 * Helpers for adapters that need custom span sizes: attachSpanLookup replaces a
 * GridLayoutManager's span lookup with one that defers to a resolver, and setFullSpan makes an
 * item span every column in a staggered grid.
 */
package com.soldalin.tushuo.ui.listgroup.span;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class SpanHelper {

    public static void attachSpanLookup(RecyclerView.Adapter adapter, RecyclerView rv, final SpanSizeResolver resolver) {
        // rv must already have its layout manager; with any manager other than GridLayoutManager,
        // only this attach call happens.
        adapter.onAttachedToRecyclerView(rv);
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            // The previous lookup is kept and handed to the resolver so it can fall back on it;
            // calling this twice chains the lookups.
            final GridLayoutManager.SpanSizeLookup originalLookup = glm.getSpanSizeLookup();
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return resolver.resolveSpanSize(glm, originalLookup, position);
                }
            });
            glm.setSpanCount(glm.getSpanCount());
        }
    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Items with other or missing layout params are left unchanged.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(true);
        }
    }

    public interface SpanSizeResolver {
        int resolveSpanSize(GridLayoutManager glm, GridLayoutManager.SpanSizeLookup originalLookup, int position);
    }
}
