package com.soldalin.tushuo.ui.widget.jsbridge;

/**
 * Hands the files picked for a page's file input back to the page.
 */
public interface UriValueCallback<T> {
    void onReceiveValue(T value);
}
