/*
 * Reports a login outcome: the success flag, the platform's result, which platform was used, and a
 * tag that isExtraData matches null-safely.
 */
package com.soldalin.tushuo.model.event;

import com.soldalin.socialshare.platform.SharePlatform;
import com.soldalin.socialshare.model.ShareResult;

/**
 * 登录结果
 */
public class LoginEvent {

    public boolean isLoginSuccess;
    public ShareResult mParams;
    public SharePlatform mPlatform;
    public String extraData;

    public LoginEvent(boolean isLoginSuccess, ShareResult params, SharePlatform platform, String extraData) {
        this.isLoginSuccess = isLoginSuccess;
        this.mParams = params;
        this.mPlatform = platform;
        this.extraData = extraData;
    }

    public boolean isExtraData(String dataName) {
        // Two nulls match, as do equal non-null strings.
        return extraData == dataName || (dataName != null && extraData != null && dataName.equals(extraData));
    }
}
