package com.soldalin.tushuo.ui.webgroup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.widget.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a web screen the way the app does and plays the page's part of the bridge: it calls the
 * bridge's JS entry point and reads what native sent back into the page.
 */
public final class WebPages {

    private WebPages() {
    }

    static ActivityController<WebActivity> open(WebData webData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtras(WebActivity.buildArguments(webData));
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static WebView webView(WebActivity activity) {
        return webView(activity.getWindow().getDecorView());
    }

    /** What bridge.js does for WebViewJavascriptBridge.callHandler(handlerName, data, callback). */
    public static void call(WebActivity activity, String handlerName, String data, String callbackId) {
        BridgeWebView bridge = (BridgeWebView) shadowOf(webView(activity))
                .getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        bridge.receiveCall(handlerName, data, callbackId);
    }

    /** The last message native sent into the page, as bridge.js's _handleMessageFromNative gets it. */
    static JSONObject lastMessage(WebActivity activity) throws Exception {
        String script = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        String prefix = "_handleMessageFromNative(";
        String literal = script.substring(script.indexOf(prefix) + prefix.length(), script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }
}
