/*
 * Adds a two-way message channel between native code and the loaded page on top of the platform
 * WebView. The constructor turns on JavaScript, exposes this object to the page and forwards page,
 * progress, alert and file-chooser events to the owner's BridgeWebViewClient. Native-to-page
 * traffic is built as JSON and evaluated through dispatchToPage. Page-to-native traffic arrives on
 * receiveCall and receiveResponse and is moved onto the main thread. callHandler and
 * receiveResponse share responseCallbacks, which holds each native callback under its generated id
 * until the page answers.
 */
package com.soldalin.tushuo.ui.widget.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldalin.tushuo.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with the JS bridge. The bridge script (an asset named by the client) is injected when a
 * page finishes; it exposes window.WebViewJavascriptBridge (registerHandler, callHandler, send) to
 * the page and talks to native through the {@link #JS_INTERFACE} object (receiveCall,
 * receiveResponse). Native reaches the page through
 * WebViewJavascriptBridge._handleMessageFromNative(json), with {handlerName, data, callbackId}
 * for a call and {responseId, responseData} for an answer.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BridgeWebView extends WebView implements BridgeWebViewInterface {

    // The page reaches this object under this name, so the bridge script must use the same name.
    public static final String JS_INTERFACE = "TushuoNativeBridge";

    private final BridgeWebViewClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Filled by registerHandler; registering a name again replaces the earlier handler.
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    // Each entry is removed on the first answer with its id; entries the page never answers stay
    // until destroyWebView clears the map.
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    // Pre-incremented in callHandler, so the first id this view hands out is "native_cb_1".
    private long uniqueId;
    // The asset text, read on the first finished page and reused for every later page.
    private String bridgeScript;

    public BridgeWebView(Context context, BridgeWebViewClient client) {
        super(context);
        this.client = client;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Registering this object makes the @JavascriptInterface methods receiveCall and
        // receiveResponse callable from the page.
        addJavascriptInterface(this, JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the url itself; the owner client is
                // passed as the view argument and true as the navigation flag.
                return BridgeWebView.this.client.shouldOverrideUrlLoading(BridgeWebView.this.client, url, true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BridgeWebView.this.client.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished page, because a newly loaded page starts without the
                // bridge objects of the previous one.
                injectBridgeScript();
                BridgeWebView.this.client.onPageFinished(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                BridgeWebView.this.client.onProgressChanged(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true keeps the WebView from showing its own dialog; the page stays
                // blocked until the client calls the callback, which confirms the JsResult.
                BridgeWebView.this.client.onJsAlert(url, message, result::confirm);
                return true;
            }

            // Android 4.4 and older call this hidden method for <input type="file">.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                BridgeWebView.this.client.openFileChooser(callback::onReceiveValue);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true claims the chooser, so the client is expected to pass the picked
                // Uris back through the callback.
                BridgeWebView.this.client.onShowFileChooser(callback::onReceiveValue);
                return true;
            }
        });
    }

    @Override
    public View getWebView() {
        return this;
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // A null result keeps the caller's URL unchanged.
        String transformed = client.transformUrl(url);
        if (transformed != null) {
            url = transformed;
        }
        // Null headers use the one-argument load instead of passing null on.
        if (extraHeaders == null) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, extraHeaders);
        }
    }

    @Override
    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                // The page echoes this id back as receiveResponse's callbackId, which is how the
                // answer finds this callback.
                String callbackId = "native_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Logger.error(e);
            return;
        }
        dispatchToPage(message);
    }

    @JavascriptInterface
    @Override
    public void receiveCall(final String handlerName, final String data, final String callbackId) {
        // Both the handler lookup and the handler call happen on the main thread, whichever thread
        // delivered the call.
        runOnMain(() -> {
            // The responder sends an answer only when the page supplied a callbackId; without one,
            // calling it does nothing.
            CallBackFunction responder = responseData -> {
                if (!TextUtils.isEmpty(callbackId)) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("responseId", callbackId);
                        message.put("responseData", responseData);
                    } catch (JSONException e) {
                        Logger.error(e);
                        return;
                    }
                    dispatchToPage(message);
                }
            };
            // With no handler name the data goes to the client as a plain message and the
            // responder is never used.
            if (TextUtils.isEmpty(handlerName)) {
                client.onPageMessage(data);
                return;
            }
            BridgeHandler handler = handlers.get(handlerName);
            if (handler != null) {
                handler.handler(data, responder);
            } else {
                // An unknown name is only logged, so a page callback waiting on it gets no answer.
                Logger.debug("jsbridge: no handler for " + handlerName);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void receiveResponse(final String callbackId, final String data) {
        runOnMain(() -> {
            // Removing instead of reading makes each callback fire at most once; an unknown or
            // already answered id is ignored.
            CallBackFunction callback = responseCallbacks.remove(callbackId);
            if (callback != null) {
                callback.onCallBack(data);
            }
        });
    }

    @Override
    public void destroyWebView() {
        // With both maps cleared, calls still queued on the main looper find no handler and no
        // callback.
        handlers.clear();
        responseCallbacks.clear();
        removeJavascriptInterface(JS_INTERFACE);
        stopLoading();
        // The view is detached from its parent before destroy().
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    private void dispatchToPage(JSONObject message) {
        // The JSON text is quoted as a JavaScript string literal, so the page's function receives
        // a string to parse; the && guard makes the call do nothing while the bridge script is not
        // yet present.
        evaluateJavascript("window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    private void injectBridgeScript() {
        if (bridgeScript == null) {
            // If the asset cannot be read, the error is logged and bridgeScript stays null, so the
            // next finished page tries again.
            try (InputStream in = getContext().getAssets().open(client.getJsBridgeName())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The collected bytes are decoded as UTF-8 only after the whole asset has been
                // read.
                bridgeScript = out.toString("UTF-8");
            } catch (IOException e) {
                Logger.error(e);
                return;
            }
        }
        evaluateJavascript(bridgeScript, null);
    }

    // JavascriptInterface calls arrive on a WebView thread; handlers touch views.
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
