/*
 * Holds the switches for pull-to-refresh and load-more along with a loading style. Both switches
 * start enabled and change only together through setEnabledFlags, while the style stays DEFAULT
 * because nothing here assigns it.
 */
package com.soldalin.tushuo.ui.listgroup;

import com.soldalin.tushuo.ui.loading.LoadingStyle;

/**
 * 加载状态
 */

public class LoadingConfig {
    // 是否展示下拉刷新
    private boolean refreshEnabled = true;
    // 是否展示加载更多
    private boolean loadMoreEnabled = true;
    private LoadingStyle loadingStyle = LoadingStyle.DEFAULT;

    public void setEnabledFlags(boolean refreshEnabled, boolean loadMoreEnabled){
        this.refreshEnabled = refreshEnabled;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public LoadingStyle getLoadingStyle() {
        return loadingStyle;
    }
}
