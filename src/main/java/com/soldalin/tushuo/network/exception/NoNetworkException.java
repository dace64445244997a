package com.soldalin.tushuo.network.exception;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;

/**
 * The offline error: code -90001 with the no-network text.
 */
public class NoNetworkException extends ApiException {

    public NoNetworkException() {
        super(-90001, AppContext.getString(R.string.error_no_network));
    }
}
