/*
 * Wraps a GET download in an RxJava Observable that emits the converted File, runs on the IO
 * scheduler and sets a fixed referer header. Failures are turned into ApiException before the
 * shared error handler sees them.
 */
package com.soldalin.tushuo.util;

import io.reactivex.Observable;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.network.ErrorHandlers;
import com.soldalin.tushuo.network.exception.ApiException;

import java.io.File;

public class FileDownloader {

    public static Observable<File> downloadFile(String url, com.lzy.okgo.convert.Converter<File> callback) {
        com.lzy.okgo.request.GetRequest<File> request = com.lzy.okgo.OkGo.<File>get(url)
                .headers("referer", "https://referer.example/");
        return request.converter(callback).adapt(new com.lzy.okrx2.adapter.ObservableBody<File>())
                // wait for the network check before running the download
                .compose(upstream -> NetworkUtils.observeNetwork().flatMap(ignored -> upstream))
                .onErrorResumeNext(throwable -> {
                    // ApiExceptions pass through unchanged. Any other error becomes an
                    // ApiException with code -1 and the download-error text. The flatMap above
                    // subscribes to the download once for each value observeNetwork emits.
                    if(throwable instanceof ApiException) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.error(new ApiException(-1, AppContext.getString(R.string.tip_download_error)));
                    }
                })
                .onErrorResumeNext(ErrorHandlers.defaultErrorHandler())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

}
