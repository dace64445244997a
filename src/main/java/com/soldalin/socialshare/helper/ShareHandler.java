/*
 * Base class for the platform handlers. It keeps the activity and, by default, answers login and
 * mini program launch at once with a failure saying the platform does not support them yet. Its
 * package-private hooks for new intents, activity results and release do nothing here. Subclasses
 * override the ones their SDK needs, and ShareHelper calls them.
 */
package com.soldalin.socialshare.helper;

import android.app.Activity;
import android.content.Intent;

import com.soldalin.socialshare.model.MiniProgram;
import com.soldalin.socialshare.model.ShareEntity;
import com.soldalin.socialshare.model.ShareResult;
import com.soldalin.socialshare.platform.SharePlatform;

/**
 * One platform's handler for one activity, made by ShareHelper.create.
 */
public abstract class ShareHandler {

    protected final Activity activity;

    protected ShareHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void share(ShareEntity entity, SharePlatform.ShareAction action, ShareCallback callback);

    public void login(ShareCallback callback) {
        callback.onResult(false, new ShareResult("暂不支持该平台登录"));
    }

    public void launchMiniProgram(MiniProgram miniProgram, ShareCallback callback) {
        callback.onResult(false, new ShareResult("暂不支持该平台小程序"));
    }

    void onNewIntent(Intent intent) {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void release() {
    }
}
