/*
 * Holds the LoadingStyle that a LoadingView inflates its state layout from, DEFAULT when none is
 * given, and leaves both taps doing nothing.
 */
package com.soldalin.tushuo.ui.loading;

/**
 * A LoadingCallback that does nothing; override the taps you need.
 */
public class SimpleLoadingCallback implements LoadingCallback {
    private final LoadingStyle style;

    public SimpleLoadingCallback() {
        this(LoadingStyle.DEFAULT);
    }

    public SimpleLoadingCallback(LoadingStyle style) {
        this.style = style;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onEmptyAction() {

    }

    @Override
    public LoadingStyle getLoadingStyle() {
        return style;
    }
}
