package com.soldalin.tushuo.di;

import android.content.Context;
import android.text.TextUtils;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.network.ApiClient;
import com.soldalin.tushuo.network.RetrofitClient;
import com.soldalin.tushuo.network.RetrofitClient.ApiInterceptor;
import com.soldalin.tushuo.network.RequestParams.RequestBuilder;
import com.soldalin.tushuo.network.converter.ConverterFactories;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.model.UserInfo;

import java.io.File;

import retrofit2.Converter;

public class DataModule {

    /**
     * Retrofit requires the base URL to end with a slash. The system property tushuo.api.url
     * (e.g. the API server stand-in's baseUrl()) replaces the default.
     */
    public String provideBaseUrl() {
        return System.getProperty("tushuo.api.url", "https://app.example/base/api/");
    }

    /**
     * The context argument is not used; the directory comes from FileUtils.getAppDir() alone.
     */
    public File provideCacheDir(Context context) {
        return FileUtils.getAppDir();
    }

    public ApiInterceptor provideOkHttpConfig() {
        return new ApiInterceptor() {
            @Override
            public RequestBuilder createRequestBuilder() {
                RequestBuilder builder = new RequestBuilder();

                // Reads the session when the processor runs, not when the builder is made. No
                // token is sent when logged out (no user, or a timed-out token) or for an empty token.
                builder.addParamsProcessor(map -> { // 登錄狀態處理
                    UserInfo userInfo = UserSession.getInstance().getUserInfo();
                    if (UserSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(userInfo.token)) {
                        map.put("token", userInfo.token);
                    }
                });
                builder.addParam("sys", "1");
                builder.addParam("apiver", "1");
                builder.addParam("appver", "3");
                builder.addParam("bugver", "3");
                builder.addParam("fixver", "3.0");
                return builder;
            }
        };
    }

    public Converter.Factory provideConverterFactory() {
        return ConverterFactories.create();
    }

    /**
     * Always false here, so RetrofitClient always gets isDebug false.
     */
    public boolean isDebug() {
        return false;
    }

    public RetrofitClient provideRetrofitClient(String baseUrl,
            File cacheDir,
            boolean isDebug,
            Converter.Factory converterFactories,
            ApiInterceptor clientConfig) {
        return new RetrofitClient(baseUrl,
                cacheDir,
                isDebug,
                converterFactories,
                clientConfig);
    }

    public ApiRepository provideRepository(ApiClient apiService) {
        return new ApiRepository(apiService);
    }

    /**
     * Builds a new Retrofit-generated ApiClient each time it is called.
     */
    public ApiClient provideApiService(RetrofitClient retrofitClient) {
        return retrofitClient.getRetrofit().create(ApiClient.class);
    }
}
