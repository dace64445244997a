package com.soldalin.tushuo.ui.loading;

import com.soldalin.tushuo.network.exception.ApiException;

/**
 * A screen that shows the empty and error states of its first load.
 */
public interface EmptyErrorStateView {

    void showEmptyState();

    void showError(ApiException error);
}
