package com.soldalin.socialshare.platform;

/**
 * 分享/登录平台
 */
public enum SharePlatform {
    WEIXIN, QQ, SINA;

    /**
     * The name is the one ActivityLauncher puts into the "platform" extra (name()); an unknown or
     * null name gives null.
     */
    public static SharePlatform fromName(String name) {
        for (SharePlatform platform : values()) {
            if (platform.name().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    /**
     * 分享渠道
     */
    public enum ShareAction {
        WX_SESSION, WX_TIMELINE, WX_FAVORITE, QQ_FRIEND, QQ_QZONE, SINA_SHARE
    }
}
