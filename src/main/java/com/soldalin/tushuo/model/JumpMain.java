/*
 * Serializable Gson holder with a single int read from the JSON key type.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JumpMain implements Serializable {

    @SerializedName("type")
    public int type;

}
