package com.soldalin.tushuo.ui.widget.jsbridge;

/**
 * Closes a JS alert once native has shown it.
 */
public interface ResponseCallback {
    void confirm();
}
