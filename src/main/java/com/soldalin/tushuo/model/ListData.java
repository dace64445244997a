/*
 * Generic Gson wrapper for a list under the JSON key list; isListEmpty treats a missing list the
 * same as an empty one.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListData<T> {

    /**
     * 多个item的list
     */
    @SerializedName("list")
    public List<T> list;


    /**
     * 列表是否为空
     */
    public boolean isListEmpty() {
        return list == null || list.isEmpty();
    }

}
