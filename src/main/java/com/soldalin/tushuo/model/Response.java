package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON envelope of every API call. Code 1 is success.
 */
public class Response<T> {

    public static final int CODE_SUCCESS = 1;

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;

    public Response(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * No data, or a ListData whose list is missing or empty.
     */
    public boolean isListEmpty() {
        return data == null || (data instanceof ListData && ((ListData) data).isListEmpty());
    }
}
