package com.soldalin.tushuo.util;

import b.a.m;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.network.ErrorHandlers;
import com.soldalin.tushuo.network.exception.ApiException;

import java.io.File;

public class FileDownloader {

    public static m<File> downloadFile(String url, com.c.a.d.a_2<File> callback) {
        com.c.a.j.a_2 request = (com.c.a.j.a_2) com.c.a.a_2.a(url)
                .a("referer", "https://referer.example/");
        return ((m<File>) ((com.c.a.j.a_2) request.a(callback)).a(new com.c.b.a.b_2()))
                // wait for the network check before running the download
                .compose(upstream -> NetworkUtils.checkNetwork().flatMap(ignored -> upstream))
                .onErrorResumeNext(throwable -> {
                    // An ApiException passes through unchanged. Any other error becomes
                    // ApiException(-1) with the download-error text, so the default handler below
                    // only ever sees ApiException.
                    if(throwable instanceof ApiException) {
                        return m.error(throwable);
                    } else {
                        return m.error(new ApiException(-1, AppContext.getString(R.string.tip_download_error)));
                    }
                })
                .onErrorResumeNext(ErrorHandlers.defaultErrorHandler())
                .subscribeOn(b.a.i.a_2.b());
    }

}
