/*
 * Tests how WebActivity loads and hosts a page. It covers URL building with public params and a
 * Referer header, HTML-string and asset sources, and the offline error view with retry. It also
 * covers link handling, the chrome client's alert and file chooser, the page-driven goBack handler
 * and lifecycle messages. Each test opens the activity with a WebData through WebPages.open and
 * takes its WebView with WebPages.webView. It then reads load calls from ShadowWebView or calls
 * the installed web view and chrome clients directly. Messages to the page are read with
 * WebPages.lastMessage, and handlers are invoked with WebPages.call.
 */
package com.soldalin.tushuo.ui.webgroup;

import static com.soldalin.tushuo.ui.webgroup.WebPages.call;
import static com.soldalin.tushuo.ui.webgroup.WebPages.lastMessage;
import static com.soldalin.tushuo.ui.webgroup.WebPages.open;
import static com.soldalin.tushuo.ui.webgroup.WebPages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.event.RefreshWebData;
import com.soldalin.tushuo.model.web.WebData;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so the web screens have a running local server before any
        // page opens.
        TestServer.start();
    }

    /** A URL loads with the public params and the Referer header; progress and page end reach the page. */
    @Test
    public void opensUrl() throws Exception {
        WebActivity activity = open(WebData.newInstance("www.example.com:43513/page/a?x=1")).get();
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getLastLoadedUrl().startsWith("http://www.example.com:43513/page/a?x=1&"));
        // The public params are appended after the existing query with "&": app_sys 1, app_apiver
        // 1, app_appver 3, app_fixver 3.0.
        assertTrue(shadow.getLastLoadedUrl().contains("app_sys=1&app_apiver=1&app_appver=3&app_fixver=3.0"));
        // The Referer is the scheme, host and port of the page, without path or query.
        assertEquals("http://www.example.com:43513", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        // The chrome client the activity installed is called directly; its progress of 40 must
        // show in the progress bar.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.pbWebProgress)).getProgress());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // The end of the page load is passed to the page as jsLoadingEnd, and the progress bar is
        // removed.
        assertEquals("jsLoadingEnd", lastMessage(activity).getString("handlerName"));
        assertEquals(View.GONE, activity.findViewById(R.id.pbWebProgress).getVisibility());
    }

    /** An HTML string and an asset page. */
    @Test
    public void opensHtmlStringAndAsset() {
        WebActivity html = open(WebData.newInstance("<p>hi</p>", WebData.From.STRING)).get();
        // From.STRING loads the text through loadDataWithBaseURL instead of as a URL.
        assertEquals("<p>hi</p>", shadowOf(webView(html)).getLastLoadDataWithBaseURL().data);

        WebActivity asset = open(WebData.newInstance("help.html", WebData.From.ASSERT)).get();
        assertEquals("file:///android_asset/help.html", shadowOf(webView(asset)).getLastLoadedUrl());
    }

    /** Offline, an http page shows the error view; retry loads it once the network is back. */
    @Test
    public void offlineShowsErrorAndRetryLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; a null active network is how the
        // offline state is made.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebActivity activity = open(WebData.newInstance("http://www.example.com/a")).get();
        WebView web = webView(activity);
        // Offline, nothing is loaded at all and the error view shows the no-network text.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWebError).getVisibility());
        assertEquals(activity.getString(R.string.error_no_network),
                ((TextView) activity.findViewById(R.id.tvWebError)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.tvWebRetry).performClick();
        // Retry with the network back loads the URL with public params and swaps the error view
        // for the web view.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.example.com/a?"));
        assertEquals(View.GONE, activity.findViewById(R.id.llWebError).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** Without public params the URL is left alone and the bridge handlers are not there; a JS ban turns JS off. */
    @Test
    public void bridgeOnlyWithJavaScriptAndPublicParams() {
        WebActivity plain = open(WebData.newInstance("http://www.example.com/a").setNeedPublicParams(false)).get();
        // Without public params the URL stays exactly as given, and the finish handler has no
        // effect, so the bridge handlers are absent.
        assertEquals("http://www.example.com/a", shadowOf(webView(plain)).getLastLoadedUrl());
        call(plain, "finish", "", "");
        assertFalse(plain.isFinishing());

        WebActivity banned = open(WebData.newInstance("http://www.example.com/a").setJavaScriptBan(true)).get();
        // setJavaScriptBan(true) turns JavaScript off in the settings, and the bridge also ignores
        // finish.
        assertFalse(webView(banned).getSettings().getJavaScriptEnabled());
        call(banned, "finish", "", "");
        assertFalse(banned.isFinishing());
    }

    /** A link loads in place with public params; other schemes go to the system; an .apk link is ignored. */
    @Test
    public void linkNavigation() {
        WebActivity activity = open(WebData.newInstance("http://www.example.com/a")).get();
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Every link here is handled by the activity, so shouldOverrideUrlLoading returns true in
        // all three cases.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/b"));
        // A URL with no query gains "?&" before the public params.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.example.com/b?&app_sys=1"));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        // A non-http scheme is handed to the system as ACTION_VIEW on the same URI.
        assertEquals(Uri.parse("tel:10086"), external.getData());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/app.apk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An .apk link starts nothing and loads nothing, so the last loaded URL is still /b.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.example.com/b?"));
    }

    /** With launchChildOtherPage a link opens a new web screen without share and title. */
    @Test
    public void linkOpensChildPage() {
        WebActivity activity = open(WebData.newInstance("http://www.example.com/a").setTitle("T")
                .setShareInfo(new com.soldalin.tushuo.model.web.ShareInfo()).setLaunchChildOtherPage(true)).get();
        WebView web = webView(activity);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/child");

        // With launchChildOtherPage the link opens a new WebActivity instead of loading in place.
        Intent child = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), child.getComponent().getClassName());
        WebData data = (WebData) child.getSerializableExtra("webData");
        assertEquals("http://www.example.com/child", data.getOriginalUrl());
        assertNull(data.getTitle());
        assertFalse(data.isShowShare());
        // The child WebData keeps only the link: no title, no share, and no launchChildOtherPage,
        // so its own links load in place.
        assertFalse(data.isLaunchChildOtherPage());
    }

    /** Alert shows a dialog and confirms; the file chooser returns the picked image, or nothing. */
    @Test
    public void alertAndFileChooser() {
        WebActivity activity = open(WebData.newInstance("http://www.example.com/a")).get();
        WebView web = webView(activity);
        // One-element arrays let the lambdas record what the callbacks received.
        boolean[] confirmed = new boolean[1];
        shadowOf(web).getWebChromeClient().onJsAlert(web, "http://www.example.com/a", "hello",
                new JsResult(result -> confirmed[0] = true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("hello", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // The alert dialog confirms at once, so the JsResult's receiver has already run when
        // checked.
        assertTrue(confirmed[0]);

        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult chooser =
                shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 3002, and its answer returns
        // through the activity result.
        assertEquals(3002, chooser.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        // An OK result with a data URI reaches the page's callback as a one-element array.
        assertArrayEquals(new Uri[]{image}, picked[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled chooser answers with an empty array, not null, so the callback is always
        // completed.
        assertEquals(0, picked[0].length);
    }

    /** The page's goBack: 2 opens a native page, 3 also closes; 1 closes. */
    @Test
    public void webControlledBack() {
        WebActivity activity = open(WebData.newInstance("http://www.example.com/a")).get();
        // Action 2 opens the native page by its action and keeps the web page open; action 3 opens
        // it and closes the web page.
        call(activity, "goBack", "{\"action\":2,\"page\":{\"className\":\"AboutUsActivity\"}}", "");
        assertEquals("TUSHUO_AboutUsActivity", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        call(activity, "goBack", "{\"action\":3,\"page\":{\"className\":\"SettingActivity\"}}", "");
        assertEquals("TUSHUO_SettingActivity", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // A second page is needed because the first is already finishing.
        WebActivity other = open(WebData.newInstance("http://www.example.com/a")).get();
        call(other, "goBack", "{\"action\":1}", "");
        assertTrue(other.isFinishing());
    }

    /** Action 0, empty or bad JSON is the default back: back in the page's history. */
    @Test
    public void webBackDefaultsToBrowserBack() {
        WebActivity activity = open(WebData.newInstance("http://www.example.com/a")).get();
        // Making the history non-empty lets each default back reach WebView.goBack.
        shadowOf(webView(activity)).setCanGoBack(true);
        call(activity, "goBack", "{\"action\":0}", "");
        call(activity, "goBack", "", "");
        call(activity, "goBack", "{bad", "");
        // Action 0, empty data and malformed JSON each fall back to the history back, giving three
        // goBack calls and no finish.
        assertEquals(3, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    /** Pause and resume tell the page, a refresh reloads it, leaving destroys the web view. */
    @Test
    public void pageLifecycle() throws Exception {
        ActivityController<WebActivity> controller = open(WebData.newInstance("http://www.example.com/a"));
        WebActivity activity = controller.get();
        WebView web = webView(activity);
        controller.pause();
        // Pausing sends enterBackground to the page and pauses the WebView; resuming sends
        // enterForeground.
        assertEquals("enterBackground", lastMessage(activity).getString("handlerName"));
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertEquals("enterForeground", lastMessage(activity).getString("handlerName"));

        EventBus.getDefault().post(new RefreshWebData());
        // A RefreshWebData event on the bus reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        controller.pause().stop().destroy();
        // Destroying the activity also destroys its WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
