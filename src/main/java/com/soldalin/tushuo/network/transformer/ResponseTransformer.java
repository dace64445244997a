package com.soldalin.tushuo.network.transformer;

import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.network.ErrorHandlers;
import com.soldalin.tushuo.network.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ResponseTransformer {

    /**
     * Checks the result: a reply that is not a success becomes an ApiException with the server's
     * code and message, and every other error an ApiException too (ErrorHandlers). The request runs
     * on the io scheduler and the result arrives on the main thread.
     */
    public static <T> ObservableTransformer<Response<T>, Response<T>> transform() {
        return upstream -> upstream
                .onErrorResumeNext(ErrorHandlers.<Response<T>>defaultErrorHandler())
                .flatMap(response -> response.isSuccess()
                        ? Observable.just(response)
                        : Observable.<Response<T>>error(new ApiException(response)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
