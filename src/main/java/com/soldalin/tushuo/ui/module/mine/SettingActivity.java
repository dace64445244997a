/*
 * Settings screen: it shows the cache size, clears the cache, opens message settings or login,
 * checks for updates and logs out. The cache size is read off the main thread and written to a
 * label that clearing resets. Checking the version either goes to the app store, opens the update
 * screen for update info already held by UpdateManager, or shows a loading dialog and asks
 * SettingPresent to fetch it. SettingPresent then closes that dialog and may call back into
 * showNewVersionDialog.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.CacheUtils;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.module.update.VersionActivity;
import com.soldalin.tushuo.ui.module.update.UpdateManager;

import java.util.concurrent.TimeUnit;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SettingPresent.class)
public class SettingActivity extends BaseActivity<SettingPresent> {

    /**
     * Shows the computed cache size after start and the fixed text "0.00MB" after a clear.
     */
    private TextView cacheSizeText;

    @Override
    protected void initTitleBar(TitleBarConfig titleBarConfig) {
        titleBarConfig
                    .setStyle(TitleBarImageStringString.create())
                    .setTitleRes(R.string.title_setting);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_setting,parent,false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        cacheSizeText = findViewById(R.id.tvCacheSize);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The result is delivered on the main thread, and bindToLifecycle drops it if the screen
        // goes away first, so the label is never set after teardown.
        Observable.just(CacheUtils.getTotalCacheSize())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(sizeStr -> cacheSizeText.setText(sizeStr),
                        Throwable::printStackTrace);
    }

    @Override
    protected void setListener() {
        //图说消息
        clicks(R.id.tvMessage)
                .subscribe(click -> {
                    // Logged-out users are sent to login instead of message settings.
                    if(!UserSession.getInstance().isLoggedIn())
                        ActivityLauncher.start(SettingActivity.this,LoginActivity.class);
                    else
                        ActivityLauncher.start(SettingActivity.this,MessageSetActivity.class);
                });

        //清除缓存
        clicks(R.id.llClearCache)
                .subscribe(click -> {
                    RemindDialogBuilder.create(this)
                            .setMessage(R.string.dialog_clear_cache)
                            .setSureListener(cancel -> {
                                // The listener passed as setSureListener is the one that clears
                                // the cache here.
                                showLoadingDialog();
                                // Clearing and stopping FFmpeg both run on the main thread inside
                                // the dialog listener. Only the label update is delayed.
                                CacheUtils.clearAll();
                                FFmpeg.getInstance(AppContext.getInstance().getContext()).killRunningProcesses();
                                // After a fixed one-second wait, the label is set and the dialog
                                // closed. Binding until DESTROY cancels the timer if the screen is
                                // destroyed first, so the view is not touched afterward.
                                Observable.timer(1000L, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                        .subscribe(aLong -> {
                                            // The size is not measured again. The label is set
                                            // straight to zero text.
                                            cacheSizeText.setText("0.00MB");
                                            closeLoadingDialog();
                                        });
                            }).buildDouble().show();
                });


        //检查新版本
        clicks(R.id.tvCheckVersion)
                .subscribe(click -> {
                    checkVersion();
                });


        //退出登录
        clicks(R.id.tvLogout)
                .subscribe(click -> {
                    RemindDialogBuilder.create(this)
                            .setMessage(R.string.dialog_login_out)
                            .setSureListener(cancel -> {
                                UserSession.getInstance().logout();
                                ToastUtils.showToast(R.string.login_out_success);
                                finish();
                            }).buildDouble().show();
                });
    }


    private void checkVersion(){
        // On this channel the app store with the given package is opened, and no update check is
        // made.
        if (AppUtils.isChannel("google play"))  {
            ActivityLauncher.openAppStore(this, "com.android.vending");
        } else  {
            UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
            // If update info is already held and its version's status is past INIT, the update
            // screen is opened with no network call.
            if (updateInfo != null && updateInfo.version != null && !updateInfo.version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
                //直接进入更新界面
                ActivityLauncher.start(this, VersionActivity.class, null, R.anim.anim_activity_fade_in, 0);
            } else {
                //从网络拉去更新内容
                showLoadingDialog();
                // The loading dialog opened above is closed by SettingPresent on every path,
                // success or error.
                getPresenter().checkUpdate();

            }
        }
    }


    /**
     * 显示无版本可更新弹窗，外部调用
     */
    public void showNewVersionDialog() {
        //显示无新版本信息弹窗
        RemindDialogBuilder.create(SettingActivity.this)
                .setMessage(R.string.dialog_version_new)
                .setSureText(R.string.dialog_well)
                .buildSingle()
                .show();
    }
}
