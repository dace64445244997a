/*
 * Wraps a push payload whose "extras" object Gson maps into a PushMessage, alongside the plain
 * content text.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class PushOutMessage {
    @SerializedName(value = "content")
    public String content;
    @SerializedName(value = "extras")
    public PushMessage mMessage;

}
