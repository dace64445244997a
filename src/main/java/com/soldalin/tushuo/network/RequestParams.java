/*
 * Appends a shared set of parameters to outgoing OkHttp requests. A RequestBuilder holds fixed
 * key/value pairs and a list of processors. build copies the fixed pairs and lets each processor
 * edit the copy, in the order the processors were added. It then adds the result to the request's
 * form body if it has one, and to its URL query otherwise.
 */
package com.soldalin.tushuo.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Common request parameters.
 */
public class RequestParams {

    /**
     * Receives the merged map and may add, change or remove entries before they are written into
     * the request.
     */
    public interface ParamsProcessor {
        void process(Map<String, String> params);
    }

    /**
     * Fixed params plus processors that run on every request, so they read the current state.
     */
    public static class RequestBuilder {

        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<ParamsProcessor> processors = new ArrayList<>();

        public RequestBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder addParamsProcessor(ParamsProcessor processor) {
            processors.add(processor);
            return this;
        }

        /**
         * Adds the params to a form body, or to the URL query for any other request.
         */
        public Request build(Request request) {
            // A fresh copy per call keeps the processors from changing the fixed params, so one
            // builder can serve many requests.
            Map<String, String> all = new LinkedHashMap<>(params);
            for (ParamsProcessor processor : processors) {
                processor.process(all);
            }
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                FormBody.Builder form = new FormBody.Builder();
                for (int i = 0; i < body.size(); i++) {
                    // Existing fields are copied in their encoded form so they are not encoded a
                    // second time. The new entries go through add, which encodes them.
                    form.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
                for (Map.Entry<String, String> entry : all.entrySet()) {
                    // Entries are appended, not merged, so a key the body already has appears
                    // twice.
                    form.add(entry.getKey(), entry.getValue());
                }
                return request.newBuilder().method(request.method(), form.build()).build();
            }
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                // addQueryParameter also appends, so a key already in the query is repeated rather
                // than replaced.
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return request.newBuilder().url(url.build()).build();
        }
    }
}
