package com.soldalin.socialshare.platform;

/**
 * 各平台的配置
 */
public class ShareFactory {

    /**
     * The ids registered for this app on each open platform. The code gives none, so these are
     * placeholders to be replaced with the registered ones.
     */
    public static final String WEIXIN_APP_ID = "wx_app_id";
    public static final String QQ_APP_ID = "qq_app_id";
    public static final String SINA_APP_KEY = "sina_app_key";
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static PlatformConfig getConfig(SharePlatform platform) {
        switch (platform) {
            case WEIXIN:
                return new PlatformConfig(WEIXIN_APP_ID, null);
            case QQ:
                return new PlatformConfig(QQ_APP_ID, null);
            default:
                return new PlatformConfig(SINA_APP_KEY, SINA_REDIRECT_URL);
        }
    }

    public static class PlatformConfig {
        private final String appId;
        private final String redirectUrl;

        PlatformConfig(String appId, String redirectUrl) {
            this.appId = appId;
            this.redirectUrl = redirectUrl;
        }

        public String getAppId() {
            return appId;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
