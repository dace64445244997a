/*
 * Gson data holder for a credential payload; each field maps to the capitalised JSON key on it,
 * and the expiration is kept as a plain string.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class AliyunToken {

    @SerializedName("AccessKeyId")
    public String accessKeyId;
    @SerializedName("AccessKeySecret")
    public String accessKeySecret;
    @SerializedName("Expiration")
    public String expiration;
    @SerializedName("SecurityToken")
    public String securityToken;
}
