// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk, not served by any registry): the share
// result, delivered by WbShareHandler.doResultIntent.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
