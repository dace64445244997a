package com.soldalin.tushuo.network.exception;

import com.soldalin.tushuo.model.Response;

/**
 * An error with the server's (or a local) code and message. Codes: -1 generic, -9999 upload failure
 * or cancel, -90000 no data, -90001 write failure or no network, -90004 empty list, 1001 shown as a
 * toast by BasePresent. message and msg hold the same text.
 */
public class ApiException extends RuntimeException {

    public int code;
    public String message;
    public String msg;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
        this.msg = message;
    }

    public ApiException(Response response) {
        this(response.code, response.msg);
    }
}
