/*
 * Switches a web view's container between three states: loading, content and error. It inflates a
 * progress bar and an error view with a retry button into that same container, and the constructor
 * binds the progress bar to the given WebLoadingView.
 */
package com.soldalin.tushuo.ui.webgroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.network.exception.ApiException;

/**
 * 网页的加载中、内容、错误状态。The progress bar and the error view (with retry) are added to
 * the web view's container, over the web view.
 */
public class WebLoadingState {

    private final View webView;
    private final ProgressBar progressBar;
    private final View errorView;
    private final TextView errorText;

    public WebLoadingState(View webView, WebLoadingView retry) {
        this.webView = webView;
        // The web view must already sit inside a ViewGroup, or this cast and the lookups below
        // fail.
        ViewGroup container = (ViewGroup) webView.getParent();
        // Attaching to the container adds the layout on top of the web view, which is why the
        // views below are found through the container.
        LayoutInflater.from(webView.getContext()).inflate(R.layout.web_loading_state, container, true);
        progressBar = container.findViewById(R.id.pbWebProgress);
        errorView = container.findViewById(R.id.llWebError);
        errorText = container.findViewById(R.id.tvWebError);
        container.findViewById(R.id.tvWebRetry).setOnClickListener(v -> retry.retry());
        // From now on WebLoadingView.setProgress moves this bar.
        retry.bindProgressBar(progressBar);
    }

    public void showLoading() {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Resets the bar so a reload does not start from the last page's progress.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showError(ApiException e) {
        errorText.setText(e.message);
        progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the web view keeps its size while the error view is
        // shown.
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }
}
