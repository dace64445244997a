package com.soldalin.tushuo.ui.loading;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.network.exception.ApiException;

/**
 * Lays the loading, empty and error states over a content view. The content is moved into a
 * FrameLayout that takes its place and layout params in the parent, so the content needs a parent
 * when this is built. Tapping the error state calls onRetry, tapping the empty state onEmptyAction.
 */
public class LoadingView {
    private final View content;
    private final View stateView;
    private final View loadingPart;
    private final View emptyPart;
    private final View errorPart;
    private final TextView errorText;

    public LoadingView(View content, LoadingCallback callback) {
        this.content = content;
        Context context = content.getContext();
        FrameLayout container = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(container, index, params);
        }
        container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        stateView = LayoutInflater.from(context).inflate(callback.getLoadingStyle().getStateLayout(), container, false);
        container.addView(stateView);
        loadingPart = stateView.findViewById(R.id.llLoadingState);
        emptyPart = stateView.findViewById(R.id.llEmptyState);
        errorPart = stateView.findViewById(R.id.llErrorState);
        errorText = stateView.findViewById(R.id.tvLoadingError);
        emptyPart.setOnClickListener(v -> callback.onEmptyAction());
        errorPart.setOnClickListener(v -> callback.onRetry());
        showContent();
    }

    public void showLoading() {
        showState(loadingPart);
    }

    public void showContent() {
        showState(null);
    }

    public void showEmpty() {
        showState(emptyPart);
    }

    /**
     * Shows the error's message, or a general failure text when it has none.
     */
    public void showError(ApiException error) {
        String message = error != null ? error.message : null;
        if (TextUtils.isEmpty(message)) {
            errorText.setText(R.string.uikit_loading_error);
        } else {
            errorText.setText(message);
        }
        showState(errorPart);
    }

    /**
     * A null part shows the content and hides the state layer.
     */
    private void showState(View part) {
        loadingPart.setVisibility(part == loadingPart ? View.VISIBLE : View.GONE);
        emptyPart.setVisibility(part == emptyPart ? View.VISIBLE : View.GONE);
        errorPart.setVisibility(part == errorPart ? View.VISIBLE : View.GONE);
        stateView.setVisibility(part == null ? View.GONE : View.VISIBLE);
        content.setVisibility(part == null ? View.VISIBLE : View.INVISIBLE);
    }
}
