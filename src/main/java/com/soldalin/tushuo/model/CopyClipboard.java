/*
 * Gson data holder with two strings read from the JSON keys msg and toast.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class CopyClipboard {

    @SerializedName("msg")
    public String msg;
    @SerializedName("toast")
    public String toast;
}
