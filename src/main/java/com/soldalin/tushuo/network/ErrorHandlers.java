/*
 * Maps any failure from a Retrofit or Rx call to an ApiException. toApiException picks the code
 * and message, and defaultErrorHandler wraps the result for onErrorResumeNext, so the stream ends
 * with the mapped exception instead of the raw one.
 */
package com.soldalin.tushuo.network;

import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.network.exception.NoNetworkException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.HttpException;

public class ErrorHandlers {

    /**
     * Turns any error into an ApiException: an unreachable server becomes NoNetworkException, an
     * HTTP error keeps its status code, anything else gets code -1.
     */
    public static <T> Function<Throwable, ObservableSource<T>> defaultErrorHandler() {
        return throwable -> Observable.error(toApiException(throwable));
    }

    public static ApiException toApiException(Throwable throwable) {
        // An error that is already an ApiException passes through unchanged, so mapping twice in
        // one chain keeps the first code.
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        // These four socket-level failures mean the server could not be reached, and all of them
        // become the same offline error (code -90001).
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException
                || throwable instanceof NoRouteToHostException || throwable instanceof SocketTimeoutException) {
            return new NoNetworkException();
        }
        if (throwable instanceof HttpException) {
            return new ApiException(((HttpException) throwable).code(), throwable.getMessage());
        }
        // toString keeps the exception class name in the text even when getMessage is null.
        return new ApiException(-1, throwable.toString());
    }
}
