/*
 * Builds WeChat requests for sharing, login and opening a mini program, and sends them all through
 * one IWXAPI registered with the app id from ShareFactory. All three go through send. send reports
 * failure when WeChat is not installed or sendReq returns false; a request that was sent gets no
 * result from this class. release detaches the API, which ShareHelper calls when it replaces or
 * drops this handler.
 */
package com.soldalin.socialshare.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.soldalin.socialshare.model.MiniProgram;
import com.soldalin.socialshare.model.ShareEntity;
import com.soldalin.socialshare.model.ShareResult;
import com.soldalin.socialshare.platform.ShareFactory;
import com.soldalin.socialshare.platform.SharePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信：分享、登录、打开小程序。
 * WeChat answers a sent request by starting <package>.wxapi.WXEntryActivity (onResp there), so the
 * callback here only reports a request that could not be sent.
 */
class WeixinShareHandler extends ShareHandler {

    private static final int THUMB_SIZE = 150;

    private final IWXAPI api;

    WeixinShareHandler(Activity activity) {
        super(activity);
        String appId = ShareFactory.getConfig(SharePlatform.WEIXIN).getAppId();
        api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
    }

    @Override
    public void share(ShareEntity entity, SharePlatform.ShareAction action, ShareCallback callback) {
        WXMediaMessage message;
        // A link makes a web page message. Without one, the local file path in extra becomes the
        // shared image itself.
        if (!TextUtils.isEmpty(entity.getLink())) {
            message = new WXMediaMessage(new WXWebpageObject(entity.getLink()));
        } else {
            // 没有链接时分享本地图片（图片已下载到 extra）
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(entity.getExtra());
            message = new WXMediaMessage(imageObject);
        }
        message.title = entity.getTitle();
        message.description = entity.getContent();
        // The thumbnail is decoded from the same extra file. If decoding gives null, the message
        // goes without a thumbnail.
        if (!TextUtils.isEmpty(entity.getExtra())) {
            Bitmap image = BitmapFactory.decodeFile(entity.getExtra());
            if (image != null) {
                // The thumbnail is scaled to 150 by 150 whatever the image's aspect ratio, so
                // non-square images are stretched.
                message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "share" followed by the current time in milliseconds, which tells one
        // request from another.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Only WX_TIMELINE and WX_FAVORITE choose their own scene; every other action, a QQ one
        // included, goes to a chat session.
        if (action == SharePlatform.ShareAction.WX_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (action == SharePlatform.ShareAction.WX_FAVORITE) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        send(req, callback);
    }

    @Override
    public void login(ShareCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state tags this login request the same way, by its send time in milliseconds.
        req.state = "login" + System.currentTimeMillis();
        send(req, callback);
    }

    @Override
    public void launchMiniProgram(MiniProgram miniProgram, ShareCallback callback) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgram.getProgramId();
        req.path = miniProgram.getPath();
        // The type is passed on unchanged from MiniProgram.
        req.miniprogramType = miniProgram.getMiniprogramType();
        send(req, callback);
    }

    private void send(BaseReq req, ShareCallback callback) {
        // The install check comes first, so a missing app gets its own message instead of the
        // generic failure from sendReq.
        if (!api.isWXAppInstalled()) {
            callback.onResult(false, new ShareResult("未安装微信"));
        } else if (!api.sendReq(req)) {
            callback.onResult(false, new ShareResult("未知错误"));
        }
    }

    @Override
    void release() {
        api.detach();
    }
}
