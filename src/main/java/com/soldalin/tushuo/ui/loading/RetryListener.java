package com.soldalin.tushuo.ui.loading;

/**
 * A LoadingCallback where both the error and the empty state reload through onRetry.
 */
public abstract class RetryListener extends SimpleLoadingCallback {

    public RetryListener() {
        super();
    }

    public RetryListener(LoadingStyle style) {
        super(style);
    }

    @Override
    public abstract void onRetry();

    @Override
    public void onEmptyAction() {
        onRetry();
    }
}
