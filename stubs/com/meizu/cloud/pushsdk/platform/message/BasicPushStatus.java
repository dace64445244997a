// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry): the
// code and message of a Meizu channel result.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {

    private final String code;
    private final String message;

    public BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "code=" + code + ", message=" + message;
    }
}
