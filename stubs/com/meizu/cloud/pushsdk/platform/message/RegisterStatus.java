// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry):
// the result of registering, with the push id the channel gave.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {

    private final String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        super(code, message);
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus [" + super.toString() + ", pushId=" + pushId + "]";
    }
}
