/*
 * Retrofit service for the app's backend. Each method returns an RxJava Observable that makes the
 * HTTP call when subscribed. Most replies are wrapped in the Response envelope of code, message
 * and data. POST methods send form-encoded fields and GET methods send query parameters. download
 * is the exception: it takes a full URL and hands back the raw body.
 */
package com.soldalin.tushuo.network;

import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.model.FoundData;
import com.soldalin.tushuo.model.HomeData;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.QinNiuToken;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.Template;
import com.soldalin.tushuo.model.TemplateType;
import com.soldalin.tushuo.model.TuShuoCover;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.model.UserInfo;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's API (Retrofit service). Paths are relative to the base URL.
 */
public interface ApiClient {

    /**
     * Sends the user's name, phone, WeChat id, icon URL and gender. The reply's data is the
     * UserInfo type that UserSession stores.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Response<UserInfo>> login(@Field("name") String name, @Field("phone") String phone,
            @Field("weixinId") String weixinId, @Field("iconUrl") String iconUrl, @Field("gender") String gender);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * The reply wraps productions in FoundData rather than ListData.
     */
    @GET("found/list")
    Observable<Response<FoundData<Production>>> getFoundList(@Query("filter") String filter, @Query("page") int page);

    @GET("template/types")
    Observable<Response<ListData<TemplateType>>> getTemplateTypes(@Query("page") int page);

    /**
     * Retrofit leaves a null name or tag out of the query string.
     */
    @GET("template/list")
    Observable<Response<ListData<Template>>> getTemplates(@Query("name") String name, @Query("tag") String tag, @Query("page") int page);

    /**
     * Home data is asked for by an int type; its values are not named here.
     */
    @GET("home")
    Observable<Response<HomeData>> getHomeData(@Query("type") int type);

    @GET("template/recommend")
    Observable<Response<ListData<Template>>> getRecommendTemplates(@Query("type") int type);

    @GET("production/list")
    Observable<Response<ListData<Production>>> getProductions(@Query("page") int page);

    /**
     * Form fields with a null value are left out of the request body by Retrofit.
     */
    @FormUrlEncoded
    @POST("production/create")
    Observable<Response<Production>> createProduction(@Field("pid") String pid, @Field("name") String name,
            @Field("coverUrl") String coverUrl, @Field("describe") String describe);

    /**
     * Only the pid is sent; the reply carries the resulting Production.
     */
    @FormUrlEncoded
    @POST("production/copy")
    Observable<Response<Production>> copyProduction(@Field("pid") String pid);

    /**
     * One production's detail, paged by page.
     */
    @GET("production/detail")
    Observable<Response<Production>> getProduction(@Query("pid") String pid, @Query("page") int page);

    @GET("cover/list")
    Observable<Response<ListData<TuShuoCover>>> getCovers(@Query("page") int page);

    /**
     * All covers travel in one form field as a single string.
     */
    @FormUrlEncoded
    @POST("cover/upload")
    Observable<Response<Object>> uploadCovers(@Field("covers") String covers);

    /**
     * Like the other Response<Object> calls, only the envelope's code and message matter here, not
     * its data.
     */
    @FormUrlEncoded
    @POST("production/remove")
    Observable<Response<Object>> removeProduction(@Field("pid") String pid);

    /**
     * Reports a production by its pid alone.
     */
    @FormUrlEncoded
    @POST("production/report")
    Observable<Response<Object>> reportProduction(@Field("pid") String pid);

    /**
     * A separate endpoint from production/remove, with the same single pid field.
     */
    @FormUrlEncoded
    @POST("production/delete")
    Observable<Response<Object>> deleteProduction(@Field("pid") String pid);

    /**
     * The user's own productions, paged.
     */
    @GET("production/mine")
    Observable<Response<ListData<Production>>> getMyProductions(@Query("page") int page);

    /**
     * Sends app version, OS release, device model, channel and the message, plus the wPhone,
     * wrongImg and type fields.
     */
    @FormUrlEncoded
    @POST("feedback/submit")
    Observable<Response<Object>> submitFeedback(@Field("appVersion") String appVersion, @Field("osRelease") String osRelease,
            @Field("model") String model, @Field("channel") String channel, @Field("message") String message,
            @Field("wPhone") String wPhone, @Field("wrongImg") String wrongImg, @Field("type") int type);

    /**
     * Sends device and channel details as query parameters and gets UpdateInfo back.
     */
    @GET("version/check")
    Observable<Response<UpdateInfo>> checkUpdate(@Query("osRelease") String osRelease, @Query("model") String model,
            @Query("type") int type, @Query("channel") String channel);

    /**
     * isOn is sent as an int rather than a boolean.
     */
    @FormUrlEncoded
    @POST("user/switch")
    Observable<Response<Object>> setSwitch(@Field("type") int type, @Field("isOn") int isOn);

    /**
     * Asks for an upload token for the given bucket and type.
     */
    @GET("upload/token")
    Observable<Response<QinNiuToken>> getQiniuToken(@Query("type") int type, @Query("bucket") String bucket);

    /**
     * Returns the ExportData of one production.
     */
    @GET("production/export")
    Observable<Response<ExportData>> exportProduction(@Query("pid") String pid);

    /**
     * Reports a view of a production, with an int type.
     */
    @FormUrlEncoded
    @POST("production/view")
    Observable<Response<Object>> reportView(@Field("pid") String pid, @Field("type") int type);
}
