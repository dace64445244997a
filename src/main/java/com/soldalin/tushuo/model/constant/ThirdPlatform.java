/*
 * Lists login platforms, each with the short code getValue returns, e.g. WECHAT gives "wx".
 */
package com.soldalin.tushuo.model.constant;

/**
 * 三方平台
 */
public enum ThirdPlatform {
    PHONE("phone"), QQ("qq"), WECHAT("wx"), SINA("sina");

    private String value;

    ThirdPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
