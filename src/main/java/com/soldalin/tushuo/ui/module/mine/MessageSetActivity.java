/*
 * Two message toggles, the good switch (type 1) and the comment switch (type 2), start from the
 * logged-in user's info and are both off when no one is logged in. A change made while logged out
 * is reverted and opens login. Otherwise MessageSetPresent sends the change and, on success,
 * refreshSwitch redraws that toggle from the session's user info.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.widget.LToggleButton;
import com.soldalin.tushuo.util.ActivityLauncher;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(MessageSetPresent.class)
public class MessageSetActivity extends BaseActivity<MessageSetPresent> {

    private LToggleButton goodSwitch;

    private LToggleButton commentSwitch;

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.title_setting_message_set);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_message_set, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        goodSwitch = findViewById(R.id.lbGood);
        commentSwitch = findViewById(R.id.lbComment);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The && short-circuits, so getUserInfo is only read when a user is logged in.
        goodSwitch.setInitialState(UserSession.getInstance().isLoggedIn() &&
                UserSession.getInstance().getUserInfo().isOpenAlbumGoodSwitch());
        commentSwitch.setInitialState(UserSession.getInstance().isLoggedIn() &&
                UserSession.getInstance().getUserInfo().isOpenAlbumCommentSwitch());
    }

    @Override
    protected void setListener() {
        goodSwitch.setOnStateChangeListener(toggleState -> {
            onSwitchChanged(goodSwitch, toggleState, 1);
        });

        commentSwitch.setOnStateChangeListener(toggleState -> {
            onSwitchChanged(commentSwitch, toggleState, 2);
        });
    }

    /**
     * type is 1 for goodSwitch and 2 for commentSwitch; the same codes go to the server and come
     * back to refreshSwitch.
     */
    private void onSwitchChanged(LToggleButton toggleButton, boolean state, int type) {
        if(!UserSession.getInstance().isLoggedIn()){
            // The toggle has already flipped, so setting !state puts it back before login opens.
            toggleButton.setToggleState(!state);
            ActivityLauncher.start(this,LoginActivity.class);
            return ;
        }
        showLoadingDialog();
        getPresenter().updateSetting(type,state);
    }


    /**
     * Sets the toggle from the stored user info rather than from the requested state, so it shows
     * whatever the session now holds. Any type other than 1 selects commentSwitch.
     */
    public void refreshSwitch(int type){
        LToggleButton toggleButton = type == 1 ? goodSwitch :commentSwitch;
        toggleButton.setToggleState(type == 1 ?
                UserSession.getInstance().getUserInfo().isOpenAlbumGoodSwitch() :
                UserSession.getInstance().getUserInfo().isOpenAlbumCommentSwitch());
    }

}
