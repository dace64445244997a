/*
 * Full-screen splash screen with a white status colour that LaunchPresent moves on from; its view
 * setup registers the stats service's lifecycle callbacks on the application.
 */
package com.soldalin.tushuo.ui.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.stat.StatService;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(LaunchPresent.class)
public class LaunchActivity extends BaseActivity<LaunchPresent> {

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_launch, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        // Registered on the Application rather than on this activity, so the stats callbacks cover
        // every activity started from this point on.
        StatService.registerActivityLifecycleCallbacks(getApplication());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void initStatusBar(TitleBarConfig titleBarConfig) {
        super.initStatusBar(titleBarConfig);
        // FULLSCREEN is set after the base setup so that it replaces the default style.
        titleBarConfig.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
        titleBarConfig.setColor(R.color.white);
    }
}
