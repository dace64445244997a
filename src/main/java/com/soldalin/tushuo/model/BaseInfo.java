/*
 * Base class for server models that carries a response message set through setResponseMsg; the
 * field is transient, so Java serialization drops it and Gson skips it by default.
 */
package com.soldalin.tushuo.model;

import java.io.Serializable;

public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 5914108615335003219L;


    /**
     * 响应信息
     */
    private transient String successMsg;

    public void setResponseMsg(String successMsg) {
        this.successMsg = successMsg;
    }

    public String getResponseMsg() {
        return successMsg;
    }
}
