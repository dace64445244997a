/*
 * Assembles the Retrofit instance used for API calls. It builds an OkHttpClient with fixed
 * timeouts, an optional disk cache and an optional interceptor that stamps the common params on
 * each request. It adds the given converter and the RxJava2 call adapter, so service methods can
 * return Observables. Everything is built once in the constructor and exposed through getRetrofit.
 */
package com.soldalin.tushuo.network;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the OkHttp client and Retrofit for the API.
 */
public class RetrofitClient {

    /**
     * Adds the params of a fresh RequestBuilder to every request.
     */
    public abstract static class ApiInterceptor implements Interceptor {

        /**
         * Called for every request, so any processors in the builder compute their values at send
         * time.
         */
        public abstract RequestParams.RequestBuilder createRequestBuilder();

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            return chain.proceed(createRequestBuilder().build(chain.request()));
        }
    }

    private final Retrofit retrofit;

    public RetrofitClient(String baseUrl, File cacheDir, boolean isDebug, Converter.Factory converterFactory, ApiInterceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (cacheDir != null) {
            // The cap is 10 * 1024 * 1024 bytes, which is 10 MiB, in an http-cache subfolder of
            // cacheDir.
            client.cache(new Cache(new File(cacheDir, "http-cache"), 10 * 1024 * 1024));
        }
        if (interceptor != null) {
            // Registered as an application interceptor, so the params are added once per call,
            // before OkHttp's own redirect and retry handling.
            client.addInterceptor(interceptor);
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
