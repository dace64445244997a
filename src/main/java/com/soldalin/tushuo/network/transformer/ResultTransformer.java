package com.soldalin.tushuo.network.transformer;

import com.soldalin.tushuo.model.event.UploadProgressEvent;

import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class ResultTransformer {

    /**
     * Posts every upload event to EventBus for the progress views, and passes on only the final
     * one (no progress, a URL), as its URL, after handing the URL to onUrl.
     */
    public static ObservableTransformer<UploadProgressEvent, String> onSuccess(Consumer<String> onUrl) {
        return upstream -> upstream
                .doOnNext(event -> EventBus.getDefault().post(event))
                .filter(event -> !event.needShowProgress && event.uploadUrl != null)
                .map(event -> {
                    onUrl.accept(event.uploadUrl);
                    return event.uploadUrl;
                });
    }
}
