package com.soldalin.tushuo.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.UserInfo;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.util.PrefsStore;
import com.tencent.android.tpush.XGPushManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The logged-in user, kept in PrefsStore's user prefs.
 */
public class UserSession {

    private static final String KEY_USER_INFO = "userInfo";

    private static volatile UserSession instance;

    private UserInfo userInfo;
    private boolean loaded;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public synchronized UserInfo getUserInfo() {
        if (!loaded) {
            userInfo = PrefsStore.getUserPrefs().getObject(KEY_USER_INFO, UserInfo.class);
            loaded = true;
        }
        return userInfo;
    }

    /**
     * A session whose token has timed out counts as logged out.
     */
    public boolean isLoggedIn() {
        UserInfo info = getUserInfo();
        return info != null && !TextUtils.isEmpty(info.uid) && !info.isTokenTimeout();
    }

    /**
     * Stores the user of a successful login reply and tells the views.
     */
    public void updateUserInfo(Response<UserInfo> response) {
        if (response == null || !response.isSuccess() || response.data == null) {
            return;
        }
        save(response.data);
        EventBus.getDefault().post(new RefreshLoginViewEvent());
    }

    /**
     * Merges the reply's user into the stored one: its non-empty values win, the switches always.
     */
    public void mergeUserInfo(Response<UserInfo> response) {
        if (response == null || !response.isSuccess() || response.data == null) {
            return;
        }
        UserInfo current = getUserInfo();
        UserInfo update = response.data;
        if (current == null || current == update) {
            save(update);
            return;
        }
        if (!TextUtils.isEmpty(update.uid)) current.uid = update.uid;
        if (!TextUtils.isEmpty(update.nickname)) current.nickname = update.nickname;
        if (!TextUtils.isEmpty(update.avatar)) current.avatar = update.avatar;
        if (!TextUtils.isEmpty(update.openId)) current.openId = update.openId;
        if (!TextUtils.isEmpty(update.unionID)) current.unionID = update.unionID;
        if (!TextUtils.isEmpty(update.token)) current.token = update.token;
        if (update.tokenEndTime != 0) current.tokenEndTime = update.tokenEndTime;
        current.albumGoodSwitch = update.albumGoodSwitch;
        current.albumCommentSwitch = update.albumCommentSwitch;
        save(current);
    }

    /**
     * Registers the device for push, bound to the user's uid when logged in (pushes name it as uId).
     */
    public void bindPushAccount(Context context) {
        if (isLoggedIn()) {
            XGPushManager.registerPush(context, getUserInfo().uid);
        } else {
            XGPushManager.registerPush(context);
        }
    }

    /**
     * Shows the avatar and nickname, or the default avatar and the login hint when logged out.
     */
    public void bindUserView(Activity activity, ImageView avatar, TextView nickname) {
        if (isLoggedIn()) {
            ImageLoader.loadAvatar(activity, avatar, getUserInfo().avatar);
            nickname.setText(getUserInfo().nickname);
        } else {
            ImageLoader.loadAvatar(activity, avatar, null);
            nickname.setText(R.string.mine_click_login);
        }
    }

    public void logout() {
        synchronized (this) {
            userInfo = null;
            loaded = true;
            PrefsStore.getUserPrefs().clear();
        }
        EventBus.getDefault().post(new RefreshLoginViewEvent());
    }

    private synchronized void save(UserInfo info) {
        userInfo = info;
        loaded = true;
        PrefsStore.getUserPrefs().putObject(KEY_USER_INFO, info);
    }
}
