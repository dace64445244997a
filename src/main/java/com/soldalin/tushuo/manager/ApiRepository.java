/*
 * Wraps ApiClient calls into Observables for the rest of the app, and passes almost every result
 * through ResponseTransformer.transform(). Some methods add side effects around the call. login
 * and setSwitch update the shared UserSession, and getHomeData stores the home payload in app
 * preferences and can serve it from there. getQiniuToken reuses a stored upload token per bucket
 * until it times out. download is the only method that returns the raw ApiClient stream.
 */
package com.soldalin.tushuo.manager;

import android.os.Build;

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
import com.soldalin.tushuo.network.ApiClient;
import com.soldalin.tushuo.network.transformer.ResponseTransformer;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.PrefsStore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class ApiRepository {

    private ApiClient api;

    public ApiRepository(ApiClient apiClient) {
        this.api = apiClient;
    }

    public Observable<Response<UserInfo>> login(final String name, final String phone, final String weixinId, final String iconUrl, final String gender) {
        // The session is updated from the raw response before the transformer sees it, so this
        // runs for every response the API emits.
        return api.login(name, phone, weixinId, iconUrl,  gender).flatMap(s -> {
            UserSession.getInstance().updateUserInfo(s);
            return Observable.just(s);
        }).compose(ResponseTransformer.transform());
    }

    public Observable<ResponseBody> download(String url){
        return api.download(url);
    }

    public Observable<Response<FoundData<Production>>> getFoundList(final String filter, final int page) { return api.getFoundList(filter, page).compose(ResponseTransformer.transform());}


    public Observable<Response<ListData<TemplateType>>> getTemplateTypes(final int page) { return api.getTemplateTypes(page).compose(ResponseTransformer.transform());}

    public Observable<Response<ListData<Template>>> getTemplates(final String name, final String tag, final int page){ return api.getTemplates(name, tag, page).compose(ResponseTransformer.transform());}

    /**
     * With needCache false the result is the network stream alone. With needCache true the stored
     * copy is served if present, and the network is used only when nothing is stored; a cache hit
     * does not trigger a refresh.
     */
    public Observable<Response<HomeData>> getHomeData(boolean needCache) {
        // Each response with non-null data overwrites the stored "home" entry, so later cached
        // reads see the latest network result. No request is made unless the returned Observable
        // is subscribed.
        Observable<Response<HomeData>> homeNet = api.getHomeData(0).map(it -> {
            if (it != null && it.data != null) {
                PrefsStore.getAppPrefs().putObject("home", it.data);
            }
            return it;
        }).compose(ResponseTransformer.transform());

        // The stored value is read as soon as getHomeData is called, because Observable.just takes
        // a ready value. subscribeOn therefore moves only the flatMap and any network fallback
        // onto the io scheduler. A hit is wrapped in a Response with code 1 and an empty message.
        Observable<Response<HomeData>> homeCacheObs = Observable.just(new Response<>(1, "", PrefsStore.getAppPrefs().getObject("home", HomeData.class)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(it -> {
                    if (it != null && it.data != null) {
                        return Observable.just(it);
                    } else {
                        return homeNet;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

        return needCache ? homeCacheObs : homeNet;
    }

    public Observable<Response<ListData<Template>>> getRecommendTemplates() { return api.getRecommendTemplates(0).compose(ResponseTransformer.transform());}

    public Observable<Response<ListData<Production>>> getProductions(final int page) { return api.getProductions(page).compose(ResponseTransformer.transform());}

    public Observable<Response<Production>> createProduction(final String pid, final String name, final String coverUrl, final String describe) {
        return api.createProduction(pid, name, coverUrl, describe).compose(ResponseTransformer.transform());
    }

    public Observable<Response<Production>> copyProduction(final String pid) { return api.copyProduction(pid).compose(ResponseTransformer.transform());}

    public Observable<Response<Production>> getProduction(final String pid, final int page){ return api.getProduction(pid, page).compose(ResponseTransformer.transform());}

    public Observable<Response<ListData<TuShuoCover>>> getCovers(int page) {
        return api.getCovers(page).compose(ResponseTransformer.transform());
    }

    public Observable<Response<Object>> uploadCovers(String covers) {
        return api.uploadCovers(covers).compose(ResponseTransformer.transform());
    }

    public Observable<Response<Object>> removeProduction(String pid) {
        return api.removeProduction(pid).compose(ResponseTransformer.transform());
    }

    public Observable<Response<Object>> reportProduction(String pid) {
        return api.reportProduction(pid).compose(ResponseTransformer.transform());
    }

    public Observable<Response<Object>> deleteProduction(String pid) {
        return api.deleteProduction(pid).compose(ResponseTransformer.transform());
    }

    public Observable<Response<ListData<Production>>> getMyProductions(final int page) { return api.getMyProductions(page).compose(ResponseTransformer.transform());}

    public Observable<Response<Object>> submitFeedback(String message, String wPhone, String wrongImg, int type) {
        // Adds the app version name, OS release, device model and AppUtils.getChannel() to the
        // user's message.
        return api.submitFeedback(AppUtils.getVersionName(), Build.VERSION.RELEASE, Build.MODEL,
                AppUtils.getChannel(), message, wPhone, wrongImg, type)
                .compose(ResponseTransformer.transform());
    }

    public Observable<Response<UpdateInfo>> checkUpdate(int type) {
        return api.checkUpdate(Build.VERSION.RELEASE, Build.MODEL, type, AppUtils.getChannel())
                .compose(ResponseTransformer.transform());
    }

    public Observable<Response<Object>> setSwitch(int type, boolean isOn) {
        // The local UserInfo is patched inside map, before the transformer checks the response.
        // Type 1 sets albumGoodSwitch, type 2 sets albumCommentSwitch, and any other type changes
        // no field but still merges the unchanged info back into the session. isOn true stores 1
        // and false stores 0.
        return api.setSwitch(type, isOn ? 1 : 0).map(res -> {
            final UserInfo userInfo = UserSession.getInstance().getUserInfo();
            if (type == 1) {
                userInfo.albumGoodSwitch = isOn ? 1 : 0;
            } else if (type == 2) {
                userInfo.albumCommentSwitch = isOn ? 1 : 0;
            }
            UserSession.getInstance().mergeUserInfo(new Response<>(1, null, userInfo));
            return res;
        }).compose(ResponseTransformer.transform());
    }

    public Observable<Response<QinNiuToken>> getQiniuToken(final int type, final String bucket) {
        // compose applies this lambda at once, so the stored token is checked when getQiniuToken
        // is called, not at subscription. A stored token that has not timed out is returned in a
        // code-1 Response, and the API request is never subscribed. Otherwise each fresh token
        // with data is saved under the same key.
        return api.getQiniuToken(type, bucket).compose(upstream -> {
            // The key appends the bucket to a fixed prefix, so each bucket keeps its own token.
            final QinNiuToken oldToken = PrefsStore.getAppPrefs().getObject("qiniu_V3.3" + bucket, QinNiuToken.class);
            if (oldToken != null && !oldToken.isTimeout()) {
                return Observable.just(new Response<>(1, null, oldToken));
            }
            return upstream.doOnNext(res -> {
                if (res != null && res.data != null) {
                    PrefsStore.getAppPrefs().putObject("qiniu_V3.3" + bucket, res.data);
                }
            });
        }).compose(ResponseTransformer.transform());
    }

    public Observable<Response<ExportData>> exportProduction(final String pid) {
        // delay holds the successful result back by two seconds. With this overload, an error from
        // the API is passed on without waiting.
        return api.exportProduction(pid).delay(2000, TimeUnit.MILLISECONDS).compose(ResponseTransformer.transform());
    }

    public Observable<Response<Object>> reportView(final String pid) {
        return api.reportView(pid, 2).compose(ResponseTransformer.transform());
    }

}
