package com.soldalin.tushuo.ui.widget.jsbridge;

import android.view.View;

import java.util.Map;

/**
 * A WebView with the JS bridge: native registers handlers that the page's JS calls by name, and
 * calls the page's JS handlers.
 */
public interface BridgeWebViewInterface {

    View getWebView();

    void loadUrl(String url, Map<String, String> extraHeaders);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void registerHandler(String handlerName, BridgeHandler handler);

    /**
     * Calls the JS handler registered in the page under handlerName; its answer comes to callback.
     */
    void callHandler(String handlerName, String data, CallBackFunction callback);

    /**
     * Entry point of the page's JS (bridge.js): runs the native handler handlerName with data and
     * answers the JS callback callbackId (empty when the page wants no answer). An empty
     * handlerName is a plain message of the page.
     */
    void receiveCall(String handlerName, String data, String callbackId);

    /**
     * Entry point of the page's JS (bridge.js): the page's answer to a callHandler.
     */
    void receiveResponse(String callbackId, String data);

    boolean canGoBack();

    void goBack();

    String getTitle();

    void reload();

    void onPause();

    void onResume();

    void destroyWebView();
}
