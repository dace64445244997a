// Stand-in for OkGo (com.lzy.okgo, not served by any registry): a GET request with headers and a
// converter for its response, run by OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.convert.Converter;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {

    private final OkHttpClient client;
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private Converter<T> converter;

    public GetRequest(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.set(key, value);
        return this;
    }

    public GetRequest<T> converter(Converter<T> converter) {
        this.converter = converter;
        return this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    /** A new OkHttp call for this request; each call runs the request once. */
    public Call getRawCall() {
        return client.newCall(new Request.Builder().url(url).headers(headers.build()).get().build());
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }
}
