/*
 * Wraps a JS-bridge web view for one page. createView picks the system or bridge web view from
 * WebData, registers the native handlers the page can call, and loads either a URL or inline HTML
 * behind a loading and error state. Links inside the page are always intercepted, then handed to
 * the system, loaded in place, or opened in a new web activity. Image picks and album uploads go
 * out through ActivityLauncher and come back through onActivityResult and onGalleryEvent, which
 * push results to JS via openAlbumCallback. The host calls createView first, forwards lifecycle,
 * login, gallery and activity-result events, and calls release last.
 */
package com.soldalin.tushuo.ui.webgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.JsonSyntaxException;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.ShareHelper;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.JsonUtils;
import com.soldalin.tushuo.util.NetworkUtils;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.model.AnyApp;
import com.soldalin.tushuo.model.CopyClipboard;
import com.soldalin.tushuo.model.JumpMain;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.LoginEvent;
import com.soldalin.tushuo.model.web.AlbumExtraTemp;
import com.soldalin.tushuo.model.web.BaseAlbumCallback;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.model.web.OpenAlbum;
import com.soldalin.tushuo.model.web.OpenAlbumCallback;
import com.soldalin.tushuo.model.web.OpenAlbumImageMapCallback;
import com.soldalin.tushuo.model.web.OpenAlbumImageSizeCallback;
import com.soldalin.tushuo.model.web.PageParams;
import com.soldalin.tushuo.model.web.ShareInfo;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.model.web.WebBackEvent;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.model.web.WebTitleBarConfig;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.widget.jsbridge.BridgeSystemWebView;
import com.soldalin.tushuo.ui.widget.jsbridge.BridgeWebView;
import com.soldalin.tushuo.ui.widget.jsbridge.UriValueCallback;
import com.soldalin.tushuo.ui.widget.jsbridge.BridgeWebViewClient;
import com.soldalin.tushuo.ui.widget.jsbridge.BridgeWebViewInterface;
import com.soldalin.tushuo.ui.widget.jsbridge.ResponseCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must supply onCanGoBackChanged and onUploadImage; onPageEvent is an empty hook that
 * receives page messages and may be overridden.
 */
public abstract class WebPageController {
    /**
     * Assigned only from an Activity in the constructor, so the casts to Activity below hold until
     * release sets it to null.
     */
    private Context context;

    // 网页浏览器
    private BridgeWebViewInterface bridge;

    /**
     * Created in createView; its retry reloads webData, and it also receives progress from
     * onProgressChanged. setBridgeInjector treats a non-null value as proof that createView has
     * already run.
     */
    private WebLoadingView retryCallback;

    /**
     * Drives loading, the Referer rule, child-page launching, share data and the album token
     * prefix; cleared by release.
     */
    private WebData webData;

    // 记录选择照片时返回的标识
    public String albumExtraJson;

    // 错误页面帮助
    private WebLoadingState errorHelper;

    /**
     * Holds the original URL after loadWebData and the raw target of each in-place navigation;
     * exposed by getCurrentUrl.
     */
    private String currentUrl;

    // 网页方法注入
    private BridgeInjector bridgeInjector;

    // 网页加载完成
    private PageLoadListener pageLoadListener;

    private TitleBarListener titleBarListener;

    // 已上传图片的标识ID和对应的链接
    private LinkedTreeMap<String, String> uploadedImageUrls;

    /**
     * Pending single-file chooser callback, set by openFileChooser and consumed once in
     * onActivityResult for request code 3001.
     */
    private UriValueCallback<Uri> fileCallback;

    /**
     * Pending multi-file chooser callback, set by onShowFileChooser and consumed once in
     * onActivityResult for request code 3002.
     */
    private UriValueCallback<Uri[]> multiFileCallback;

    // 页面是否加载成功
    private boolean loadSuccess = true;

    /**
     * Only stores the arguments; no web view exists until createView is called.
     */
    public WebPageController(Activity activity, WebData webData) {
        this.context = activity;
        this.webData = webData;
    }

    /**
     * Builds the web view, attaches it full-size to the container, registers handlers, creates the
     * loading/error helper and starts the first load; returns the same view it added.
     */
    public View createView(ViewGroup container) {
        String url = !TextUtils.isEmpty(webData.getUrl()) ? webData.getUrl() : "http://www.albumsite.example/";
        // 浏览器
        BridgeWebViewClient bridgeWebViewClient = new BridgeWebViewClient() {
            @Override
            public String transformUrl(String url) {
                return null;
            }

            @Override
            public String getJsBridgeName() {
                return "bridge.js";
            }

            @Override
            public void onPageStarted(String url, Bitmap bitmap) {
                // A page start is reported as finish=false and success=false.
                if (pageLoadListener != null) {
                    pageLoadListener.onLoadFinished(false, false);
                }
            }

            @Override
            public void onPageFinished(String url) {
                Logger.debug("onPageFinished：load success ? " + loadSuccess);
                // Content is revealed only when no failure was recorded, but the listener still
                // gets finish=true together with the actual flag.
                if (loadSuccess) {
                    if (errorHelper != null) {
                        errorHelper.showContent();
                    }
                }
                if (pageLoadListener != null) {
                    pageLoadListener.onLoadFinished(true, loadSuccess);
                }
                // Tells the page script that native loading has ended; the reply is ignored.
                bridge.callHandler("jsLoadingEnd", "", response -> {
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(BridgeWebViewClient view, String url, boolean navigation) {
                // The "http" prefix covers both http and https; any other scheme, e.g. "tel:", is
                // passed to the system through openUri. An http link ending in ".apk" matches
                // neither branch, so nothing is loaded.
                if (!url.startsWith("http")) {
                    ActivityLauncher.openUri(context, url);
                } else {
                    if (!url.endsWith(".apk")) {
                        // With child launching enabled, the link opens in a new WebActivity and
                        // this view stays on its current page.
                        if (webData.isLaunchChildOtherPage()) {
                            ActivityLauncher.startActivity(context, WebActivity.class, WebActivity.buildArguments(webData.getChildWebData(url)));
                        } else {
                            // currentUrl keeps the raw link, while the string actually loaded is
                            // the one getUrlParams(url, true) returns.
                            currentUrl = url;
                            errorHelper.showLoading();
                            String webUrl = WebData.getUrlParams(url, true);
                            Logger.debug("webUrl:" + webUrl);
                            loadUrl(webUrl);
                            // canGoBack is queried right after the load is started, and the result
                            // goes to the subclass.
                            onCanGoBackChanged(bridge.canGoBack());
                        }
                    }
                }
                // Returning true in every branch keeps the web view from navigating by itself; all
                // loads go through the branches above.
                return true;
            }

            @Override
            public void onPageMessage(String event) {
                onPageEvent(event);
            }

            @Override
            public void onProgressChanged(int newProgress) {
                // retryCallback is assigned before the first load starts at the end of createView.
                retryCallback.setProgress(newProgress);
            }

            @Override
            public void onJsAlert(String location, String message, ResponseCallback callback) {
                RemindDialogBuilder.create(context)
                        .setTitle(R.string.dialog_title)
                        .setMessage(message)
                        .buildSingle()
                        .show();
                // The dialog is shown without waiting for the user, and the JS alert is confirmed
                // at once so the page script does not stay blocked.
                callback.confirm();
            }

            @Override
            public void openFileChooser(UriValueCallback<Uri> importCallback) {
                // The callback is kept until onActivityResult delivers the pick for request 3001;
                // the picker opens in single-select mode.
                fileCallback = importCallback;
                ActivityLauncher.openImagePicker((Activity) context, false, 3001);
            }

            @Override
            public void onShowFileChooser(UriValueCallback<Uri[]> callback) {
                multiFileCallback = callback;
                // Same as above, but the picker opens in multi-select mode under request 3002.
                ActivityLauncher.openImagePicker((Activity) context, true, 3002);
            }
        };

        // WebData decides between the platform WebView wrapper and the bridge's own web view; both
        // are used only through BridgeWebViewInterface.
        if (webData.isUseSystemWebView()) {
            bridge = new BridgeSystemWebView(context, bridgeWebViewClient);
        } else {
            bridge = new BridgeWebView(context, bridgeWebViewClient);
        }
        Logger.debug("webUrl=>isUseSystemWebView=" + webData.isUseSystemWebView());

        container.addView(bridge.getWebView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Handlers are registered before the first load, so the page can call them as soon as its
        // script runs.
        setupBridge(bridge, url);

        // Retry clears the failure flag before reloading, so a successful retry reveals the
        // content in onPageFinished.
        retryCallback = new WebLoadingView() {
            @Override
            public void retry() {
                loadSuccess = true;
                loadWebData(webData);
            }
        };
        // errorHelper has to exist before loadWebData, which calls showLoading on it.
        errorHelper = new WebLoadingState(bridge.getWebView(), retryCallback);
        loadWebData(webData);
        loadSuccess = true;
        return bridge.getWebView();
    }

    /**
     * Referer is the host of webData's own URL, not of the URL being loaded. For example, an
     * in-place jump from a page on host A to host B still sends A.
     */
    private void loadUrl(String url) {
        if (webData != null && !webData.isJavaScriptBan() && webData.isNeedPublicParams()) {
            // 附加Referer请求头
            String host = WebData.getHost(webData.getUrl());
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", host);
            bridge.loadUrl(url, extraHeaders);
        } else {
            bridge.loadUrl(url, null);
        }
    }

    /**
     * 开放公用参数和方法
     *
     * @param bridge 浏览器对象
     * @param url    String
     */
    private void setupBridge(BridgeWebViewInterface bridge, String url) {
        // The injector runs here only if it was set before createView; otherwise setBridgeInjector
        // injects it later.
        if (bridgeInjector != null) {
            bridgeInjector.inject(bridge);
        }
        // The shared handlers are registered only when JavaScript is allowed and public params are
        // requested; otherwise the page gets only what the injector adds.
        if (!webData.isJavaScriptBan() && webData.isNeedPublicParams()) {
            // 通用方法注册
            bridge.registerHandler("finish", (data, callback) -> {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
            // Adds a String param "from" whose value is "from_" plus the hosting activity's full
            // class name, so a.b.C gives "from_a.b.C". A null params list gets no tag.
            bridge.registerHandler("openNativePage", (data, callback) -> JsonUtils.fromJson(data, NativePage.class, nativePage -> {
                if (nativePage.params != null) { // 增加来源标识参数
                    PageParams page = new PageParams();
                    page.key = "from";
                    page.dataType = "String";
                    page.data = "from_" + ((BaseActivity) context).getClass().getName();
                    nativePage.params.add(page);
                }
                ActivityLauncher.openNativePage(context, nativePage);
            }));
            // Opens login; the result returns to the page through onLoginEvent.
            bridge.registerHandler("login", (data, callback) -> ActivityLauncher.startActivity(context, LoginActivity.class));
            // The data is parsed only when a title bar listener is present.
            bridge.registerHandler("needShowMore", (data, callback) -> {
                if (titleBarListener != null) {
                    JsonUtils.fromJson(data, WebTitleBarConfig.class, titleBarConfig -> {
                        titleBarListener.onTitleBarConfig(titleBarConfig);
                    });
                }
            });
            // 基本信息
            bridge.registerHandler("getBaseInfo", (data, callback) -> {
                // Request params built from the page's data go back through the callback as a
                // single JSON object.
                Gson gson = new Gson();
                LinkedTreeMap<String, String> params = AppUtils.buildRequestParams(context, data);
                // The session goes only to a page of the app's own server.
                if (!WebData.isOwnHost(((android.webkit.WebView) bridge.getWebView()).getUrl())) {
                    params.remove("token");
                    params.remove("openid");
                }
                callback.onCallBack(gson.toJson(params));
            });
            // Empty data is ignored; the product ID and cover come from webData, not from the
            // page.
            bridge.registerHandler("share", (data, callback) -> {
                if (!TextUtils.isEmpty(data)) {
                    JsonUtils.fromJson(data, ShareInfo.class, shareInfo ->
                            ActivityLauncher.openShare(context, ShareHelper.createShare(shareInfo, webData.getProductID(),
                                    webData.getCoverUrl())));
                }
            });
            // Copies only a non-empty msg, then shows the page-supplied toast text.
            bridge.registerHandler("copyToClipboard", (data, callback) -> JsonUtils.fromJson(data, CopyClipboard.class, clipboard -> {
                if (context != null && !TextUtils.isEmpty(clipboard.msg)) {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("text", clipboard.msg);
                    cmb.setPrimaryClip(clip);
                    ToastUtils.showToast(clipboard.toast);
                }
            }));
            // Parsed requests go to uploadImages, which may forward them to onUploadImage.
            bridge.registerHandler("uploadImgs", (data, callback) -> {
                JsonUtils.fromJson(data, UploadImage.class, this::uploadImages);
            });
            bridge.registerHandler("jumpMainPage", (data, callback) -> {
                JsonUtils.fromJson(data, JumpMain.class,
                        jumpMain -> ActivityLauncher.startActivity(context, MainActivity.class,
                                MainActivity.createArguments(jumpMain)));
            });
            // Opens whatever app the parsed AnyApp describes.
            bridge.registerHandler("gotoWeChat", (data, callback) -> {
                JsonUtils.fromJson(data, AnyApp.class, anyApp -> {
                    ActivityLauncher.openApp(context, anyApp);
                });
            });
            bridge.registerHandler("openAlbum", (data, callback) -> {
                JsonUtils.fromJson(data, OpenAlbum.class, openAlbum -> {
                    openAlbum.albumExtraTemp = new AlbumExtraTemp(webData.getUrl() + "_" + System.currentTimeMillis(), openAlbum.extraData);
                    // The serialized token is kept for onGalleryEvent to compare against, so a
                    // newer openAlbum or uploadImgs replaces it and results for the older request
                    // no longer match.
                    albumExtraJson = new Gson().toJson(openAlbum.albumExtraTemp);
                    ActivityLauncher.openAlbum(context, openAlbum);
                });
            });
        }
    }

    // 接收登录结果
    public void onLoginEvent(LoginEvent event) {
        // The page is told "1" only when the session is actually logged in after the event.
        if (bridge != null && UserSession.getInstance().isLoggedIn()) {
            bridge.callHandler("loginCallback", "1", r -> {
            });
        }
    }

    /**
     * Marks the request as an upload (upload = 1) and issues a fresh token the same way openAlbum
     * does, then maps requested IDs to recorded URLs.
     */
    private void uploadImages(UploadImage image) {
        image.upload = 1;
        image.albumExtraTemp = new AlbumExtraTemp(webData.getUrl() + "_" + System.currentTimeMillis(), image.extraData);
        albumExtraJson = new Gson().toJson(image.albumExtraTemp);
        // Nothing is forwarded when no images have been recorded yet or the request lists no IDs.
        if (uploadedImageUrls != null && !uploadedImageUrls.isEmpty() && image.imgsIds != null && !image.imgsIds.isEmpty()) {
            // 只保留已记录链接的图片ID
            ArrayList<String> allContainList = new ArrayList<>();
            // For example, with recorded {"1": u1, "2": u2} and imgsIds ["2", "7"], unknown ID 7
            // is dropped and imgsIds becomes [u2]. The list then holds URLs, not IDs.
            for (String str : image.imgsIds) {
                String temp = uploadedImageUrls.get(str);
                if (!TextUtils.isEmpty(temp)) {
                    allContainList.add(temp);
                }
            }
            // 没有可用链接时不进行回调
            if (!allContainList.isEmpty()) {
                image.imgsIds = allContainList;
                onUploadImage(image);
            }
        }
    }

    // 调用JS方法 uploadFail
    public void onUploadFail() {
        // Tells the page an upload failed; does nothing after release.
        if (bridge != null) {
            bridge.callHandler("uploadFail", "", r -> {
            });
        }
    }

    // 接收上传图片的链接
    public void onGalleryEvent(GalleryEvent event) {
        // Every failure in this handler, including a parse error or a missing field, is caught and
        // only logged.
        try {
            Logger.debug("qiniu upload image success web:" + ((event.data != null && !event.data.isEmpty()) ? event.data.get(0) : ""));
            if (event != null && !TextUtils.isEmpty(event.extraData)) {
                Gson gson = new Gson();
                UploadImage result = gson.fromJson(event.extraData, UploadImage.class);
                // 校验对应回调的webView是否是自己
                if (new Gson().toJson(result.albumExtraTemp).equals(albumExtraJson)) {
                    // For upload requests, every URL in the event goes to the page at once as a
                    // JSON array string in urls.
                    if (result.needUpload()) {
                        Logger.debug("qiniu upload image success web 2:" + ((event.data != null && !event.data.isEmpty()) ? event.data.get(0) : ""));
                        OpenAlbumCallback callback = new OpenAlbumCallback(result);
                        callback.urls = new Gson().toJson(event.data);
                        String json = new Gson().toJson(callback);
                        getBridge().callHandler("openAlbumCallback", json, r -> {
                        });
                    } else {
                        // Created on first use, so IDs start at 1.
                        uploadedImageUrls = uploadedImageUrls != null ? uploadedImageUrls : new LinkedTreeMap<>();
                        // 之前的图片id计数
                        int currentId = uploadedImageUrls.size() + 1;
                        if (!result.isLoadBase64()) {
                            // 无需对图片转化Base64
                            BaseAlbumCallback post = !result.isNeedPixel() ? new OpenAlbumImageMapCallback(result) : new OpenAlbumImageSizeCallback(result);
                            for (int i = 0; i < event.data.size(); i++) {
                                uploadedImageUrls.put(String.valueOf(currentId + i), event.data.get(i));
                                post.putImage(currentId + i, event.data.get(i));
                            }
                            String json = new Gson().toJson(post);
                            getBridge().callHandler("openAlbumCallback", json, r -> {
                            });
                        } else {
                            // 先通知Web正在处理
                            OpenAlbumImageMapCallback pre = new OpenAlbumImageMapCallback(null);
                            pre.urls = null;
                            pre.type = 99;
                            getBridge().callHandler("openAlbumCallback", new Gson().toJson(pre), r -> {
                            });

                            // base64转码
                            Observable.create(emitter -> {
                                BaseAlbumCallback post = !result.isNeedPixel() ? new OpenAlbumImageMapCallback(result) : new OpenAlbumImageSizeCallback(result);
                                for (int i = 0; i < event.data.size(); i++) {
                                    uploadedImageUrls.put(String.valueOf(currentId + i), event.data.get(i));
                                    post.putImageBase64(currentId + i, event.data.get(i));
                                }
                                if (emitter != null && !emitter.isDisposed()) {
                                    emitter.onNext(new Gson().toJson(post));
                                    emitter.onComplete();
                                }
                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            data -> {
                                                // Skips delivery when the controller was released
                                                // while the conversion ran.
                                                if (context != null && getBridge() != null) {
                                                    getBridge().callHandler("openAlbumCallback", data.toString(), r -> {
                                                    });
                                                }
                                            },
                                            throwable -> {
                                                // On failure, a toast is shown and a message with
                                                // type 98 and null urls is sent, unless the
                                                // controller has been released.
                                                ToastUtils.showToast("系统繁忙");
                                                if (context != null && getBridge() != null) {
                                                    pre.urls = null;
                                                    pre.type = 98;
                                                    getBridge().callHandler("openAlbumCallback", new Gson().toJson(pre), r -> {
                                                    });
                                                }
                                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void onPageEvent(String event) {

    }

    // 页面内跳转后通知是否可以返回
    public abstract void onCanGoBackChanged(boolean canGoBack);


    // 上传图片
    public abstract void onUploadImage(UploadImage image);

    /**
     * 处理返回按钮回调
     *
     * @param data 数据
     * @return true：已处理 false：未处理
     */
    public boolean handleBackEvent(String data) {
        // Returns false for empty data, a default event or unparseable JSON, leaving back handling
        // to the caller. Otherwise it may launch a page, finish the activity, or both, and returns
        // true even when neither applies.
        if (TextUtils.isEmpty(data)) {
            return false;
        } else {
            try {
                Gson gson = new Gson();
                WebBackEvent event = gson.fromJson(data, WebBackEvent.class);
                if (event.isDefault()) {
                    return false;
                } else {
                    if (event.isLaunchPage()) {
                        ActivityLauncher.openNativePage(context, event.nativePage);
                    }
                    if (event.isFinish()) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                    return true;
                }
            } catch (JsonSyntaxException ex) {
                return false;
            }
        }
    }

    /**
     * 加载URL
     *
     * @param data 网页数据
     */
    private void loadWebData(WebData data) {
        // The loading state is shown before any branch, including the offline one, which then
        // swaps it for the error view.
        errorHelper.showLoading();
        if (data.isFromString()) {
            // For inline content, the text from getUrl is loaded as HTML with no base URL.
            bridge.loadDataWithBaseURL(null, data.getUrl(), "text/html", "UTF-8", null);
        } else {
            // The network check applies only to http URLs; when offline, nothing is loaded and the
            // error view offers retry.
            if (data.isHttpUrl() && !NetworkUtils.isNetworkAvailable()) {
                errorHelper.showError(new ApiException(-90001, context.getString(R.string.error_no_network)));
            } else {
                // currentUrl records the original URL, while the string from getUrl is what gets
                // loaded.
                currentUrl = data.getOriginalUrl();
                String url = data.getUrl();

                loadUrl(url);
                Logger.debug("webUrl=" + url);
            }
        }
    }

    public BridgeWebViewInterface getBridge() {
        return bridge;
    }

    /**
     * The web view is paused first, then the page's "enterBackground" handler is called.
     */
    public void onPause() {
        // 需单独通知Web状态变更
        if (bridge != null) {
            bridge.onPause();
            notifyWebState("enterBackground");
        }
    }

    /**
     * The web view is resumed first, then the page's "enterForeground" handler is called.
     */
    public void onResume() {
        if (bridge != null) {
            bridge.onResume();
            notifyWebState("enterForeground");
        }
    }

    //通知当前状态
    private void notifyWebState(String data) {
        // The state name is used directly as the JS handler name, with empty data.
        if (bridge != null) {
            bridge.callHandler(data, "", r -> {
            });
        }
    }

    /**
     * Destroys the web view and drops every reference, so this must be the last call on the
     * controller.
     */
    public void release() {
        errorHelper = null;
        retryCallback = null;
        bridgeInjector = null;
        pageLoadListener = null;
        titleBarListener = null;
        if (uploadedImageUrls != null) {
            uploadedImageUrls.clear();
            uploadedImageUrls = null;
        }
        if (bridge != null) {
            bridge.destroyWebView();
            bridge = null;
        }

        webData = null;
        albumExtraJson = null;
        fileCallback = null;
        multiFileCallback = null;
        currentUrl = null;
        context = null;
    }

    /**
     * If the view already exists, the injector runs right away, because setupBridge has already
     * passed its chance.
     */
    public void setBridgeInjector(BridgeInjector bridgeInjector) {
        this.bridgeInjector = bridgeInjector;
        if (retryCallback != null) {
            bridgeInjector.inject(bridge);
        }
    }

    public void setTitleBarListener(TitleBarListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }

    public void setPageLoadListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    /**
     * 刷新数据
     */
    public void refreshData(boolean refreshLogin) {
        // With refreshLogin, the current page reloads in place and keeps any in-page navigation;
        // otherwise webData is loaded again from its original URL.
        Logger.debug("webUrl->refreshData()" + this.toString());
        if (refreshLogin) {
            // 重新加载当前页面
            errorHelper.showLoading();
            bridge.reload();
        } else {
            loadWebData(webData);
        }
    }

    /**
     * Each callback is cleared after one delivery, so a repeated result is ignored. A cancel or
     * empty result gives null, or an empty array in multi mode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3001 && fileCallback != null) {
            Uri uriData = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
            fileCallback.onReceiveValue(uriData);
            fileCallback = null;
        } else if (requestCode == 3002 && multiFileCallback != null) {
            // Only data.getData() is read, so the multi-select array holds at most one Uri.
            Uri uriData = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
            Uri[] multiData;
            if (uriData != null) {
                multiData = new Uri[1];
                multiData[0] = uriData;
            } else {
                multiData = new Uri[0];
            }
            multiFileCallback.onReceiveValue(multiData);
            multiFileCallback = null;
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Lets the host add its own handlers; it runs in setupBridge or right away in
     * setBridgeInjector.
     */
    public interface BridgeInjector {
        void inject(BridgeWebViewInterface bridge);
    }

    /**
     * Gets finish=false on page start, and finish=true with the success flag on page finish.
     */
    public interface PageLoadListener {
        void onLoadFinished(boolean finish, boolean success);
    }

    /**
     * Receives the config the page sends through needShowMore.
     */
    public interface TitleBarListener {
        void onTitleBarConfig(WebTitleBarConfig config);
    }
}
