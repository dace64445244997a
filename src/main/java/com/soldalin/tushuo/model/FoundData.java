/*
 * A ListData page that also carries a query_ids string read from the JSON.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class FoundData<T> extends ListData<T> {

    @SerializedName("query_ids")
    public String query_ids;
}
