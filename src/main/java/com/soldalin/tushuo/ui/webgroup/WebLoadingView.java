/*
 * Reports page-load progress to a progress bar and lets the error view ask for a retry.
 */
package com.soldalin.tushuo.ui.webgroup;

import android.widget.ProgressBar;

/**
 * 网页加载进度与重试
 */
public abstract class WebLoadingView {

    private ProgressBar progressBar;

    void bindProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgress(int newProgress) {
        // Does nothing until WebLoadingState's constructor binds a bar.
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
    }

    public abstract void retry();
}
