/*
 * Login screen that starts a WeChat third-party login when the login row is tapped, and closes
 * when cancel is tapped. The result arrives as a LoginEvent on the EventBus. On success the screen
 * shows a loading dialog and asks the presenter to log in with the token, and the presenter calls
 * navigateToNativePage once the server accepts. That method opens the page passed in the launch
 * bundle, if any, then finishes. The screen registers with the bus while the content view is built
 * and unregisters in onDestroy, so it only receives events between those two points.
 */
package com.soldalin.tushuo.ui.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.socialshare.platform.SharePlatform;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.model.constant.ThirdPlatform;
import com.soldalin.tushuo.model.event.LoginEvent;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.util.BundleBuilder;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 模块：登录
 */
@RequiresPresenter(LoginPresent.class)
public class LoginActivity extends BaseActivity<LoginPresent> {

    private NativePage page;

    /**
     * Builds the launch arguments that handleIntent reads back under the same key. A null page
     * makes a successful login just close the screen.
     */
    public static Bundle createArguments(NativePage nativePage) {
        return BundleBuilder
                .of("nativePage", nativePage)
                .build();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        page = bundle.getParcelable("nativePage");
    }

    @Override
    public void initStatusBar(TitleBarConfig config) {
        super.initStatusBar(config);
        config.setColor(R.color.white);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_login, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        clicks(R.id.rlLogin)
                .subscribe(o -> ActivityLauncher.startThirdPartyLogin(this, SharePlatform.WEIXIN, LoginActivity.class.getSimpleName()));
        clicks(R.id.ivCancel)
                .subscribe(o -> finish());
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // A failed login event is ignored, leaving the screen open for another attempt.
        if (event.isLoginSuccess) {
            showLoadingDialog();
            // Only the WeChat code is sent; openID, unionID and nickname are null.
            getPresenter().login(ThirdPlatform.WECHAT.getValue(),
                    null,
                    null,
                    event.mParams.getAccessToken(),
                    null);
        }
    }

    public void navigateToNativePage() {
        if (page != null) {
            ActivityLauncher.openNativePage(this, page);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
