/*
 * Shows a web page described by a WebData that arrives in the launch bundle, and hands page
 * creation, the JavaScript bridge and lifecycle calls to a WebPageController whose view is placed
 * in a plain FrameLayout. handleIntent stores webData first, and the status bar, title bar, view
 * and data setup all read it. The title bar style picked from WebData is kept so that controller
 * callbacks can later change its title, close button and config. EventBus events and activity
 * results are passed on to the controller. Image uploads go out through an upload screen started
 * for a result and come back as a GalleryEvent.
 */
package com.soldalin.tushuo.ui.webgroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.ShareHelper;
import com.soldalin.tushuo.model.event.FinishEvent;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.model.event.RefreshWebData;
import com.soldalin.tushuo.model.web.ShareInfo;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.model.web.WebTitleBarConfig;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.titlebar.TitleBarWeb;
import com.soldalin.tushuo.ui.titlebar.TitleBarWebString;
import com.soldalin.tushuo.ui.titlebar.WebTitleBarStyle;
import com.soldalin.tushuo.ui.widget.jsbridge.BridgeWebViewInterface;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.BundleBuilder;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网页
 */
@RequiresPresenter(WebPresent.class)
public class WebActivity extends BaseActivity<WebPresent> {

    /**
     * Bundle key under which buildArguments stores the WebData and handleIntent reads it back.
     */
    private static final String KEY_WEB_DATA = "webData";

    // 上传网页选中的图片
    private static final int REQUEST_UPLOAD_IMAGES = 3003;

    /**
     * Set by handleIntent. Every init method dereferences it without a null check, so the launch
     * bundle must carry a WebData under KEY_WEB_DATA.
     */
    private WebData webData;
    private WebPageController controller;
    /**
     * Stays null when the WebData hides the title bar, so every later use checks it for null
     * first.
     */
    private WebTitleBarStyle titleBarStyle;
    private FrameLayout webContainer;

    /**
     * Also used by the right-text click to open a second WebActivity with webData.getRightData().
     */
    public static Bundle buildArguments(WebData webData) {
        return BundleBuilder.of(KEY_WEB_DATA, webData).build();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        webData = (WebData) bundle.getSerializable(KEY_WEB_DATA);
    }

    @Override
    public void initStatusBar(TitleBarConfig config) {
        super.initStatusBar(config);
        // Runs after the base setup, so the fullscreen style replaces whatever style super chose.
        if (webData.isFullscreen()) {
            config.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
        }
    }

    @Override
    protected void initTitleBar(com.soldalin.tushuo.ui.titlebar.TitleBarConfig config) {
        // With no style no title bar is shown.
        if (webData.isHindTitleBar()) {
            // Returning here leaves titleBarStyle null, which the controller callbacks below rely
            // on.
            return;
        }
        // Right-text mode opens another web page from the right button. Otherwise the right button
        // is an icon that shares this page and is shown only when isShowShare is true.
        if (webData.isRightTextMode()) {
            titleBarStyle = TitleBarWebString.create(webData.isShowClose());
            config.setRightText(webData.getRightText())
                    .setRightClickListener(v -> ActivityLauncher.start(this, WebActivity.class, buildArguments(webData.getRightData())));
        } else {
            titleBarStyle = TitleBarWeb.create(webData.isShowClose());
            config.setRightIconRes(webData.getRightImageRes())
                    .setRightVisible(webData.isShowShare())
                    .setRightClickListener(v -> sharePage());
        }
        // Shared by both modes: the left button goes through onBackPressed, so it walks web
        // history before closing.
        config.setStyle(titleBarStyle)
                .setTitle(webData.getTitle())
                .setLeftClickListener(v -> onBackPressed());
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        // Registered while the content view is built and unregistered in onDestroy. The
        // subscribers below use controller, which initView creates.
        EventBus.getDefault().register(this);
        webContainer = new FrameLayout(this);
        return webContainer;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        controller = new WebPageController(this, webData) {
            @Override
            public void onCanGoBackChanged(boolean canGoBack) {
                // The close button is only ever shown here, once the page has history. Nothing
                // here hides it again.
                if (canGoBack && titleBarStyle != null) {
                    titleBarStyle.showCloseButton();
                }
            }

            @Override
            public void onUploadImage(UploadImage image) {
                ActivityLauncher.startUploadImagesForResult(WebActivity.this, image, REQUEST_UPLOAD_IMAGES);
            }
        };
        controller.setBridgeInjector(bridge -> {
            // When the WebData bans JavaScript, it is switched off on the bridge's underlying
            // WebView before the goBack handler is registered.
            if (webData.isJavaScriptBan()) {
                ((WebView) bridge.getWebView()).getSettings().setJavaScriptEnabled(false);
            }
            // 网页控制返回：WebBackEvent，无法处理时默认返回
            bridge.registerHandler("goBack", (data, callback) -> {
                if (!controller.handleBackEvent(data)) {
                    onBackPressed();
                }
            });
        });
        controller.setPageLoadListener((finish, success) -> {
            // 没有标题时显示网页标题
            if (finish && titleBarStyle != null && TextUtils.isEmpty(webData.getTitle())) {
                // The page's own title is used only after loading finishes, and only when the
                // WebData gave no title and a title bar exists.
                titleBarStyle.setTitle(controller.getBridge().getTitle());
            }
        });
        // Lets the page push a WebTitleBarConfig that shows or hides the toolbar and restyles the
        // title bar.
        controller.setTitleBarListener(this::onTitleBarConfig);
        controller.createView(webContainer);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A view is reported only for pages tied to a product id; an empty or null id reports
        // nothing.
        if (!TextUtils.isEmpty(webData.getProductID())) {
            getPresenter().reportView(webData.getProductID());
        }
    }

    @Override
    protected void setListener() {
    }

    private void onTitleBarConfig(WebTitleBarConfig config) {
        // The toolbar is looked up by id from the base layout. If it is absent, only the style
        // gets the config.
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(config.showTitleBar() ? View.VISIBLE : View.GONE);
        }
        if (titleBarStyle != null) {
            titleBarStyle.applyConfig(config);
        }
    }

    /**
     * 分享网页：有分享信息时分享它，否则分享当前页面
     */
    private void sharePage() {
        ShareInfo info = webData.getShareInfo();
        // A ShareInfo that reports isNull is treated the same as a missing one.
        if (info == null || info.isNull()) {
            info = new ShareInfo();
            // The given title wins; otherwise the title the page itself reports is used.
            info.title = !TextUtils.isEmpty(webData.getTitle()) ? webData.getTitle() : controller.getBridge().getTitle();
            // Uses the URL the web view shows now, not the one it was opened with.
            info.link = controller.getCurrentUrl();
            info.img = webData.getCoverUrl();
        }
        ActivityLauncher.openShare(this, ShareHelper.createShare(info, webData.getProductID(), webData.getCoverUrl()));
    }

    @Override
    public void onBackPressed() {
        BridgeWebViewInterface bridge = controller.getBridge();
        // isClickBackFinish makes back close the screen even when the page has history. A null
        // bridge also falls through to closing.
        if (!webData.isClickBackFinish() && bridge != null && bridge.canGoBack()) {
            bridge.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posted once the login reply is stored; the third-party LoginEvent comes before that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(RefreshLoginViewEvent event) {
        // The controller receives null instead of the event; RefreshLoginViewEvent carries nothing
        // it uses.
        controller.onLoginEvent(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGalleryEvent(GalleryEvent event) {
        controller.onGalleryEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshWebData(RefreshWebData event) {
        controller.refreshData(true);
    }

    /**
     * A native page opened from this page (param "from") asks it to close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        // Only a FinishEvent whose extra data names this class closes the page. Events aimed at
        // other screens are ignored.
        if (event.isExtraData(WebActivity.class.getName())) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD_IMAGES) {
            // A successful upload returns the GalleryEvent stored under
            // UploadImagesPresent.DATA_KEY. Cancelling or a missing intent reports failure to the
            // controller instead.
            if (resultCode == RESULT_OK && data != null) {
                controller.onGalleryEvent((GalleryEvent) data.getSerializableExtra(UploadImagesPresent.DATA_KEY));
            } else {
                controller.onUploadFail();
            }
        } else {
            // Every other request code belongs to the controller, for example pickers the page
            // itself started.
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before release means no EventBus event reaches the controller after it is
        // released.
        EventBus.getDefault().unregister(this);
        controller.release();
        super.onDestroy();
    }
}
