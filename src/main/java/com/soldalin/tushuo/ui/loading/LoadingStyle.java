package com.soldalin.tushuo.ui.loading;

import com.soldalin.mjuyh.R;

/**
 * The look of the loading, empty and error states and of the load-more footer.
 */
public enum LoadingStyle {
    DEFAULT(R.layout.view_loading, R.layout.view_load_more);

    private final int stateLayout;
    private final int loadMoreLayout;

    LoadingStyle(int stateLayout, int loadMoreLayout) {
        this.stateLayout = stateLayout;
        this.loadMoreLayout = loadMoreLayout;
    }

    /**
     * Holds the three state parts: R.id.llLoadingState, R.id.llEmptyState and R.id.llErrorState.
     */
    public int getStateLayout() {
        return stateLayout;
    }

    /**
     * Holds R.id.pbLoadMore and R.id.tvLoadMore.
     */
    public int getLoadMoreLayout() {
        return loadMoreLayout;
    }
}
