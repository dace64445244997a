/*
 * Shows a version-update screen driven by the shared `UpdateInfo` in `UpdateManager`. When no
 * usable info is cached, or a fresh check is asked for, `initData` has `VersionPresent` check the
 * server, and the result comes back through `showUpdateInfo`. Download progress arrives as
 * EventBus events. Each event, like every other state change here, ends in `refreshState`, which
 * maps the version status (`INIT`, `DOING`, `DONE`) onto buttons and progress views. The sure
 * button starts a download after network checks, sends the user back while downloading, or
 * installs when done. Forced versions hide every way out.
 */
package com.soldalin.tushuo.ui.module.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.model.event.UpdateProgressEvent;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.NetworkUtils;
import com.soldalin.tushuo.util.PermissionUtils;
import com.soldalin.tushuo.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresPresenter(VersionPresent.class)
public class VersionActivity extends BaseActivity<VersionPresent> implements View.OnClickListener {


    private TextView titleView;
    private View normalLine;
    private View divider;
    private LinearLayout doubleButtonLayout;
    private View closeButton;
    private TextView cancelButton, sureButton, progressText;
    private WebView infoWebView;
    private ViewStub progressStub;
    private ProgressBar progressBar;

    /**
     * Read from the intent. When true, a server check runs even if info is cached, and the cached
     * info is not shown.
     */
    private boolean needUpdate = false;


    /**
     * Stays true while a check is pending. Until then `refreshState` does nothing, so a missing
     * version does not finish the screen early.
     */
    private boolean requesting = false;

    @Override
    public void handleIntent(Bundle bundle) {
        // A missing extra reads as false.
        needUpdate = bundle.getBoolean("needUpdate");
    }


    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        // Registration here is paired with the unregister in `onDestroy`.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_update, parent, false);
    }

    @Override
    public void initStatusBar(TitleBarConfig titleBarConfig) {
        super.initStatusBar(titleBarConfig);
        titleBarConfig.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
        titleBarConfig.setColor(R.color.transparent);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        titleView = findViewById(R.id.tvTitle);
        normalLine = findViewById(R.id.lineUpdateNormal);
        doubleButtonLayout = findViewById(R.id.llDouble);
        divider = findViewById(R.id.divider);
        closeButton = findViewById(R.id.ivClose);
        cancelButton = findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener(this);
        sureButton = findViewById(R.id.tvSure);
        infoWebView = findViewById(R.id.wvInfo);
        // The stub is inflated lazily in `updateButtons`. `progressBar` and `progressText` stay
        // null until then.
        progressStub = findViewById(R.id.viewProgress);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        // An info holding only a hot fix, with no version, triggers no check here and is not
        // shown.
        if (needUpdate || info == null || (info.version == null && info.hotFix == null)) {
            requesting = true;
            showLoadingDialog();
            getPresenter().checkVersion();
        }

        // With `needUpdate` set, display waits for the presenter's result instead of showing stale
        // info.
        if (!needUpdate && info != null && info.version != null) {
            showUpdateInfo(info);
        }
    }

    public void showUpdateInfo(final UpdateInfo info) {
        // Clearing this lets `refreshState` run from now on.
        requesting = false;
        // A forced version makes close `INVISIBLE`, which keeps its layout space. Cancel and the
        // divider become `GONE`.
        closeButton.setVisibility(info.version.isForce() ? View.INVISIBLE : View.VISIBLE);
        titleView.setText(info.version.title);
        divider.setVisibility(info.version.isForce() ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(info.version.isForce() ? View.GONE : View.VISIBLE);
        cancelButton.setText(info.version.cancelText);
        sureButton.setText(info.version.confirmText);
        // The `infoCode` HTML is loaded with no base URL and no history URL.
        infoWebView.loadDataWithBaseURL(null, info.version.infoCode, "text/html", "UTF-8", null);


        //没下载完毕，查看md5
        if (UpdateManager.getInstance().getUpdateInfo().version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
            // A matching APK left from an earlier download moves the status straight to `DONE`, so
            // the sure button installs without downloading again. The status is read from the
            // shared info, which the presenter stores before calling here.
            File file = FileUtils.getDownloadApkFile();
            if (file != null && file.exists() && AppUtils.verifyFileMd5(file, info.version.md5)) {
                //说明有一份完整的
                UpdateManager.getInstance().getUpdateInfo().version.setStatus(UpdateInfo.DownloadStatus.DONE);
            }
        }
        refreshState();
    }

    @Override
    protected void setListener() {
        // 取消关闭页面
        clicks(closeButton).subscribe(o -> onBackPressed(), throwable -> {
        });

        //确定
        clicks(sureButton).subscribe(o -> {
            // The version is read at click time, so its status reflects the latest progress. While
            // `DOING`, the click only leaves the screen, which forced versions do not allow, and
            // the download goes on in the service.
            final UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;
            //没有下载
            if (version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
                tryDownload();
            } else if (version.isStatus(UpdateInfo.DownloadStatus.DOING)) {
                onBackPressed();
            } else if (version.isStatus(UpdateInfo.DownloadStatus.DONE)) {
                //已经下载完毕，安装
                PermissionUtils.requestInstallPackages(VersionActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onSucceed(List<String> permissions) {
                        //没有安装成功
                        if (!AppUtils.installLocalPackage(VersionActivity.this, version.md5)) {
                            // After a failed install the status goes back to `INIT`, so the next
                            // click downloads again under the original confirm text.
                            version.setStatus(UpdateInfo.DownloadStatus.INIT);
                            updateButtons(version.confirmText);
                        }
                    }

                    @Override
                    public void onFailed(List<String> permissions) {
                        // A permanent denial gets a dialog. Before Android O the sure button just
                        // finishes, because there is no per-app unknown-sources page to open. Any
                        // other denial finishes at once.
                        if (AndPermission.hasAlwaysDeniedPermission(VersionActivity.this, permissions)) {
                            //检查权限已被永久拒绝，弹个框提示打开设置页面，让用户手动设置
                            RemindDialogBuilder.create(VersionActivity.this)
                                    .setMessage(R.string.version_permission)
                                    .setCancelText(R.string.version_refuse)
                                    .setSureText(R.string.version_sure)
                                    .setSureListener(v -> {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            openUnknownSourceSettings();
                                        } else {
                                            finish();
                                        }
                                    }).buildDouble().show();
                        } else {
                            finish();
                        }
                    }
                });
            }

        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(UpdateProgressEvent progress) {
        // The event's own content is unused. The state is re-read from `UpdateManager`.
        refreshState();
    }

    private void refreshState() {
        // Skipped while a server check is pending; see `requesting`.
        if (requesting) return;

        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        if (updateInfo == null || updateInfo.version == null) {
            // With no version left to show, the screen closes.
            finish();
            return;
        }

        final UpdateInfo.Version version = updateInfo.version;

        if (version.isStatus(UpdateInfo.DownloadStatus.DOING)) {
            // `updateButtons` inflates the progress stub first, so `progressBar` and
            // `progressText` are set before they are used on the next lines.
            updateButtons(getString(R.string.dialog_download_background));
            // The percent is truncated, not rounded. For example, 42.9 shows 42.
            progressBar.setProgress((int) version.percent);
            //目前只有一个整体的下载进度
            progressText.setText(String.format(getString(R.string.dialog_download_percent), (int) version.percent) + "%");
        } else if (version.isStatus(UpdateInfo.DownloadStatus.DONE)) {
            //下载完毕
            updateButtons(getString(R.string.dialog_download_version_success));
        } else if (version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
            // The status is back to `INIT` or not yet started, so the server's confirm text
            // returns.
            updateButtons(version.confirmText);
        }
    }

    /**
     * Sets visibility from the shared status. `DOING` shows progress in place of the HTML. `DOING`
     * on a forced version hides the whole button row and the line above it. Cancel and the divider
     * show only in `INIT` on a non-forced version.
     */
    private void updateButtons(String sureText) {
        final UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;
        // A `ViewStub` leaves its parent when inflated, so this block runs once.
        if (progressStub.getParent() != null) {
            progressStub.inflate();
            progressBar = findViewById(R.id.progressBar);
            progressText = findViewById(R.id.tvProgress);
        }
        progressStub.setVisibility(version.isStatus(UpdateInfo.DownloadStatus.DOING) ? View.VISIBLE : View.GONE);
        infoWebView.setVisibility(version.isStatus(UpdateInfo.DownloadStatus.DOING) ? View.GONE : View.VISIBLE);
        normalLine.setVisibility((version.isStatus(UpdateInfo.DownloadStatus.DOING) && version.isForce()) ? View.GONE : View.VISIBLE);
        doubleButtonLayout.setVisibility((version.isStatus(UpdateInfo.DownloadStatus.DOING) && version.isForce()) ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(version.isStatus(UpdateInfo.DownloadStatus.INIT) && !version.isForce() ? View.VISIBLE : View.GONE);
        divider.setVisibility(version.isStatus(UpdateInfo.DownloadStatus.INIT) && !version.isForce() ? View.VISIBLE : View.GONE);
        sureButton.setText(sureText);
    }


    /**
     * 点击下载时，先确定网络
     */
    private void tryDownload() {
        // Without a network only a toast is shown and the status stays as it is. Off Wi-Fi, when
        // the version needs Wi-Fi, the user is asked first and the dialog's sure listener
        // continues the download.
        if (NetworkUtils.isNetworkAvailable()) {
            // Only versions that require Wi-Fi ask first when the user is on a non-Wi-Fi network.
            if (!NetworkUtils.isWifiConnected() && UpdateManager.getInstance().getUpdateInfo().version.needWifi()) {
                RemindDialogBuilder.create(VersionActivity.this)
                        .setMessage(R.string.dialog_update_version)
                        .setSureListener(v -> {
                            //继续下载
                            startDownloadService();
                        }).buildDouble().show();
            } else {
                startDownloadService();
            }
        } else {
            ToastUtils.showToast(R.string.error_no_network);
        }
    }

    private void startDownloadService() {
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        // From `INIT`, the percent is reset and the status set to `DOING` before the service
        // starts, so the screen shows progress at zero straight away. In any other status the
        // download is already running or done, and only the view is refreshed.
        if (updateInfo == null || updateInfo.version == null || updateInfo.version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
            updateInfo.version.setPercent(0);
            updateInfo.version.setStatus(UpdateInfo.DownloadStatus.DOING);
            refreshState();
            UpdateManager.getInstance().startDownloadService(this);
        } else {
            //直接显示下载中的状态
            refreshState();
        }

    }

    /**
     * 打开 未知来源 权限设置
     */
    private void openUnknownSourceSettings() {
        // Opens the system page that lets this package install unknown apps, addressed by the
        // `package:` URI.
        startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                Uri.parse("package:" + getPackageName())), 1);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed for a forced update.
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        // With no version info the back press behaves as usual.
        if (updateInfo == null || updateInfo.version == null) {
            super.onBackPressed();
        } else if (!updateInfo.version.isForce()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        //非强制更新，可以点击取消
        if (UpdateManager.getInstance().getUpdateInfo().version.isForce()) {
            // Cancel is already hidden for forced versions. This also ignores any click that does
            // arrive.
            return;
        }
        onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Unregisters before the superclass tears down, so no progress event reaches a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
        // Each finish gets the fade-out, including finishes from `refreshState` and from the
        // presenter's error path.
        this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the state when the screen returns, for example from the unknown-sources
        // settings page.
        refreshState();
    }
}
