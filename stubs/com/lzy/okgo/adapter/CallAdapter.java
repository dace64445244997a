// Stand-in for OkGo (com.lzy.okgo, not served by any registry): turns a built request into the
// form the caller wants it in (OkRx2's ObservableBody makes an Observable of it).
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.GetRequest;

public interface CallAdapter<T, E> {

    E adapt(GetRequest<T> request);
}
