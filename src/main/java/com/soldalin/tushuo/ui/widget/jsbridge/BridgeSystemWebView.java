package com.soldalin.tushuo.ui.widget.jsbridge;

import android.content.Context;

/**
 * The bridge on the platform WebView, which WebData.useSystemWebView asks for. The app ships no
 * other web engine, so BridgeWebView runs on the platform WebView as well and this class only
 * names that choice.
 */
public class BridgeSystemWebView extends BridgeWebView {

    public BridgeSystemWebView(Context context, BridgeWebViewClient client) {
        super(context, client);
    }
}
