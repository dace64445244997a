/*
 * Sets up the Weibo SDK for the activity and sends one message made of text and an optional local
 * image. The constructor installs the SDK with the Sina key and redirect URL from ShareFactory
 * before it creates and registers the share handler. After a share, Weibo's reply reaches
 * onNewIntent, which passes it to doResultIntent with the activity cast to WbShareCallback. The
 * activity must therefore implement that interface.
 */
package com.soldalin.socialshare.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.soldalin.socialshare.model.ShareEntity;
import com.soldalin.socialshare.model.ShareResult;
import com.soldalin.socialshare.platform.ShareFactory;
import com.soldalin.socialshare.platform.SharePlatform;

/**
 * 新浪微博分享。Weibo answers with a new intent to the activity, whose WbShareCallback gets the
 * result; the callback here only reports a share that could not start.
 */
class SinaShareHandler extends ShareHandler {

    private final WbShareHandler shareHandler;

    SinaShareHandler(Activity activity) {
        super(activity);
        ShareFactory.PlatformConfig config = ShareFactory.getConfig(SharePlatform.SINA);
        // The SDK is installed before the WbShareHandler below is created and registered.
        WbSdk.install(activity, new AuthInfo(activity, config.getAppId(), config.getRedirectUrl(), ""));
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    @Override
    public void share(ShareEntity entity, SharePlatform.ShareAction action, ShareCallback callback) {
        // This is the only place the ShareCallback is used. When Weibo is missing, it is told at
        // once and nothing is sent.
        if (!WbSdk.isWbInstall(activity)) {
            callback.onResult(false, new ShareResult("未安装微博"));
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        StringBuilder text = new StringBuilder();
        // Empty parts are skipped and a space goes only between kept parts. For example, title
        // "A", content null and link "u" give the text "A u".
        for (String part : new String[]{entity.getTitle(), entity.getContent(), entity.getLink()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        textObject.text = text.toString();
        message.textObject = textObject;
        // extra is treated as a local image path. Without it, the message carries only the text.
        if (!TextUtils.isEmpty(entity.getExtra())) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = entity.getExtra();
            message.imageObject = imageObject;
        }
        shareHandler.shareMessage(message, false);
    }

    @Override
    void onNewIntent(Intent intent) {
        // The cast fails unless the activity implements WbShareCallback.
        shareHandler.doResultIntent(intent, (WbShareCallback) activity);
    }
}
