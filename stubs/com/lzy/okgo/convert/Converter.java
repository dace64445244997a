// Stand-in for OkGo (com.lzy.okgo, not served by any registry): turns the OkHttp response of a
// request into the value the request delivers.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
