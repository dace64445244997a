/*
 * Holds upload credentials and storage location returned as JSON, with isTimeout deciding whether
 * the token is still usable.
 */
package com.soldalin.tushuo.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class QinNiuToken {

    @SerializedName("token")
    public String token;
    @SerializedName("expired")
    public long expired;// 单位秒
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("domain")
    public String domain;
    @SerializedName("aliyun")
    public AliyunToken aliyunToken;
    @SerializedName("endpoint")
    public String endpoint;
    @SerializedName("prefix")
    public String prefix;

    public boolean isTimeout() {
        // expired is in seconds, so it is scaled to milliseconds before comparing with the clock;
        // e.g. expired 1000 counts as timed out from 1000000 ms on. An empty token also counts as
        // timed out.
        return TextUtils.isEmpty(token) || System.currentTimeMillis() >= expired * 1000L;

    }

}
