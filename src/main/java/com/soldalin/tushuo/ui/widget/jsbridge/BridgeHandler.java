package com.soldalin.tushuo.ui.widget.jsbridge;

/**
 * A native handler that a page's JS calls by name; it answers through the callback.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction callback);
}
