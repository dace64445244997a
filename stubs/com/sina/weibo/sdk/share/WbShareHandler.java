// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk, not served by any registry): hands a
// share message to the Weibo app and reads the result intent that the app sends back to the
// sharing activity (action ACTION_SDK_REQ_ACTIVITY, extra "_weibo_resp_errcode": 0 success,
// 1 cancel, 2 fail).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_APP_KEY = "_weibo_appKey";
    public static final String EXTRA_CALLER_PACKAGE = "_weibo_sdk_packagename";
    public static final String EXTRA_TEXT = "_weibo_message_text";
    public static final String EXTRA_IMAGE_PATH = "_weibo_message_image_path";
    public static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /**
     * Starts the Weibo app with the message; nothing happens when it cannot be reached.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            return;
        }
        Intent intent = new Intent(ACTION_WEIBO_ACTIVITY);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, WbSdk.getAuthInfo().getAppKey());
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra(EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra(EXTRA_IMAGE_PATH, message.imageObject.imagePath);
        }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESP_ERRCODE, ERR_FAIL)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
