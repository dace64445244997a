package com.soldalin.socialshare.model;

/**
 * 分享/登录结果
 */
public class ShareResult {

    private String message;
    private String code;

    public ShareResult() {
    }

    public ShareResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * WeChat login hands back an authorization code, not a token; the server exchanges it, so the
     * code is the credential read here.
     */
    public String getAccessToken() {
        return code;
    }
}
