package com.soldalin.tushuo.ui.loading;

/**
 * Receives the taps on the error and empty states of a LoadingView.
 */
public interface LoadingCallback {

    /**
     * The error state was tapped.
     */
    void onRetry();

    /**
     * The empty state was tapped.
     */
    void onEmptyAction();

    LoadingStyle getLoadingStyle();
}
