/*
 * Runs as a transparent, full-screen host for social sharing, third-party login and WeChat
 * mini-program launches, and as the receiver of WeChat SDK responses. handleIntent fills the share
 * builder, login platform, extra data or mini program from the launch bundle. initView then picks
 * one flow, and each flow ends by posting an EventBus event or showing a toast, then calling
 * finish. While sharing or logging in, startCloseDelay shows a loading dialog and counts
 * closeDialogDelay down once per second, so the screen closes itself on timeout. Icepick @State
 * fields survive recreation, and isLogin keeps a restored screen from starting login again.
 */
package com.soldalin.tushuo.wxapi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Flowable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.soldalin.mjuyh.R;
import com.soldalin.socialshare.platform.ShareFactory;
import com.soldalin.socialshare.platform.SharePlatform;
import com.soldalin.socialshare.helper.ShareHelper;
import com.soldalin.socialshare.model.MiniProgram;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.socialshare.model.ShareResult;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.util.NetworkUtils;
import com.soldalin.tushuo.util.ParcelableBundler;
import com.soldalin.tushuo.util.PermissionUtils;
import com.soldalin.tushuo.util.StorageDirs;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.model.MiniProgramModel;
import com.soldalin.tushuo.model.event.LoginEvent;
import com.soldalin.tushuo.model.event.MiniProgramEvent;
import com.soldalin.tushuo.model.event.RefreshWebData;
import com.soldalin.tushuo.model.event.ShareSuccessEvent;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.ui.dialog.ShareDialog;
import com.soldalin.tushuo.ui.module.video.ExportActivity;

import icepick.State;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 微信回调
 */
public class WXEntryActivity extends BaseActivity implements WbShareCallback, IWXAPIEventHandler {

    /**
     * Share content and options. When it is present and build() returns an entity, initView opens
     * the share dialog, and its tempData goes with every ShareSuccessEvent.
     */
    @State(ParcelableBundler.class) ShareEntityBuilder mBuilder;
    /**
     * Platform name for login, resolved with SharePlatform.fromName; extraData is handed back
     * unchanged in each LoginEvent.
     */
    @State String platform;
    @State String extraData;

    @State(ParcelableBundler.class) MiniProgram miniProgram;

    /**
     * Seconds left before the activity closes itself, with zero meaning no countdown. A nonzero
     * value restored with the saved state restarts the countdown in onCreate.
     */
    @State long closeDialogDelay;
    /**
     * Set once login has been started and saved with the state, so initView does not call login
     * again on a recreated activity.
     */
    @State boolean isLogin;

    private ShareDialog shareDialog;
    private Disposable timerDisposable;
    private IWXAPI api;
    /**
     * Channel picked in the share dialog. onResp reads it to tell a WeChat favorite from a normal
     * share. It is not saved with the state.
     */
    private SharePlatform.ShareAction shareChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        // Registers with the WeChat SDK using the app id from the WEIXIN share config, then hands
        // it the launch intent. When that intent carries a WeChat response, the SDK calls onResp
        // on this activity.
        api = WXAPIFactory.createWXAPI(new SoftReference<Context>(this).get(), ShareFactory.getConfig(SharePlatform.WEIXIN).getAppId(), false);
        api.handleIntent(getIntent(), this);
        // Resumes a countdown restored from saved state, using its remaining seconds.
        if (closeDialogDelay != 0)
            startCloseDelay();
    }

    @Override
    public void initStatusBar(TitleBarConfig titleBarConfig) {
        super.initStatusBar(titleBarConfig);
        titleBarConfig.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
        titleBarConfig.setColor(R.color.transparent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one. The WeChat SDK then
        // processes it, and so does ShareHelper while a share builder is held.
        setIntent(intent);
        api.handleIntent(intent, this);
        if (mBuilder != null)
            ShareHelper.handleNewIntent(this, intent);
    }

    /**
     * Builds launch arguments for a share, under the key that handleIntent reads.
     */
    public static Bundle createShareArgs(ShareEntityBuilder mBuilder) {
        return BundleBuilder.of("shareEntityBuilder", mBuilder)
                .build();

    }

    /**
     * Builds launch arguments for a login; the platform and extraData keys match those read in
     * handleIntent.
     */
    public static Bundle createLoginArgs(String platform, String extraData) {
        return BundleBuilder.of("platform", platform)
                .putString("extraData", extraData).build();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        // The mini program arrives wrapped in a MiniProgramModel and is overwritten only when
        // present. The other three fields are set from the bundle even when their keys are absent.
        MiniProgramModel miniProgramModel = bundle.getParcelable("miniProgram");
        if (miniProgramModel != null)
            this.miniProgram = miniProgramModel.getMiniProgram();
        this.mBuilder = bundle.getParcelable("shareEntityBuilder");
        this.platform = bundle.getString("platform");
        this.extraData = bundle.getString("extraData");
    }

    @Override
    protected View getActivityContentView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        // An empty view, since all visible UI comes from the share dialog and the loading dialog.
        return new View(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initView(Bundle savedInstanceState, View viewRoot) {
        // Chooses one flow in this order: share dialog, mini-program launch, then login. Login
        // needs a non-empty platform and isLogin false. The countdown starts first, so a login
        // that never answers still closes the screen after the timeout.
        if (mBuilder != null && mBuilder.build() != null) {
            showShareDialog(mBuilder);
        } else if (miniProgram != null) {
            shareMiniProgram();
        } else if (!TextUtils.isEmpty(platform) && !isLogin) {
            startCloseDelay();
            loginWithPlatform();
        }
    }

    /**
     * 分享小程序
     */
    private void shareMiniProgram() {
        // The activity closes after the launch callback whatever the outcome; a failure also shows
        // the result message.
        ShareHelper.create(SharePlatform.WEIXIN, this).launchMiniProgram(miniProgram, (success, shareResult) -> {
            if (!success)
                ToastUtils.showToast(shareResult.getMessage());
            finish();
        });
    }

    /**
     * 调用第三方平台登录
     */
    private void loginWithPlatform() {
        // If the name does not resolve to a platform, the activity closes without logging in.
        final SharePlatform platform = SharePlatform.fromName(this.platform);
        if (this.platform == null || platform == null) {
            finish();
            return;
        }
        // Set before the delayed call, so a state save during the 100 ms wait already records that
        // login was started.
        isLogin = true;
        // The login call runs 100 ms later on the main thread and is dropped if the activity is
        // destroyed first.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(tick -> {
                    // 调用第三方平台登录
                    ShareHelper.create(platform, this)
                            .login((success, shareResult) -> {
                                if (!success)
                                    ToastUtils.showToast(shareResult.getMessage());
                                // Posted on success and failure alike, carrying the ShareResult,
                                // the platform and extraData.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent(success, shareResult, platform, extraData));
                                finish();
                            });
                });
    }

    public void showShareDialog(final ShareEntityBuilder shareBuilder) {
        // 展示分享弹框
        shareDialog = ShareDialog.createAndShow(this, shareBuilder, new ShareDialog.ShareActionListener() {
            @Override
            public void onShare(final SharePlatform shareTo, final SharePlatform.ShareAction shareChannel) {
                WXEntryActivity.this.shareChannel = shareChannel;
                // With nothing to share, the activity closes instead of starting the countdown.
                if (shareBuilder == null || shareBuilder.build() == null) {
                    finish();
                    return;
                }
                // From here on, the timeout covers both the image download and the platform share.
                WXEntryActivity.this.startCloseDelay();
                Observable.just(shareBuilder)
                        .flatMap(builder -> {
                            Observable<ShareEntityBuilder> observable;
                            // 微信、微博平台需先将图片下载到本地
                            String singleImagePath = builder.build().getImageUrl();
                            // WEIXIN and SINA shares first get a local copy of the single image
                            // URL. Other platforms, or an empty URL, pass the builder on
                            // unchanged.
                            boolean hasSingleImage = (shareTo == SharePlatform.WEIXIN || shareTo == SharePlatform.SINA)
                                    && !TextUtils.isEmpty(singleImagePath);
                            if (hasSingleImage) {
                                // The cache file name carries the current time in milliseconds, so
                                // each download gets its own file.
                                File file = StorageDirs.getStorageDir(FileUtils.StorageDir.EVERY_CACHE,
                                        "share_" + System.currentTimeMillis() + ".jpg");
                                observable = ImageLoader.downloadImageToFile(WXEntryActivity.this, singleImagePath, file)
                                        .map(path -> {
                                            // The builder's extra is set to the downloaded file's
                                            // path before the share call reads it.
                                            builder.setExtra(path);
                                            return builder;
                                        });
                            } else {
                                observable = Observable.just(builder);
                            }
                            return observable;
                        })
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(readyBuilder -> {
                            // 调用分享方法
                            ShareHelper.create(shareTo, WXEntryActivity.this)
                                    .share(readyBuilder.build(), shareChannel, (success, shareResult) -> {
                                        if (success) {
                                            // Success posts the tempData from mBuilder. Every
                                            // outcome shows the result message and closes the
                                            // activity.
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new ShareSuccessEvent(mBuilder.tempData));
                                        }
                                        ToastUtils.showToast(shareResult.getMessage());
                                        finish();
                                    });
                        }, e -> {
                            // A failed download or a failed share setup closes the activity.
                            e.printStackTrace();
                            finish();
                        });

            }

            @Override
            public void onCopyLink() {
                // Copies only a non-empty link, but closes the activity either way.
                if (shareBuilder != null && shareBuilder.build() != null && !TextUtils.isEmpty(shareBuilder.build().getLinkUrl())) {
                    AppUtils.copyToClipboard(shareBuilder.build().getLinkUrl());
                }
                finish();
            }

            @Override
            public void onRefresh() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshWebData());
                finish();
            }

            @Override
            public void onMore() {
                ActivityLauncher.openMore(WXEntryActivity.this, shareBuilder.build().getMoreContent());
                finish();
            }

            @Override
            public void onExport() {
                // Does not finish here, because exportVideo decides when to close.
                exportVideo(mBuilder.productId, mBuilder.coverUrl);
            }

        }, () -> {
            finish();
        });
    }

    /**
     * 作品导出
     */
    private void exportVideo(String productId, String coverUrl) {
        // Without a network, the export is dropped at once.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.error_no_network);
            finish();
        } else {
            PermissionUtils.requestReadWriteStorage(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onSucceed(List<String> permissions) {
                    // Both storage permissions are checked again, and if either is missing the
                    // grant is handled as a failure.
                    if (com.yanzhenjie.permission.AndPermission.hasPermissions(WXEntryActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityLauncher.startActivity(WXEntryActivity.this, ExportActivity.class, ExportActivity.build(productId, coverUrl));
                        finish();
                    } else {
                        onFailed(permissions);
                    }
                }

                @Override
                public void onFailed(List<String> permissions) {
                    // Permanently denied permissions bring up the storage permission dialog and
                    // leave the activity open; otherwise the activity closes.
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(WXEntryActivity.this, permissions)) {
                        PermissionUtils.showStoragePermissionDialog(true, WXEntryActivity.this);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareResult shareResult = new ShareResult();
        // Each response type is handled separately, but every branch ends with the result message
        // toasted and the activity closed.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // Copies the mini-program result fields into a MiniProgramEvent for subscribers;
            // shareResult gets no message in this branch.
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            MiniProgramEvent event = new MiniProgramEvent();
            event.errCode = launchMiniProgramResp.errCode;
            event.errStr = launchMiniProgramResp.errStr;
            event.extMsg = launchMiniProgramResp.extMsg;
            event.openId = launchMiniProgramResp.openId;
            event.transaction = launchMiniProgramResp.transaction;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 微信分享
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareResult.setMessage("");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The channel saved in onShare picks the favorite or share wording, and
                    // success also posts ShareSuccessEvent.
                    shareResult.setMessage(shareChannel == SharePlatform.ShareAction.WX_FAVORITE ? "收藏成功" : "分享成功");
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ShareSuccessEvent(mBuilder.tempData));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    shareResult.setMessage("未通过审核");
                    break;
                default:
                    shareResult.setMessage("未知错误");
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 微信登录
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消登录
                    shareResult.setMessage("取消登录");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Only this case sets the auth code. The LoginEvent below counts the login as
                    // successful exactly when that code is non-empty.
                    shareResult.setCode(((SendAuth.Resp) baseResp).code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    shareResult.setMessage("未通过审核");
                    break;
                default:
                    shareResult.setMessage("未知错误");
                    break;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent(!TextUtils.isEmpty(shareResult.getCode()), shareResult, SharePlatform.WEIXIN, extraData));
        }
        ToastUtils.showToast(shareResult.getMessage());
        this.finish();
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtils.showToast("分享成功");
        // Each Weibo share callback closes the activity, and only success posts ShareSuccessEvent.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ShareSuccessEvent(mBuilder.tempData));
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.showToast("");
        finish();
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showToast("分享失败");
        finish();
    }

    private void startCloseDelay() {
        // Shows the loading dialog on every call, but keeps an existing timer rather than starting
        // a second one.
        showLoadingDialog();
        // 设置超时时间10秒
        closeDialogDelay = closeDialogDelay != 0 ? closeDialogDelay : 10;
        timerDisposable = timerDisposable != null ? timerDisposable :
                Flowable.interval(1, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io())
                        .onBackpressureDrop()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(tick -> {
                            closeDialogDelay -= 1;
                            Logger.debug("closeDialogDelay:" + closeDialogDelay);
                            // Starting from 10, the tenth tick brings the count to 0 and closes
                            // the activity; an error from the timer also closes it.
                            if (closeDialogDelay == 0) {
                                finish();
                            }
                        }, e -> {
                            Logger.debug(e.getMessage());
                            finish();
                        });
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close animation with a fade-out.
        overridePendingTransition(0, R.anim.anim_activity_fade_out);
        // Clearing the count means a state saved after this point does not restart the countdown
        // in onCreate.
        this.closeDialogDelay = 0;
    }

    private void stopCloseDelay() {
        // Runs only while a timer is live, so the loading dialog is closed once. The field is also
        // cleared, so a later startCloseDelay creates a new timer.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            closeLoadingDialog();
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ShareHelper along with this activity.
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume");
        // Closes as soon as it resumes when it holds neither a login platform nor a share builder,
        // for example when the WeChat SDK opened it only to deliver a response.
        if (platform == null && mBuilder == null)
            finish();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("onDestroy");
        // The countdown and loading dialog are stopped here only for shares; the other timers end
        // through their DESTROY binding.
        if (mBuilder != null) {
            stopCloseDelay();
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        // ShareHelper is released before super.onDestroy runs.
        ShareHelper.release(this);
        super.onDestroy();
    }

}
