// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk, not served by any registry): the app
// key the app registered (the share handler sends it with each share).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
