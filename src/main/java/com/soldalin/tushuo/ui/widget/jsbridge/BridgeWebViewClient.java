package com.soldalin.tushuo.ui.widget.jsbridge;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What the bridge WebView reports to its owner.
 */
public abstract class BridgeWebViewClient {

    /**
     * Rewrites a URL before it is loaded; null keeps it.
     */
    public abstract String transformUrl(String url);

    /**
     * Asset name of the bridge script injected into each page.
     */
    public abstract String getJsBridgeName();

    public abstract void onPageStarted(String url, Bitmap favicon);

    public abstract void onPageFinished(String url);

    /**
     * @return true when the owner handled the link itself
     */
    public abstract boolean shouldOverrideUrlLoading(BridgeWebViewClient view, String url, boolean navigation);

    /**
     * A message the page sends without a handler name.
     */
    public abstract void onPageMessage(String event);

    public abstract void onProgressChanged(int newProgress);

    public abstract void onJsAlert(String location, String message, ResponseCallback callback);

    public abstract void openFileChooser(UriValueCallback<Uri> callback);

    public abstract void onShowFileChooser(UriValueCallback<Uri[]> callback);
}
